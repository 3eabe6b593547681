/*
 * Reads host settings from application meta-data and checks connectivity. getMetaData never
 * returns null, so the typed getters call it directly. getServerUrl and getWeixinAppId return null
 * when their key is missing.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.net.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;

public class SdkUtils {

    /**
     * 宿主在 AndroidManifest.xml 的 application 下以 meta-data 给 SDK 的设置；没有时为空 Bundle。
     */
    public static Bundle getMetaData(Context context) {
        try {
            // Without GET_META_DATA the returned metaData field is null.
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                return metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure the error is logged and the empty Bundle below is returned.
            LogUtil.error("SdkUtils", "getMetaData", e);
        }
        return new Bundle();
    }

    public static String getServerUrl(Context context) {
        return getMetaData(context).getString("SDK_SERVER_URL");
    }

    public static String getWeixinAppId(Context context) {
        return getMetaData(context).getString("WEIXIN_APP_ID");
    }

    public static boolean checkNetwork(Context context, String offlineMessage) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            return true;
        }
        // Shows the given message as a toast when offline, so callers only need to stop when the
        // result is false.
        ToastUtils.showToast(context, offlineMessage);
        return false;
    }
}
