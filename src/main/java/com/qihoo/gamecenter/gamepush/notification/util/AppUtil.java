/*
 * Two standalone system checks: whether a package is installed, and whether this app may post
 * notifications.
 */
package com.qihoo.gamecenter.gamepush.notification.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // An unknown package makes getPackageInfo throw NameNotFoundException, which is read
            // as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNotificationEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // False when the user has turned off notifications for this app.
        return manager.areNotificationsEnabled();
    }
}
