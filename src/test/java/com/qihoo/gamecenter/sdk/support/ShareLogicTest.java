/*
 * Covers ShareLogic's share targets (clipboard, SMS, the two Weixin scenes and Weibo) under
 * Robolectric, with a TestServer answering the share-info and Weibo endpoints. setUp writes
 * meta-data into the app's package info, then installs com.tencent.mm with versionCode 2 and
 * registers the app's wxapi.WXEntryActivity. Each test first calls share to set the content, then
 * calls a target. Results arrive through ShareCallback only after the main looper is idled or the
 * server has answered.
 */
package com.qihoo.gamecenter.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.TestServer;
import com.qihoo.gamecenter.sdk.support.share3rd.WeixinApi;
import com.qihoo.gamecenter.sdk.support.share3rd.logic.ShareLogic;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareLogicTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<String>();
    /**
     * Results are kept as "status|msg|userMsg". In these tests clipboard and SMS success report 2,
     * Weixin and Weibo success report 1, and failures report -1.
     */
    private final ShareLogic.ShareCallback callback = r -> results.add(r.status + "|" + r.msg + "|" + r.userMsg);
    private final ShareLogic logic = new ShareLogic();
    private final Bundle metaData = new Bundle();
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // SDK_SERVER_URL points ShareLogic at the test server. The Bundle stays referenced, so
        // keys put into it later still reach the logic, as availabilityFollowsTheHostsSwitches
        // relies on.
        metaData.putString("SDK_SERVER_URL", server.url());
        metaData.putString("WEIXIN_APP_ID", "wx123");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        installWeixin(2);
        shadowOf(context.getPackageManager()).addOrUpdateActivity(activityInfo(context.getPackageName() + ".wxapi.WXEntryActivity"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The versionCode decides Weixin support here: 2 allows both scenes, while 1 makes the
     * timeline scene fail and leaves friends available.
     */
    private void installWeixin(int apiLevel) {
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        weixin.versionCode = apiLevel;
        shadowOf(context.getPackageManager()).installPackage(weixin);
    }

    private android.content.pm.ActivityInfo activityInfo(String name) {
        android.content.pm.ActivityInfo info = new android.content.pm.ActivityInfo();
        info.packageName = context.getPackageName();
        info.name = name;
        return info;
    }

    private void shareGiven() {
        // Supplies the URL, title and description directly, so the targets run without a
        // share-info fetch; the slot string carries type 5 and id 7.
        logic.share(context, "http://game/u", "T", "D", "http://game/p.png", "http://game/i.png", "sdklocalslot:5:7", null);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clipboardGetsTheTextFromTheArguments() {
        shareGiven();
        assertTrue(logic.shareToClipboard(context, callback));
        idle();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("TDhttp://game/u", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("[2||]", results.toString());
    }

    @Test
    public void smsOpensTheComposerWhenAnAppTakesIt() {
        shareGiven();
        // The first SMS share fails because nothing resolves an smsto: intent. Once a resolver is
        // registered, the second share starts the composer and reports 2.
        logic.shareBySms(context, callback);
        idle();
        ResolveInfo sms = new ResolveInfo();
        sms.activityInfo = activityInfo("Sms");
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), sms);
        logic.shareBySms(context, callback);
        idle();
        assertEquals("[-1|短信分享调用失败|短信分享调用失败, 2||]", results.toString());
        // The SMS body puts a space between the title and description block and the URL.
        assertEquals("TD http://game/u", shadowOf(context).getNextStartedActivity().getStringExtra("sms_body"));
    }

    @Test
    public void shareInfoFromTheServerRunsTheWaitingAction() throws Exception {
        server.answers.put("/share/info", "{\"errno\":0,\"data\":{\"urllist\":[{\"way\":\"weibo\",\"url\":\"w\"},"
                + "{\"way\":\"default\",\"url\":\"http://game/s\",\"desc\":\"Server desc\"}]}}");
        // With no URL given, share fetches /share/info with slot_type=5 and extra=x.
        // shareToClipboard then waits for the reply before it acts.
        logic.share(context, null, null, null, null, null, "sdklocalslot:5:7", "x");
        logic.shareToClipboard(context, callback);
        TestServer.await(() -> !results.isEmpty());
        assertTrue(server.lastRequest, server.lastRequest.contains("slot_type=5&extra=x"));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        // Only the "default" entry of urllist is used. The missing title falls back to the app's
        // label, followed by the server's desc and url.
        assertEquals(title + "Server deschttp://game/s", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void failingServerGivesGetInfoFailed() throws Exception {
        // The unmapped /share/info path answers 500, which reaches the waiting SMS action as "get
        // info failed".
        logic.share(context, null, null, null, null, null, null, null);
        logic.shareBySms(context, callback);
        TestServer.await(() -> !results.isEmpty());
        assertEquals("[-1|get info failed|]", results.toString());

        server.answers.put("/share/info", "{\"errno\":0,\"data\":{\"urllist\":[{\"way\":\"default\",\"url\":\"http://game/s\"}]}}");
        logic.share(context, null, "T", "D", null, null, null, null);
        // The URL is still missing, so a fetch happens and its default entry supplies it.
        // shareToClipboard returns true at once, and the result only arrives after the reply.
        assertTrue(logic.shareToClipboard(context, callback));
        TestServer.await(() -> results.size() == 2);
        assertEquals("[-1|get info failed|, 2||]", results.toString());
    }

    @Test
    public void offlineShareFailsWithAToast() {
        shareGiven();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the clipboard share fails at once with empty messages and shows a
        // toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        logic.shareToClipboard(context, callback);
        idle();
        assertEquals("[-1||]", results.toString());
        assertEquals("无法连接到网络，请检查您的手机网络设置！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weixinAnswerHandedBackGivesTheResult() {
        shareGiven();
        // The timeline share sends an intent to com.tencent.mm with scene 1 and the URL. A friends
        // share started while that answer is still pending returns false.
        assertTrue(logic.shareToWeixinTimeline(context, callback));
        assertFalse(logic.shareToWeixinFriends(context, callback));
        Intent sent = shadowOf(context).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals(1, sent.getIntExtra("scene", -1));
        assertEquals("http://game/u", sent.getStringExtra("url"));

        // WeixinApi.handleIntent feeds the Weixin answer back: errCode 0 finishes the pending
        // share with 1, and -2 finishes the next one with -1. Friends shares use scene 0.
        assertTrue(WeixinApi.handleIntent(new Intent().putExtra("errCode", 0)));
        idle();
        logic.shareToWeixinFriends(context, callback);
        assertEquals(0, shadowOf(context).getNextStartedActivity().getIntExtra("scene", -1));
        WeixinApi.handleIntent(new Intent().putExtra("errCode", -2).putExtra("errStr", "cancel"));
        idle();
        assertEquals("[1||, -1||]", results.toString());
    }

    @Test
    public void weixinShareFailsWithoutTheAppOrWithAnOldOne() {
        shareGiven();
        // The three calls fail for different reasons: an old Weixin version for the timeline, a
        // missing package, and then a missing WXEntryActivity. The package is still removed at the
        // third call, but the access error is reported, so the WXEntryActivity check comes first.
        installWeixin(1);
        logic.shareToWeixinTimeline(context, callback);
        idle();
        shadowOf(context.getPackageManager()).removePackage("com.tencent.mm");
        logic.shareToWeixinFriends(context, callback);
        idle();
        shadowOf(context.getPackageManager()).removeActivity(
                new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"));
        logic.shareToWeixinFriends(context, callback);
        idle();
        assertEquals("[-1|当前版本微信客户端不支持分享到朋友圈|当前版本微信客户端不支持分享到朋友圈,"
                + " -1|未检测到微信客户端，请安装后重试~|未检测到微信客户端，请安装后重试~,"
                + " -1|weixin access error|接入错误，未找到WXEntryActivity]", results.toString());
        assertTrue(logic.checkWeixinAccess(context).hasError);
    }

    @Test
    public void weiboAnswersMapToResults() throws Exception {
        shareGiven();
        // Weibo answers map as follows: errno 0 with status "1" succeeds, status "1001" gives the
        // account-binding failure message, and a non-zero errno gives its errmsg. Each loop waits
        // until one more result has arrived before changing the answer.
        String[] answers = {"{\"errno\":0,\"data\":{\"status\":\"1\"}}", "{\"errno\":0,\"data\":{\"status\":\"1001\"}}",
                "{\"errno\":5,\"errmsg\":\"denied\"}"};
        for (String answer : answers) {
            server.answers.put("/share/weibo", answer);
            int before = results.size();
            logic.shareToWeibo(context, callback);
            TestServer.await(() -> results.size() > before);
        }
        // The Weibo request sends the description and URL joined by a space, URL-encoded as the
        // content parameter.
        assertTrue(server.lastRequest, server.lastRequest.contains("content=D%20http%3A%2F%2Fgame%2Fu&pic="));
        String bindFailed = "微博帐号绑定失败，请检查微博是否已经绑定到了其他账号";
        assertEquals("[1||, -1|" + bindFailed + "|" + bindFailed + ", -1|denied|denied]", results.toString());
    }

    @Test
    public void availabilityFollowsTheHostsSwitches() {
        shareGiven();
        assertTrue(logic.isWeixinTimelineAvailable(context) && logic.isWeixinFriendsAvailable(context));
        assertTrue(logic.isSmsAvailable(context) && logic.isWeiboAvailable(context) && logic.isClipboardAvailable(context));
        assertFalse(logic.checkWeixinAccess(context).hasError);
        // Setting these meta-data switches to false turns off the timeline, SMS and Weibo targets.
        metaData.putBoolean("SHARE_TIMELINE_ENABLED", false);
        metaData.putBoolean("SHARE_SMS_ENABLED", false);
        metaData.putBoolean("WEIBO_ENABLED", false);
        assertFalse(logic.isWeixinTimelineAvailable(context));
        assertFalse(logic.isSmsAvailable(context));
        assertFalse(logic.isWeiboAvailable(context));
        // Downgrading Weixin to versionCode 1 does not affect the friends scene.
        installWeixin(1);
        assertTrue(logic.isWeixinFriendsAvailable(context));
    }

    @Test
    public void slotsEventsAndTimeout() {
        shareGiven();
        // "sdklocalslot:5:7" splits into type 5 and id 7. A null slot gives id "0", and a string
        // without the separators is returned whole as its type.
        assertEquals("7", logic.parseSlotId("sdklocalslot:5:7"));
        assertEquals("5", logic.parseSlotType("sdklocalslot:5:7"));
        assertEquals("0", logic.parseSlotId(null));
        assertEquals("abc", logic.parseSlotType("abc"));

        // reportEvent logs under the QHStatDo tag, including the error text and the slot id taken
        // from the last share.
        logic.reportEvent("share_event", "weixin_friends", "3", "oops");
        String logged = ShadowLog.getLogsForTag("QHStatDo").get(0).msg;
        assertTrue(logged, logged.contains("social_error_msg=oops") && logged.contains("social_slot=7"));

        // The friends share is left unanswered, and the timeout check fails it with "timeout"
        // within 3 s of main-looper time.
        logic.shareToWeixinFriends(context, callback);
        logic.startTimeoutCheck(context);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("[-1|timeout|]", results.toString());
    }
}
