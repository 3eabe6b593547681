/*
 * Fetches an order with a GET on a background thread and parses the reply as JSON. The result is
 * then reported on the main thread through HttpCallback.
 */
package com.qihoo.gamecenter.sdk.pay.weixin;

import android.app.Activity;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.http.HttpUtils;

import org.json.JSONObject;

/**
 * 在后台线程向服务器请求订单，在主线程回调结果。
 */
public class WeixinOrderTask extends AsyncTask<String, Void, Object> {
    private final HttpCallback callback;

    public WeixinOrderTask(Activity activity, HttpCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(String... urls) {
        // Returns the exception itself as the result, so onPostExecute can tell success from
        // failure by its type.
        try {
            return new JSONObject(HttpUtils.request(urls[0], null));
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // Success gives code 0 with the object. Any failure, whether network or JSON, gives -1
        // with the exception's text.
        if (result instanceof JSONObject) {
            callback.onResult(0, null, (JSONObject) result);
        } else {
            callback.onResult(-1, String.valueOf(result), null);
        }
    }
}
