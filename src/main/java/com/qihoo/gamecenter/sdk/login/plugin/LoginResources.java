/*
 * Maps login message keys to their Chinese display texts; it holds one constant, the offline
 * message.
 */
package com.qihoo.gamecenter.sdk.login.plugin;

public class LoginResources {

    public enum LoginString {
        network_not_connected("网络未连接，请检查您的网络设置");

        private final String text;

        LoginString(String text) {
            this.text = text;
        }
    }

    public static String getString(LoginString string) {
        return string.text;
    }
}
