/*
 * Stores the push app id, register id, product name and an unregistered flag as strings in the
 * private push_share preferences file, through one process-wide instance. Each setter commits
 * synchronously before returning; the string getters default to an empty string when a key was
 * never written. The flag is written as "1" or "0" and read back as a boolean.
 */
package com.qihoo.pushsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPreferences {
    private Context context;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PushPreferences preferences;
    private SharedPreferences sharedPreferences;
    private static final String KEY_SHARE_PRE_REGISTERID = "share_pre_key_registerid";
    private static final String KEY_SHARE_PRE_IS_UNREGISTER = "share_pre_key_is_unregister";
    private static final String KEY_SHARE_PRE_PRODUCTNAME = "share_pre_key_productname";
    private static final String KEY_SHARE_PRE_APPID = "share_pre_key_appid";
    private static final String TRUE = "1";
    private static final String FALSE = "0";

    /**
     * The context from the first call is kept; later calls get the same instance whatever context
     * they pass.
     */
    public static PushPreferences getInstance(Context context) {
        if (preferences == null) {
            synchronized (PushPreferences.class) {
                if (preferences == null) {
                    preferences = new PushPreferences(context);
                }
            }
        }
        return preferences;
    }

    private PushPreferences(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the file readable only by this app.
        this.sharedPreferences = this.context.getSharedPreferences("push_share",
                Context.MODE_PRIVATE);
    }

    private void putString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes to disk synchronously and blocks the caller; its success result is
        // dropped.
        editor.commit();
    }

    private String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }


    public void setAppId(String appid) {
        putString(KEY_SHARE_PRE_APPID, appid);
    }

    public String getAppId() {
        return getString(KEY_SHARE_PRE_APPID, "");
    }

    /**
     * 将PushSdk注册成功的RegisterId设置到Preferences
     */
    public void setRegisterId(String registerid) {
        putString(KEY_SHARE_PRE_REGISTERID, registerid);
    }


    /**
     * 从Preferences获取PushSdk注册成功的RegisterId
     *
     * @return 获取PushSdk注册成功的RegisterId
     */
    public String getRegisterId() {
        return getString(KEY_SHARE_PRE_REGISTERID, "");
    }


    /**
     * 设置 ProductName
     */
    public void setProductName(String productname) {
        putString(KEY_SHARE_PRE_PRODUCTNAME, productname);
    }

    /**
     * 获取 ProductName
     */
    public String getProductName() {
        return getString(KEY_SHARE_PRE_PRODUCTNAME, "");
    }

    /**
     * 设置是否取消打开
     */
    public void setUnregistered(boolean isUnRegister) {
        // The boolean is kept as the text "1" or "0", not as a preference boolean.
        if (isUnRegister) {
            putString(KEY_SHARE_PRE_IS_UNREGISTER, TRUE);
        } else {
            putString(KEY_SHARE_PRE_IS_UNREGISTER, FALSE);
        }
    }

    /**
     * 获取当前是否取消推送打开状态
     */
    public boolean isUnregistered() {
        String isUnRegister = getString(KEY_SHARE_PRE_IS_UNREGISTER, "");
        // A missing or empty value, or "0" in any case, means false; any other stored text, not
        // only "1", means true.
        if (StringUtils.isEmpty(isUnRegister) || isUnRegister.equalsIgnoreCase(FALSE)) {
            return false;
        }
        return true;
    }


}
