/*
 * Captures the creation time in milliseconds once, so getPushTime stays fixed for the session's
 * life.
 */
package com.qihoo.pushsdk.core;

public class PushSession {
    // 会话建立时的推送时间，单位毫秒
    private final long pushTime = System.currentTimeMillis();

    public long getPushTime() {
        return pushTime;
    }
}
