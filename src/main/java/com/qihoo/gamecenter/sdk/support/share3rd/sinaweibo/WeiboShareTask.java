/*
 * POSTs Weibo share content from the intent's extras to the SDK server. It then records whether
 * the reply reports status 1001 and passes the raw reply to the caller's callback. getBindState is
 * meaningful only once that callback has run, and a later execute overwrites it.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.qihoo.gamecenter.sdk.support.utils.SdkUtils;

import org.json.JSONObject;

/**
 * 通过 SDK 服务器把内容分享到微博。
 */
public class WeiboShareTask {
    private int bindState = 0;

    public WeiboShareTask(Context context) {
    }

    public void execute(Context context, Intent intent, final IDispatcherCallback callback) {
        // Form-encodes the content and optional picture extras, e.g. content a b becomes
        // content=a%20b; getEncodedQuery gives the body without a leading "?".
        Uri.Builder body = new Uri.Builder().appendQueryParameter("content", intent.getStringExtra("weibo_content"));
        if (intent.hasExtra("weibo_content_pic")) {
            body.appendQueryParameter("pic", intent.getStringExtra("weibo_content_pic"));
        }
        HttpUtils.requestAsync(SdkUtils.getServerUrl(context) + "/share/weibo", body.build().getEncodedQuery(),
                new IDispatcherCallback() {
                    @Override
                    public void onFinished(String data) {
                        // Set before the caller's callback runs, so getBindState can be read
                        // inside it. A null reply or an unparsable body gives 0.
                        bindState = "1001".equals(parseStatus(data)) ? 1 : 0;
                        callback.onFinished(data);
                    }
                });
    }

    /**
     * 1：服务器答复微博帐号无法绑定（状态 1001），否则 0。
     */
    public int getBindState() {
        return bindState;
    }

    private static String parseStatus(String data) {
        try {
            // Reads data.status as text, e.g. {"data":{"status":"1001"}} yields "1001". A numeric
            // 1001 also becomes "1001" through optString.
            return new JSONObject(data).getJSONObject("data").optString("status");
        } catch (Exception e) {
            return null;
        }
    }
}
