/*
 * Wraps one WXApi instance together with the listener that receives Weixin replies.
 * registerResponseListener must be called before getInstance, which otherwise returns null. It
 * must also come before handleIntent, which otherwise returns false. Each registration replaces
 * the earlier instance. Share calls send a web page request to the timeline or to friends, and
 * replies come back when the host's WXEntryActivity calls handleIntent.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.WebpageReq;
import com.tencent.mm.sdk.openapi.WXApi;

/**
 * SDK 对微信 SDK 的封装。
 */
public class WeixinApi {

    /**
     * 接收微信的答复。
     */
    public interface ResponseListener extends WXApi.EventHandler {
    }

    /**
     * Set only by registerResponseListener; null until then.
     */
    private static WeixinApi instance;

    private final WXApi api;
    private final ResponseListener listener;

    private WeixinApi(WXApi api, ResponseListener listener) {
        this.api = api;
        this.listener = listener;
    }

    public static void registerResponseListener(Context context, String appId, ResponseListener listener) {
        // The application context keeps the static instance from holding on to an Activity.
        instance = new WeixinApi(new WXApi(context.getApplicationContext(), appId), listener);
    }

    public static WeixinApi getInstance() {
        return instance;
    }

    /**
     * 宿主的 WXEntryActivity 收到微信的答复时调用：handleIntent(getIntent())。
     */
    public static boolean handleIntent(Intent intent) {
        return instance != null && instance.api.handleIntent(intent, instance.listener);
    }

    /**
     * Checks that the host declares its own <package>.wxapi.WXEntryActivity, e.g. package a.b
     * needs a.b.wxapi.WXEntryActivity.
     */
    public static boolean hasEntryActivity(Context context) {
        String packageName = context.getPackageName();
        try {
            context.getPackageManager().getActivityInfo(
                    new ComponentName(packageName, packageName + ".wxapi.WXEntryActivity"), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    public boolean isWXAppSupportAPI() {
        return api.isWXAppSupportAPI();
    }

    public boolean isTimelineSupported() {
        // Timeline sharing needs the installed app's API level to be at least
        // WXApi.TIMELINE_SUPPORTED_API.
        return api.getWXAppSupportAPI() >= WXApi.TIMELINE_SUPPORTED_API;
    }

    public boolean isFriendsShareSupported() {
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

    public boolean shareToTimeline(String url, String title, String desc, String iconUrl) {
        // Returns false without sending anything when the timeline is not supported.
        return isTimelineSupported() && share(WebpageReq.SCENE_TIMELINE, url, title, desc, iconUrl);
    }

    public boolean shareToFriends(String url, String title, String desc, String iconUrl) {
        return share(WebpageReq.SCENE_FRIENDS, url, title, desc, iconUrl);
    }

    private boolean share(int scene, String url, String title, String desc, String iconUrl) {
        WebpageReq req = new WebpageReq();
        // The current time in milliseconds serves as the transaction string, so two requests in
        // the same millisecond share one.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = scene;
        req.url = url;
        req.title = title;
        req.description = desc;
        req.thumbUrl = iconUrl;
        return api.sendReq(req);
    }
}
