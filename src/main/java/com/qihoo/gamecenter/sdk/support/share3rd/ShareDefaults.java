/*
 * Default share texts built from the app's label, e.g. the label X gives the description
 * 我正在玩《X》，快来和我一起玩吧！
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;

public class ShareDefaults {

    public static String getDefaultTitle(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getDefaultDesc(Context context) {
        return "我正在玩《" + getDefaultTitle(context) + "》，快来和我一起玩吧！";
    }
}
