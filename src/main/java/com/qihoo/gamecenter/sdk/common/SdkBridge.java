/*
 * Holds PushCallback, through which PushNotifier reports a push's display status, ID and extra
 * parameters to the host.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import java.util.HashMap;

/**
 * SDK 与宿主之间的桥接接口，由宿主实现并传入。
 */
public class SdkBridge {

    public interface PushCallback {
        void onPushStatus(Context context, String pushId, long status, HashMap params);
    }
}
