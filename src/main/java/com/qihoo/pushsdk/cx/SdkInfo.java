/*
 * Reads the SDK version from an sdk.properties resource beside this class and returns an empty
 * string whenever it cannot be read.
 */
package com.qihoo.pushsdk.cx;

import java.io.InputStream;
import java.util.Properties;

public class SdkInfo {

    /**
     * SDK 版本号，由构建写入 sdk.properties
     */
    public static String getVersion() {
        Properties properties = new Properties();
        try (InputStream in = SdkInfo.class.getResourceAsStream("sdk.properties")) {
            properties.load(in);
        } catch (Exception e) {
            // A missing resource gives a null stream, and Properties.load then throws, so that
            // case ends up here as well.
            return "";
        }
        // If the file loads but has no version key, the default "" is returned.
        return properties.getProperty("version", "");
    }
}
