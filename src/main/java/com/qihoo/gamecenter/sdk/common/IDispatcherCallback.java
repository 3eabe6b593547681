/*
 * Single-method callback that receives a request's reply as text; HttpUtils passes null on
 * failure.
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {

    void onFinished(String data);
}
