/*
 * Opens an SMS composer filled in with the given text.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SmsShareHelper {

    /**
     * 打开短信编辑界面；没有应用能处理时返回 false。
     */
    public static boolean share(Context context, String text) {
        // An smsto: URI with no number leaves the recipient for the user to enter.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checking resolveActivity first avoids ActivityNotFoundException when no messaging app is
        // installed.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
