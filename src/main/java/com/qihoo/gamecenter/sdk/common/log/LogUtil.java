package com.qihoo.gamecenter.sdk.common.log;

public class LogUtil {

    public static void d(String tag, Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        LogHelper.d(tag, sb.toString());
    }

    public static void e(String tag, Throwable tr) {
        LogHelper.e(tag, String.valueOf(tr), tr);
    }
}
