/*
 * Support-package logging. debug reuses the joining in common LogUtil.d, and error logs a message
 * with its throwable.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.util.Log;

public class LogUtil {

    public static void debug(String tag, Object... parts) {
        com.qihoo.gamecenter.sdk.common.log.LogUtil.d(tag, parts);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
