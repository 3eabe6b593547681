/*
 * Stand-in for the WeChat SDK's API object (outside code that no registry serves). The WeChat app is
 * a host we don't have: this finds it through the package manager (package com.tencent.mm), takes
 * its supported API level from that package's version code, "sends" a request by starting that app
 * with the request in the intent's extras, and turns the intent that the app hands back (extras
 * errCode, errStr, transaction) into a BaseResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXApi {
    public static final String APP_PACKAGE = "com.tencent.mm";
    public static final String ACTION_SEND = "com.tencent.mm.action.SEND_REQ";
    public static final int MIN_SUPPORTED_API = 1;
    public static final int TIMELINE_SUPPORTED_API = 2;

    public interface EventHandler {
        void onReq(BaseReq req);

        void onResp(BaseResp resp);
    }

    private final Context context;
    private final String appId;

    public WXApi(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /** The installed app's API level: its version code, 0 when it is not installed. */
    public int getWXAppSupportAPI() {
        try {
            return context.getPackageManager().getPackageInfo(APP_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWXAppSupportAPI() {
        return getWXAppSupportAPI() >= MIN_SUPPORTED_API;
    }

    public boolean sendReq(BaseReq req) {
        if (!isWXAppSupportAPI()) {
            return false;
        }
        Bundle extras = new Bundle();
        req.toBundle(extras);
        extras.putString("appId", appId);
        extras.putString("callerPackage", context.getPackageName());
        Intent intent = new Intent(ACTION_SEND).setPackage(APP_PACKAGE).putExtras(extras)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Hands the answer in an intent from the WeChat app to the handler; false when it holds none. */
    public boolean handleIntent(Intent intent, EventHandler handler) {
        if (intent == null || !intent.hasExtra("errCode")) {
            return false;
        }
        BaseResp resp = new BaseResp();
        resp.errCode = intent.getIntExtra("errCode", 0);
        resp.errStr = intent.getStringExtra("errStr");
        resp.transaction = intent.getStringExtra("transaction");
        handler.onResp(resp);
        return true;
    }
}
