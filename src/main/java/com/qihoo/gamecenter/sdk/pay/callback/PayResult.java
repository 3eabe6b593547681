/*
 * Outcomes that can be reported through PayCallback.onResult.
 */
package com.qihoo.gamecenter.sdk.pay.callback;

public enum PayResult {
    SUCCESS, FAILURE, LOCERROR, ORDER_FAILURE, TOKEN_INVALID, QT_INVALID
}
