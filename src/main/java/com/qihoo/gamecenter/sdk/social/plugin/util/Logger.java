package com.qihoo.gamecenter.sdk.social.plugin.util;

import com.qihoo.gamecenter.sdk.common.log.LogHelper;
import com.qihoo.gamecenter.sdk.common.log.LogUtil;

public class Logger {

    public static void debug(String tag, Object[] parts) {
        LogUtil.d(tag, parts);
    }

    public static void error(String tag, String msg, Throwable tr) {
        LogHelper.e(tag, msg, tr);
    }
}
