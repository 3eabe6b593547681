/*
 * Stores a boolean in the app's default shared preferences, writing synchronously through commit.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }
}
