/*
 * Runs push handling end to end under Robolectric. Each test passes a JSON payload to PushHandler,
 * then checks two things: the statuses reported through the SdkBridge callback, and the
 * notifications posted to the shadow NotificationManager. The expected status lists read per push
 * as 1 on receipt, then 2 when a notification is posted, or 5 with an errmsg when the push is
 * dropped or flagged. setUp clears PushNotifier's static instance and reruns GamePushConfig.init,
 * so every test starts with a fresh notifier and an existing channel.
 */
package com.qihoo.gamecenter.gamepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.qihoo.gamecenter.gamepush.notification.PushNotifier;
import com.qihoo.gamecenter.gamepush.notification.entity.PushContentEntity;
import com.qihoo.gamecenter.sdk.common.SdkBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class GamePushTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private final List<String> statuses = new ArrayList<String>();
    private final SdkBridge.PushCallback callback = new SdkBridge.PushCallback() {
        public void onPushStatus(Context c, String pushId, long status, HashMap params) {
            // Each status is recorded as "status" or "status:errmsg", so a whole sequence can be
            // compared as one list string such as "[1, 2]".
            statuses.add(status + (params.containsKey("errmsg") ? ":" + params.get("errmsg") : ""));
        }
    };

    @Before
    public void setUp() throws Exception {
        // PushNotifier holds a static singleton in a field named instance. Nulling it by
        // reflection stops state from one test reaching the next.
        java.lang.reflect.Field instance = PushNotifier.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // init creates the "game_push" channel that later notifications are expected to use.
        new GamePushConfig().init(context);
    }

    /**
     * Builds a payload with an encoded title, a two-line description and an icon. The extra
     * arguments are key/value pairs put after those defaults, so ("title", "100%") replaces the
     * title. An odd number of extras would index past the end of the array.
     */
    private static String push(String pushId, int type, String... more) throws Exception {
        JSONObject json = new JSONObject().put("push_id", pushId).put("push_type", type)
                .put("title", "Hello%20there").put("description", "line one\n\nline two").put("icon", "http://i/x.png");
        for (int i = 0; i < more.length; i += 2) {
            json.put(more[i], more[i + 1]);
        }
        return json.toString();
    }

    private void handle(String data) {
        // Every push sent through this helper uses message id "msg1" and passes true.
        new PushHandler().handlePush(context, "msg1", data, true, callback);
    }

    @Test
    public void initCreatesTheNotificationChannel() {
        assertNotNull(notificationManager.getNotificationChannel("game_push"));
    }

    @Test
    public void completePushIsShownOnceWithinADay() throws Exception {
        handle(push("p1", 1));
        // The second push reuses id "p1", so it is reported as 5 with the already-shown message
        // and is not posted again; only one notification exists.
        handle(push("p1", 1));

        assertEquals("[1, 2, 1, 5:24小时内已经显示过该push了]", statuses.toString());
        List<Notification> shown = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("game_push", shown.get(0).getChannelId());
        // The title arrives percent-encoded as "Hello%20there" and is shown decoded.
        assertEquals("Hello there", shadowOf(shown.get(0)).getContentTitle());
        // The blank line in "line one\n\nline two" collapses, and the text shows on one line with
        // a single space.
        assertEquals("line one line two", shadowOf(shown.get(0)).getContentText());
        ShadowPendingIntent click = shadowOf(shown.get(0).contentIntent);
        // Clicking the notification targets the app's own package.
        assertEquals(context.getPackageName(), click.getSavedIntent().getPackage());
    }

    @Test
    public void webviewPushOpensTheContainerActivity() throws Exception {
        handle(push("p2", 3, "act_type", "2", "webview_url", "http://game/page"));
        // A second push with a different id and title is also posted. The loop pairs each
        // notification with its URL by title because the order of getAllNotifications is not
        // relied on.
        new PushHandler().handlePush(context, "msg2",
                push("p2b", 3, "act_type", "2", "webview_url", "http://game/other", "title", "Other"), true, callback);
        List<Notification> shown = shadowOf(notificationManager).getAllNotifications();
        assertEquals(2, shown.size());
        for (Notification n : shown) {
            Intent click = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", click.getComponent().getClassName());
            String title = shadowOf(n).getContentTitle().toString();
            assertEquals(title, click.getStringExtra("WEBVIEW_LAYER_EXTRA_TITLE"));
            assertEquals("Other".equals(title) ? "http://game/other" : "http://game/page",
                    click.getStringExtra("WEBVIEW_LAYER_EXTRA_URL"));
        }
    }

    @Test
    public void pushesThatCannotShowAreDropped() throws Exception {
        // Five pushes, each dropped for a different reason, in order: unparsable JSON, version
        // "2", an empty title, a type-2 pname that names no installed package, and a title "100%"
        // that is not valid percent-encoding. The last one gets the same message as the unparsable
        // JSON.
        handle("{not json");
        handle(push("p3", 1, "version", "2"));
        handle(new JSONObject(push("p4", 1)).put("title", "").toString());
        handle(push("p5", 2, "pname", "com.none#com.other"));
        handle(push("p9", 1, "title", "100%"));
        assertEquals("[1, 5:错误的推送JSON信息, 1, 5:本版本不支持push_type=1之外的版本, 1, 5:不完整的推送JSON信息,"
                + " 1, 5:不完整的推送JSON信息, 1, 5:错误的推送JSON信息]", statuses.toString());
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    @Test
    public void typeTwoPushShowsWhenAListedGameIsInstalled() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.other";
        shadowOf(context.getPackageManager()).installPackage(game);
        // The pname list is split on '#' and each entry is matched after trimming, so "
        // com.none#com.other " still finds the installed com.other.
        handle(push("p6", 2, "pname", " com.none#com.other "));
        assertEquals("[1, 2]", statuses.toString());
    }

    @Test
    public void disabledNotificationsAreReportedAndStillShown() throws Exception {
        // With notifications switched off, the handler reports 5 with the permission message but
        // still posts the notification and reports 2 afterwards.
        shadowOf(notificationManager).setNotificationsEnabled(false);
        handle(push("p7", 4));
        assertEquals("[1, 5:手机未开启通知权限, 2]", statuses.toString());
        assertEquals(1, shadowOf(notificationManager).getAllNotifications().size());
    }

    @Test
    public void webviewActionNeedsItsUrl() throws Exception {
        // act_type 2 can display only when a webview_url is present. push_type 5 cannot display at
        // all, and a payload with no mp3 field has no mp3 URL.
        assertFalse(PushContentEntity.parse("id", push("p8", 1, "act_type", "2")).canDisplay(context));
        assertTrue(PushContentEntity.parse("id", push("p8", 1, "act_type", "2", "webview_url", "u")).canDisplay(context));
        assertFalse(PushContentEntity.parse("id", push("p8", 5)).canDisplay(context));
        assertFalse(PushContentEntity.parse("id", push("p8", 1)).hasMp3Url());
    }
}
