/*
 * Prepares text for a notification line, optionally collapsing line breaks.
 */
package com.qihoo.gamecenter.gamepush.notification.util;

public class StringUtil {

    /**
     * 通知栏显示用的文本；singleLine 为 true 时把每段连续换行替换为一个空格。
     */
    public static String format(String text, boolean singleLine) {
        if (text == null || !singleLine) {
            return text;
        }
        // E.g. "a\r\n\nb" becomes "a b", since the whole run of breaks turns into one space.
        return text.replaceAll("[\\r\\n]+", " ");
    }
}
