package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.stat.QHStatDo;

import java.util.HashMap;

/**
 * 支付流程的统计上报。
 */
public class StatReporter {

    /**
     * @param enabled   为 false 时不上报
     * @param event     事件名
     * @param finished  事件是否为一个流程的结束，结束事件带上 result
     * @param success   结束时是否成功
     * @param message   附带的说明，如失败原因，可为空
     */
    public static void report(Context context, boolean enabled, String event, boolean finished, boolean success, String message) {
        // Nothing is reported when disabled. Only finished events carry result "succ" or "fail". A
        // null or empty message adds no msg key.
        if (!enabled) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        if (finished) {
            params.put("result", success ? "succ" : "fail");
        }
        if (!TextUtils.isEmpty(message)) {
            params.put("msg", message);
        }
        QHStatDo.event(event, params);
    }
}
