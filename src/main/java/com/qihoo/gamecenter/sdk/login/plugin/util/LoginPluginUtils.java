/*
 * Reads the WEIBO_ENABLED host meta-data flag, which is true when the key is absent.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.support.utils.SdkUtils;

public class LoginPluginUtils {

    public static boolean isWeiboEnabled(Context context) {
        return SdkUtils.getMetaData(context).getBoolean("WEIBO_ENABLED", true);
    }
}
