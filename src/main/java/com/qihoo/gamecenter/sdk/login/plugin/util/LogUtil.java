package com.qihoo.gamecenter.sdk.login.plugin.util;

import com.qihoo.gamecenter.sdk.common.log.LogHelper;

public class LogUtil {

    public static void error(String tag, String msg, Throwable tr) {
        LogHelper.e(tag, msg, tr);
    }
}
