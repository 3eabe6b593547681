/*
 * Stand-in for the IAppPay billing SDK (outside code that no registry serves). It takes no payment:
 * every pay answers unpaid, unless a test's own call to setPaidForTest has set it to pay.
 */
package com.iapppay.sdk.main;

import android.app.Activity;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {
    public static final int PAY_UNPAID = 1;

    private static boolean paid = false;

    /** For tests only: makes the next pays answer paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    public static void init(Activity activity, int screenType, String appId) {
    }

    public static void startPay(Activity activity, String orderInfo, IPayResultCallback callback, int payType) {
        if (paid) {
            callback.onPayResult(0, orderInfo, "");
        } else {
            callback.onPayResult(PAY_UNPAID, null, "支付未完成");
        }
    }
}
