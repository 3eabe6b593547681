/*
 * Stand-in for the WeChat SDK's request that shares a web page to a scene (outside code that no
 * registry serves).
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WebpageReq extends BaseReq {
    public static final int SCENE_FRIENDS = 0;
    public static final int SCENE_TIMELINE = 1;

    public int scene;
    public String url;
    public String title;
    public String description;
    public String thumbUrl;

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putInt("scene", scene);
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putString("description", description);
        bundle.putString("thumbUrl", thumbUrl);
    }
}
