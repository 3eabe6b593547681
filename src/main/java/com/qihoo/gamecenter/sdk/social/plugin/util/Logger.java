/*
 * Social-plugin logging. debug delegates to the joining in common LogUtil.d, and error logs a
 * message with its throwable.
 */
package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.util.Log;

import com.qihoo.gamecenter.sdk.common.log.LogUtil;

public class Logger {

    public static void debug(String tag, Object... parts) {
        LogUtil.d(tag, parts);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
