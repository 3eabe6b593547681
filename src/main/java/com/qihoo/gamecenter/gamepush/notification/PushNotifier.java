/*
 * Shows one push message as a system notification and then reports the shown status back through
 * the host's callback. A single instance is created on the first getInstance call and keeps the
 * application context. show builds the notification and takes its tap target from
 * buildClickIntent. It then posts the notification and calls the callback synchronously on the
 * caller's thread.
 */
package com.qihoo.gamecenter.gamepush.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.gamepush.notification.entity.PushContentEntity;
import com.qihoo.gamecenter.sdk.common.SdkBridge;

import java.util.HashMap;

/**
 * 把推送显示到系统通知栏。
 */
public class PushNotifier {
    /**
     * Status value passed to PushCallback.onPushStatus once the notification has been posted.
     */
    public static final long STATUS_SHOWN = 2L;

    private static PushNotifier instance;
    private final Context context;

    private PushNotifier(Context context) {
        // Keeping the application context lets the singleton outlive the Activity or Service that
        // first asked for it.
        this.context = context.getApplicationContext();
    }

    public static synchronized PushNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new PushNotifier(context);
        }
        return instance;
    }

    public void show(PushContentEntity push, SdkBridge.PushCallback callback) {
        int icon = context.getApplicationInfo().icon;
        // Notification ID is the hash of the dedup ID's text, so a later push with the same dedup
        // ID replaces the earlier notification instead of stacking. A null dedup ID hashes as the
        // string "null".
        int id = String.valueOf(push.getPushDeduplicationId()).hashCode();
        // The small icon falls back to the platform default when the app declares none (icon 0).
        // The same id is also the PendingIntent request code, so pushes with different IDs keep
        // separate tap intents. For a repeated ID, FLAG_UPDATE_CURRENT refreshes the extras.
        Notification notification = new Notification.Builder(context, NotificationSetup.CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(push.getTitle())
                .setContentText(push.getContent())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, buildClickIntent(push),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);

        // Raw HashMap to match the PushCallback signature; pushtype goes as text, e.g. type 3
        // becomes "3".
        HashMap params = new HashMap();
        params.put("pushid", push.getSdkPushId());
        params.put("pushtype", "" + push.getPushType());
        callback.onPushStatus(context, push.getPushDeduplicationId(), STATUS_SHOWN, params);
    }

    private Intent buildClickIntent(PushContentEntity push) {
        Intent intent;
        // Action 2 opens ContainerActivity in this app with function code 263, which
        // ContainerActivity shows as a web view titled and loaded from the push. Otherwise a named
        // activity class in the given package is launched, and failing that the package's launcher
        // activity.
        if (2 == push.getAction()) {
            intent = new Intent();
            intent.setClassName(context.getPackageName(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            intent.putExtra("function_code", 263);
            intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", push.getTitle());
            intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", push.getActWebviewUrl());
        } else if (!TextUtils.isEmpty(push.getActvClassName())) {
            intent = new Intent();
            intent.setClassName(push.getActvPkgName(), push.getActvClassName());
        } else {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity; the fallback intent then carries only the package name.
            intent = context.getPackageManager().getLaunchIntentForPackage(push.getActvPkgName());
            if (intent == null) {
                intent = new Intent();
                intent.setPackage(push.getActvPkgName());
            }
        }
        // Starts the activity in a new task, as is usual for activities opened from a notification
        // rather than from another Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
