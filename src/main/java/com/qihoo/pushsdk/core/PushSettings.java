/*
 * Eagerly created singleton; getCurrentTime returns wall-clock milliseconds through one shared
 * instance.
 */
package com.qihoo.pushsdk.core;

public class PushSettings {
    private static final PushSettings instance = new PushSettings();

    public static PushSettings getInstance() {
        return instance;
    }

    /**
     * 当前时间，单位毫秒
     */
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
