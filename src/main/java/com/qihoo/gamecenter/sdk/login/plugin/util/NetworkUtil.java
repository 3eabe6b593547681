/*
 * Network check that falls back to an application context stored by init when the caller passes
 * null.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.net.NetworkUtils;

public class NetworkUtil {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context works only after init has run, because until then appContext is null as
        // well.
        return NetworkUtils.isNetworkAvailable(context != null ? context : appContext);
    }
}
