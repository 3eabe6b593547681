/*
 * Forwards statistic events with their parameter map to QHStatDo.event. buildParams makes a
 * one-entry map that holds an error message under errmsg.
 */
package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;

import com.qihoo.stat.QHStatDo;

import java.util.HashMap;

public class StatHelper {

    public static void onEvent(Context context, String event, HashMap<String, String> params) {
        QHStatDo.event(event, params);
    }

    public static HashMap<String, String> buildParams(String errorMsg) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("errmsg", errorMsg);
        return params;
    }
}
