package com.qihoo.gamecenter.sdk.pay.log;

import com.qihoo.gamecenter.sdk.common.log.LogHelper;

public class PayLogger {

    public static void debug(String tag, String msg) {
        LogHelper.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        LogHelper.e(tag, msg);
    }
}
