/*
 * Runs WeixinPay.startPay against a TestServer that serves the order endpoint. Each run fetches an
 * order from the given URL. It then either reports straight through PayCallback or hands off by
 * channel: an IAppPay flow, a Heepay activity started for result, or a WAP page inside
 * ContainerActivity. setUp installs a com.tencent.mm package because startPay fails at once
 * without it. tearDown stops the server and clears IAppPay's test flag so a paid state does not
 * carry into the next test.
 */
package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.iapppay.sdk.main.IAppPay;
import com.junnet.heepay.ui.activity.WelcomeActivity;
import com.qihoo.gamecenter.sdk.TestServer;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.pay.callback.PayCallback;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;
import com.qihoo.gamecenter.sdk.pay.weixin.WeixinPay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeixinPayTest {
    private TestServer server;
    private Activity activity;
    private String result;
    /**
     * Results are kept as "result|orderId|message". Expected strings such as "FAILURE||..." show
     * that failures pass an empty order id rather than null, which would print as "null".
     */
    private final PayCallback callback = (payResult, orderId, message) -> result = payResult + "|" + orderId + "|" + message;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weixin);
    }

    @After
    public void tearDown() {
        server.stop();
        IAppPay.setPaidForTest(false);
    }

    /**
     * Clears the previous result, serves the given answer at /order and waits until the callback
     * fires. A null answer leaves the path unmapped, so the server replies with 500.
     */
    private String pay(String answer) throws Exception {
        result = null;
        server.answers.put("/order", answer);
        new WeixinPay().startPay(activity, server.url() + "/order", callback);
        TestServer.await(() -> result != null);
        return result;
    }

    /**
     * Builds a successful order (code "S", order_id "o1"). Its paydata is itself a JSON string
     * carrying channel_type, bank_trade_code "T1" and a WAP url, and the channel_type picks the
     * pay route.
     */
    private static String order(String channel) {
        return "{\"code\":\"S\",\"order_id\":\"o1\",\"paydata\":\"{\\\"channel_type\\\":\\\"" + channel
                + "\\\",\\\"bank_trade_code\\\":\\\"T1\\\",\\\"url\\\":\\\"http://wap/pay\\\"}\"}";
    }

    @Test
    public void startPayRequestsTheOrderThenPaysThroughItsChannel() throws Exception {
        // An IPAY_WEIXIN order fails with no order id while IAppPay's test flag is off. Once the
        // flag is set, an order with an empty channel_type succeeds with "o1".
        assertEquals("FAILURE||支付未完成", pay(order("IPAY_WEIXIN")));
        IAppPay.setPaidForTest(true);
        assertEquals("SUCCESS|o1|", pay(order("")));
        assertTrue(server.lastRequest.startsWith("/order"));
    }

    @Test
    public void orderAnswersMapToTheirResults() throws Exception {
        // error_code 4010201 and 4009912 map to the two invalid-login results, any other non-zero
        // code maps to ORDER_FAILURE with its error text, and 0 succeeds with the order_id. Code
        // "F" without an order_id gives ORDER_FAILURE with a fixed message, while code "F" with an
        // order_id gives FAILURE carrying the paydata. A 500 reply gives LOCERROR.
        assertEquals("TOKEN_INVALID||登录已失效,请重新登录", pay("{\"error_code\":4010201,\"error\":\"x\"}"));
        assertEquals("QT_INVALID||登录已失效,请重新登录", pay("{\"error_code\":4009912}"));
        assertEquals("ORDER_FAILURE||bad", pay("{\"error_code\":400,\"error\":\"bad\"}"));
        assertEquals("SUCCESS|o2|", pay("{\"error_code\":0,\"order_id\":\"o2\"}"));
        assertEquals("ORDER_FAILURE||获取订单号失败，请重试", pay("{\"code\":\"F\",\"paydata\":\"p\"}"));
        assertEquals("FAILURE||p", pay("{\"code\":\"F\",\"paydata\":\"p\",\"order_id\":\"o3\"}"));
        assertTrue(pay(null).startsWith("LOCERROR||"));
    }

    @Test
    public void withoutWeixinItFailsAtOnce() {
        shadowOf(activity.getPackageManager()).removePackage("com.tencent.mm");
        // Without the package the failure is synchronous, so result is already set without
        // awaiting, and a toast is shown.
        new WeixinPay().startPay(activity, server.url() + "/order", callback);
        assertEquals("FAILURE||请先安装微信", result);
        assertEquals("您需要先安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void heepayChannelStartsItsActivityForResult() throws Exception {
        server.answers.put("/order", order("HEEPAY_WEIXIN"));
        new WeixinPay().startPay(activity, server.url() + "/order", callback);
        ShadowActivity shadow = shadowOf(activity);
        TestServer.await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The Heepay channel starts its WelcomeActivity with bank_trade_code passed as the "tid"
        // extra and request code 262144.
        assertEquals(WelcomeActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("T1", started.intent.getStringExtra("tid"));
        assertEquals(262144, started.requestCode);
    }

    @Test
    public void wapChannelOpensThePayPageInTheContainer() throws Exception {
        server.answers.put("/order", order("HEEPAY_WEIXIN_WAP"));
        new WeixinPay().startPay(activity, server.url() + "/order", callback);
        // A dialog is showing while the order is fetched, and it has been dismissed by the time
        // the page activity starts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The WAP route records a weixin_wap_pay flag in the default preferences and keeps the
        // order id in the static APayContainer.wapPayOrderId.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("weixin_wap_pay", false));
        assertEquals("o1", APayContainer.wapPayOrderId);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), page.getComponent().getClassName());

        // The screen_orientation extra set to true makes the container request landscape. The
        // container's first content child is a WebView that loads the paydata url under the title
        // shown below.
        page.putExtra("screen_orientation", true);
        ContainerActivity container = Robolectric.buildActivity(ContainerActivity.class, page).setup().get();
        WebView webView = (WebView) ((ViewGroup) container.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://wap/pay", shadowOf(webView).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, container.getRequestedOrientation());
        assertEquals("微信支付", container.getTitle());
    }

    @Test
    public void wapPageOfflineShowsAToast() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, openWeixinWapPage only shows a toast and starts no activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        WeixinPay.openWeixinWapPage(activity, false, "http://wap/pay");
        assertEquals("网络未连接，请检查您的网络设置", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(activity).peekNextStartedActivity() != null);
    }
}
