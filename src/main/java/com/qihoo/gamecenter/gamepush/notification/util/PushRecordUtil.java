/*
 * Keeps, for each push ID, the time it was last shown in a private preferences file, and answers
 * whether that time falls within the last 24 hours. saveRecord must run after a push is shown for
 * isShownRecently to suppress repeats.
 */
package com.qihoo.gamecenter.gamepush.notification.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录已显示过的 push id 及显示时间，用于 24 小时内去重。
 */
public class PushRecordUtil {
    /**
     * 24 hours in milliseconds: 86,400,000.
     */
    private static final long RECENT_MILLIS = 24 * 60 * 60 * 1000L;

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("game_push_record", Context.MODE_PRIVATE);
    }

    public static void saveRecord(Context context, String pushId) {
        if (pushId != null) {
            // commit writes synchronously, so the record exists before the next check; a repeated
            // ID overwrites its older time.
            getPrefs(context).edit().putLong(pushId, System.currentTimeMillis()).commit();
        }
    }

    public static boolean isShownRecently(Context context, String pushId) {
        if (pushId == null) {
            return false;
        }
        long shownTime = getPrefs(context).getLong(pushId, 0L);
        // 0 means never recorded. E.g. a push shown 23 hours ago gives 82,800,000 < 86,400,000, so
        // true; at 25 hours the result is false.
        return shownTime > 0 && System.currentTimeMillis() - shownTime < RECENT_MILLIS;
    }
}
