/*
 * Receives a payment outcome with its order ID and a message.
 */
package com.qihoo.gamecenter.sdk.pay.callback;

public interface PayCallback {

    void onResult(PayResult result, String orderId, String message);
}
