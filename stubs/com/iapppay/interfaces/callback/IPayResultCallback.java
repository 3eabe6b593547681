/*
 * Stand-in for the IAppPay SDK's pay result callback (outside code that no registry serves).
 */
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {

    void onPayResult(int resultCode, String signValue, String resultInfo);
}
