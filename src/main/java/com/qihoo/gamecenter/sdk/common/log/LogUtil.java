/*
 * Debug and error logging. d joins its parts with no separator, e.g. ("id=", 5) logs "id=5", and a
 * null part appears as "null".
 */
package com.qihoo.gamecenter.sdk.common.log;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        Log.d(tag, sb.toString());
    }

    public static void e(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }
}
