/*
 * Builds a GET URL for a share slot from the server address in meta-data and hands it to
 * HttpUtils.requestAsync. The callback receives the reply text, or null on failure.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.qihoo.gamecenter.sdk.support.utils.SdkUtils;

/**
 * 向 SDK 服务器取分享位的分享信息。
 */
public class ShareInfoRequest {
    private final String slotType;
    private final String extra;

    public ShareInfoRequest(String slotType, String extra) {
        this.slotType = slotType;
        this.extra = extra;
    }

    public void execute(Context context, Intent intent, IDispatcherCallback callback) {
        // appendQueryParameter percent-encodes each value; a null extra is sent empty, e.g.
        // slot_type=a&extra=.
        String url = Uri.parse(SdkUtils.getServerUrl(context) + "/share/info").buildUpon()
                .appendQueryParameter("slot_type", slotType)
                .appendQueryParameter("extra", extra != null ? extra : "")
                .build().toString();
        HttpUtils.requestAsync(url, null, callback);
    }
}
