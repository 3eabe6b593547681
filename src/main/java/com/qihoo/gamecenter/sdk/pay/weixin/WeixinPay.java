/*
 * Runs a WeChat payment in two stages: startPay checks that the WeChat app is installed, then
 * fetches an order from the given URL in a background task. payWithOrderInfo then hands the
 * returned paydata JSON to one of three channels, chosen by its channel_type: the IAppPay SDK, a
 * Heepay activity, or a WAP page in the SDK's container activity. Results reach the caller's
 * PayCallback either directly from the order callback or later from wxPayCallback, when the
 * IAppPay SDK reports back. activity, payCallback and orderId are instance state shared by these
 * steps, so startPay must run before payWithOrderInfo, and a second startPay overwrites the first
 * call's state.
 */
package com.qihoo.gamecenter.sdk.pay.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.junnet.heepay.ui.activity.WelcomeActivity;
import com.qihoo.gamecenter.sdk.common.StatReporter;
import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.res.CommonResources;
import com.qihoo.gamecenter.sdk.common.stat.StatHelper;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.qihoo.gamecenter.sdk.login.plugin.LoginResources;
import com.qihoo.gamecenter.sdk.login.plugin.util.LogUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.pay.callback.PayCallback;
import com.qihoo.gamecenter.sdk.pay.callback.PayResult;
import com.qihoo.gamecenter.sdk.pay.component.ProgressManager;
import com.qihoo.gamecenter.sdk.pay.log.PayLogger;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPay {
    /**
     * Set by startPay and used for stats, preferences and launching payment screens; it is null
     * until startPay runs.
     */
    private Activity activity;
    /**
     * Caller's result listener, set by startPay and reached from both the order callback and
     * wxPayCallback.
     */
    private PayCallback payCallback;
    boolean busy = false;
    /**
     * Holds the paydata string of the last order response that was accepted for payment.
     */
    String payData = null;
    /**
     * Read from order_id in the order response; optString yields an empty string when the key is
     * absent. It is returned with SUCCESS and handed to APayContainer for WAP payments.
     */
    String orderId = null;
    /**
     * Receives the IAppPay SDK result: code 0 reports SUCCESS with the stored orderId, and any
     * other code is a failure forwarded with resultInfo and an empty order id.
     */
    IPayResultCallback wxPayCallback = new IPayResultCallback() {
        @Override
        public void onPayResult(int code, String signValue, String resultInfo) {
            switch (code) {
                case 0:
                    if (WeixinPay.this.payCallback != null) {
                        WeixinPay.this.payCallback.onResult(PayResult.SUCCESS, WeixinPay.this.orderId, "");
                    }
                    StatReporter.report(WeixinPay.this.activity, true, "pay_weixin_end_succ", true, true, null);
                    break;
                default:
                    StatReporter.report(WeixinPay.this.activity, true, "pay_weixin_end_fail", true, false, resultInfo);
                    // Logs the failure, records a stat event, then sends FAILURE to the caller if
                    // one is set.
                    reportFailure(code, resultInfo);
                    break;
            }
            // Logged for every code, after the caller has already been notified.
            PayLogger.debug("QiHooPayWeixin", "requestCode:" + code + ",signvalue:" + signValue + ",resultInfo:" + resultInfo);
        }

        private void reportFailure(int code, String resultInfo) {
            PayLogger.debug("QiHooPayWeixin", "failure pay, callback cp errorinfo : " + code + "," + resultInfo);
            StatHelper.onEvent(WeixinPay.this.activity, "360sdk_pay_wxpay_fail", StatHelper.buildParams(resultInfo));
            if (WeixinPay.this.payCallback != null) {
                WeixinPay.this.payCallback.onResult(PayResult.FAILURE, "", resultInfo);
            }
        }
    };

    /**
     * NameNotFoundException is the only signal that the package is absent, so it is turned into
     * false; any package info found means true.
     */
    private boolean isPackageInstalled(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void startPay(Activity activity, String orderUrl, PayCallback payCallback) {
        this.activity = activity;
        this.payCallback = payCallback;
        // Stops before any network request when WeChat is missing; the caller gets FAILURE with an
        // empty order id.
        if (!isPackageInstalled(activity, "com.tencent.mm")) {
            ToastUtils.showToastWithGravity(activity, "您需要先安装微信", Gravity.BOTTOM);
            this.payCallback.onResult(PayResult.FAILURE, "", "请先安装微信");
            return;
        }
        DebugLog.log("jw", "orderurl:" + orderUrl);
        StatReporter.report(activity, true, "order_weixin_start", false, false, null);
        // The HTTP callback dismisses this dialog as its first step, so every outcome below closes
        // it.
        ProgressManager.INSTANCE.show(activity, CommonResources.getString(CommonResources.CommonString.pay_on_going));
        // The callback sorts the response into a transport error (non-zero resultCode), a
        // paydata/code reply, an error_code reply, an unrecognised object, or a null object.
        new WeixinOrderTask(activity, new HttpCallback() {
            @Override
            public void onResult(int resultCode, String errMsg, JSONObject object) {
                ProgressManager.INSTANCE.dismiss();
                DebugLog.log("jw", "json:" + object);
                if (resultCode != 0) {
                    WeixinPay.this.payCallback.onResult(PayResult.LOCERROR, "", errMsg);
                    StatHelper.onEvent(WeixinPay.this.activity, "360sdk_pay_wxpay_fail", StatHelper.buildParams(errMsg));
                    StatReporter.report(WeixinPay.this.activity, true, "order_weixin_end_fail", true, false, errMsg);
                } else if (object != null) {
                    PayLogger.debug("QiHooPayWeixin", "下单请求结果：" + object.toString());
                    String objStr = object.toString();
                    // Both keys are found by substring search over the whole JSON text, so a key
                    // name that appears only inside a value also matches; paydata replies are
                    // checked before error_code ones.
                    if (objStr.indexOf("paydata") >= 0 && objStr.indexOf("code") >= 0) {
                        String code = object.optString("code");
                        String paydata = object.optString("paydata");
                        WeixinPay.this.orderId = object.optString("order_id");
                        // Only code "S" with non-empty paydata goes on to payment, and the return
                        // skips the failure path below.
                        if ("S".equals(code) && !TextUtils.isEmpty(paydata)) {
                            PayLogger.debug("QiHooPayWeixin", "下单成功：准备调用微信支付");
                            WeixinPay.this.payData = paydata;
                            WeixinPay.this.payWithOrderInfo(paydata);
                            // This success stat covers only the ordering step; the payment outcome
                            // arrives later through wxPayCallback or the chosen channel.
                            StatReporter.report(WeixinPay.this.activity, true, "order_weixin_end_succ", true, true, null);
                            return;
                        }
                        PayLogger.debug("QiHooPayWeixin", "下单失败：orderId=" + WeixinPay.this.orderId + "，paydata=" + paydata);
                        StatHelper.onEvent(WeixinPay.this.activity, "360sdk_pay_wxpay_fail", StatHelper.buildParams(paydata));
                        // With no order_id the caller gets ORDER_FAILURE and a generic message;
                        // with one it gets FAILURE and the paydata text. For example, code "F"
                        // with order_id "123" gives FAILURE.
                        WeixinPay.this.payCallback.onResult(TextUtils.isEmpty(WeixinPay.this.orderId) ? PayResult.ORDER_FAILURE : PayResult.FAILURE, "", TextUtils.isEmpty(WeixinPay.this.orderId) ? CommonResources.getString(CommonResources.CommonString.order_num_achieve_fail) : paydata);
                        StatReporter.report(WeixinPay.this.activity, true, "order_weixin_end_fail", true, false, "订单格式有错");
                    } else if (objStr.indexOf("error_code") >= 0) {
                        // A missing or non-numeric error_code becomes Integer.MAX_VALUE, so it
                        // falls into the generic branch rather than being read as 0.
                        int errCode = object.optInt("error_code", Integer.MAX_VALUE);
                        String serverError = object.optString("error");
                        // error_code 0 with an order id reports SUCCESS at once with that id and
                        // never calls payWithOrderInfo.
                        if (errCode == 0) {
                            WeixinPay.this.orderId = object.optString("order_id");
                            if (!TextUtils.isEmpty(WeixinPay.this.orderId)) {
                                PayLogger.debug("QiHooPayWeixin", "下单成功：不必调用");
                                WeixinPay.this.payCallback.onResult(PayResult.SUCCESS, WeixinPay.this.orderId, "");
                                StatReporter.report(WeixinPay.this.activity, true, "order_weixin_end_succ", true, true, null);
                                return;
                            }
                            PayLogger.debug("QiHooPayWeixin", "下单失败：errCode=0，orderId=" + WeixinPay.this.orderId + "errMsg：" + serverError);
                            StatHelper.onEvent(WeixinPay.this.activity, "360sdk_pay_wxpay_fail", StatHelper.buildParams(errCode + ":" + serverError));
                            // Reached only when orderId is empty, so both conditions resolve to
                            // ORDER_FAILURE and the generic order-number message.
                            WeixinPay.this.payCallback.onResult(TextUtils.isEmpty(WeixinPay.this.orderId) ? PayResult.ORDER_FAILURE : PayResult.FAILURE, "", TextUtils.isEmpty(WeixinPay.this.orderId) ? CommonResources.getString(CommonResources.CommonString.order_num_achieve_fail) : serverError);
                            StatReporter.report(WeixinPay.this.activity, true, "order_weixin_end_fail", true, false, serverError);
                            return;
                        }
                        PayLogger.debug("QiHooPayWeixin", "下单失败");
                        StatHelper.onEvent(WeixinPay.this.activity, "360sdk_pay_wxpay_fail", StatHelper.buildParams(errCode + ":" + serverError));
                        // Non-zero codes are mapped: the first pair gives ORDER_FAILURE with the
                        // server text, the next pair TOKEN_INVALID, the group of four QT_INVALID,
                        // and any other code ORDER_FAILURE with serverError.
                        if (errCode == 400 || errCode == 4009909) {
                            WeixinPay.this.payCallback.onResult(PayResult.ORDER_FAILURE, "", object.optString("error"));
                            StatReporter.report(WeixinPay.this.activity, true, "order_weixin_end_fail", true, false, object.optString("error"));
                        } else if (errCode == 4010201 || errCode == 4010202) {
                            WeixinPay.this.payCallback.onResult(PayResult.TOKEN_INVALID, "", "登录已失效,请重新登录");
                            StatReporter.report(WeixinPay.this.activity, true, "order_weixin_end_fail", true, false, "登录失效");
                        } else if (errCode == 4009911 || errCode == 4009912 || errCode == 4009914 || errCode == 4009913) {
                            WeixinPay.this.payCallback.onResult(PayResult.QT_INVALID, "", "登录已失效,请重新登录");
                            StatReporter.report(WeixinPay.this.activity, true, "order_weixin_end_fail", true, false, "登录失效");
                        } else {
                            WeixinPay.this.payCallback.onResult(PayResult.ORDER_FAILURE, "", serverError);
                            StatReporter.report(WeixinPay.this.activity, true, "order_weixin_end_fail", true, false, serverError);
                        }
                    } else {
                        // An object with neither key set yields ORDER_FAILURE with an empty
                        // message, and no stat events are recorded on this path.
                        WeixinPay.this.payCallback.onResult(PayResult.ORDER_FAILURE, "", "");
                    }
                } else {
                    // resultCode was 0 but no JSON object came back.
                    PayLogger.debug("QiHooPayWeixin", "下单失败");
                    StatHelper.onEvent(WeixinPay.this.activity, "360sdk_pay_wxpay_fail", StatHelper.buildParams(""));
                    WeixinPay.this.payCallback.onResult(PayResult.ORDER_FAILURE, "", "");
                    StatReporter.report(WeixinPay.this.activity, true, "order_weixin_end_fail", true, false, "未知错误");
                }
            }
        }).execute(orderUrl);
    }

    /**
     * Parses paydata and branches on channel_type. An empty channel starts IAppPay without init;
     * IPAY_WEIXIN inits IAppPay for the current orientation first; HEEPAY_WEIXIN opens the Heepay
     * activity; HEEPAY_WEIXIN_WAP opens a web page. Any other value does nothing, and no callback
     * fires. It relies on activity being set by startPay.
     */
    public void payWithOrderInfo(String payData) {
        boolean isLandscape;
        PayLogger.debug("QiHooPayWeixin", "调用微信支付接口+orderInfo:" + payData);
        StatReporter.report(this.activity, true, "pay_weixin_start", false, false, null);
        String bankTradeCode = "";
        String innerTradeCode = "";
        String payChannelCode = "";
        String url = "";
        String appId = "";
        // Unparseable paydata is only logged, so every field stays empty and the call continues
        // down the empty-channel IAppPay path with an empty transid.
        try {
            JSONObject jsonObj = new JSONObject(payData);
            if (jsonObj != null) {
                bankTradeCode = jsonObj.optString("bank_trade_code");
                innerTradeCode = jsonObj.optString("inner_trade_code");
                payChannelCode = jsonObj.optString("channel_type");
                url = jsonObj.optString("url");
                appId = jsonObj.optString("angent_id");
            }
        } catch (JSONException e) {
            PayLogger.error("QiHooPayWeixin", e.toString());
        }
        // appId comes from the angent_id field and falls back to a fixed constant when that field
        // is empty.
        if (TextUtils.isEmpty(appId)) {
            appId = "IAPPPAY_APP_ID";
        }
        // For example, bank_trade_code "T1" and angent_id "A9" give "transid=T1&appid=A9";
        // innerTradeCode and url are not part of this string.
        String orderInfo = "transid=" + bankTradeCode + "&appid=" + appId;
        if (TextUtils.isEmpty(payChannelCode)) {
            IAppPay.startPay(this.activity, orderInfo, this.wxPayCallback, 403);
            return;
        }
        if (payChannelCode.equals("IPAY_WEIXIN")) {
            // The dialog is dismissed again before the IAppPay screen takes over.
            ProgressManager.INSTANCE.dismiss();
            Configuration config = this.activity.getResources().getConfiguration();
            // Any orientation other than landscape, including square or undefined, is treated as
            // portrait.
            if (config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                isLandscape = false;
            } else {
                isLandscape = true;
            }
            // 0 = landscape, 1 = portrait
            IAppPay.init(this.activity, isLandscape ? 0 : 1, appId);
            IAppPay.startPay(this.activity, orderInfo, this.wxPayCallback, 403);
        } else if (payChannelCode.equals("HEEPAY_WEIXIN")) {
            startHeepayPay(bankTradeCode, innerTradeCode);
        } else if (payChannelCode.equals("HEEPAY_WEIXIN_WAP")) {
            // The WAP flag and the static order id are set even when url is empty; in that case no
            // page opens and the caller gets no result.
            PreferenceUtils.putBoolean(this.activity, "weixin_wap_pay", true);
            APayContainer.wapPayOrderId = this.orderId;
            if (!TextUtils.isEmpty(url)) {
                Configuration config = this.activity.getResources().getConfiguration();
                if (config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    isLandscape = false;
                } else {
                    isLandscape = true;
                }
                openWeixinWapPage(this.activity, isLandscape, url);
                return;
            }
        }
    }

    /**
     * Returns after a toast when there is no network. Otherwise it starts ContainerActivity with
     * web-view extras, passing isLandscape as screen_orientation; a failed class lookup or start
     * is logged and swallowed.
     */
    public static void openWeixinWapPage(Activity currentActivity, boolean isLandscape, String url) {
        NetworkUtil.init(currentActivity);
        if (!NetworkUtil.isNetworkAvailable(currentActivity)) {
            ToastUtils.showToast(currentActivity, LoginResources.getString(LoginResources.LoginString.network_not_connected));
            return;
        }
        try {
            // The activity is found by name at runtime, so a missing class raises
            // ClassNotFoundException, which the catch below handles; Class.forName does not return
            // null.
            Class<?> clz = Class.forName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            if (clz != null) {
                Intent intent = new Intent();
                intent.putExtra("function_code", 263);
                intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "微信支付");
                intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", url);
                intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
                intent.putExtra("screen_orientation", isLandscape);
                intent.putExtra("is_in_sdk_call", true);
                // Targets the container activity inside the host app's own package.
                intent.setClassName(currentActivity.getPackageName(), clz.getName());
                currentActivity.startActivity(intent);
            }
        } catch (Exception e) {
            LogUtil.error("QiHooPayWeixin", "", e);
        }
    }

    /**
     * Sends the bank trade code as tid and the inner trade code as bn to WelcomeActivity, started
     * for result; the outcome comes back through the activity's onActivityResult, not through this
     * class's callbacks.
     */
    private void startHeepayPay(String bankTradeCode, String innerTradeCode) {
        Bundle bundle = new Bundle();
        bundle.putString("tid", bankTradeCode);
        bundle.putInt("aid", Integer.parseInt("0000000"));
        bundle.putString("bn", innerTradeCode);
        Intent intent = new Intent(this.activity, WelcomeActivity.class).putExtras(bundle);
        this.activity.startActivityForResult(intent, 262144);
    }
}
