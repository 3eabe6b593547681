/*
 * Writes payment log lines at debug or error level under a given tag.
 */
package com.qihoo.gamecenter.sdk.pay.log;

import android.util.Log;

public class PayLogger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
