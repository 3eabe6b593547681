/*
 * Receives an HTTP result: code 0 with a JSON object, or an error code and message.
 */
package com.qihoo.gamecenter.sdk.common.http;

import org.json.JSONObject;

public interface HttpCallback {

    void onResult(int resultCode, String errMsg, JSONObject object);
}
