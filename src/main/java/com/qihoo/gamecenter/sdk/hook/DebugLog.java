package com.qihoo.gamecenter.sdk.hook;

import com.qihoo.gamecenter.sdk.common.log.LogHelper;

public class DebugLog {

    public static void log(String tag, String msg) {
        LogHelper.d(tag, msg);
    }
}
