/*
 * Logs an error message with its throwable at error level.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.util.Log;

public class LogUtil {

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
