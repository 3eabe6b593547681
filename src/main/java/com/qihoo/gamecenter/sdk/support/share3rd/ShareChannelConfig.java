/*
 * Reads one boolean on/off flag for each share channel from the host's application meta-data. Each
 * channel is on unless its key is explicitly false.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;

import com.qihoo.gamecenter.sdk.support.utils.SdkUtils;

/**
 * 各分享渠道的开关，取自宿主的 meta-data，未设为 false 时打开。
 */
public class ShareChannelConfig {

    public static boolean isTimelineEnabled(Context context) {
        return isEnabled(context, "SHARE_TIMELINE_ENABLED");
    }

    public static boolean isFriendsEnabled(Context context) {
        return isEnabled(context, "SHARE_FRIENDS_ENABLED");
    }

    public static boolean isSmsEnabled(Context context) {
        return isEnabled(context, "SHARE_SMS_ENABLED");
    }

    public static boolean isWeiboEnabled(Context context) {
        return isEnabled(context, "SHARE_WEIBO_ENABLED");
    }

    public static boolean isClipboardEnabled(Context context) {
        return isEnabled(context, "SHARE_CLIPBOARD_ENABLED");
    }

    private static boolean isEnabled(Context context, String key) {
        // getMetaData returns an empty Bundle when there is none, so a missing key yields true. A
        // value stored as text instead of a boolean also yields true, because Bundle.getBoolean
        // returns the default on a type mismatch.
        return SdkUtils.getMetaData(context).getBoolean(key, true);
    }
}
