/*
 * Registers the notification channel that push notifications post to; on systems with channels,
 * init must run before PushNotifier.show, or the notification is not shown.
 */
package com.qihoo.gamecenter.gamepush.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * 创建推送通知所用的通知渠道。
 */
public class NotificationSetup {
    public static final String CHANNEL_ID = "game_push";

    public static void init(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists with the same ID does not add a second one, so
        // calling init more than once is harmless.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "游戏推送", NotificationManager.IMPORTANCE_DEFAULT));
    }
}
