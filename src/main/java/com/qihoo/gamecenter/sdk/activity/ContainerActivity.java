/*
 * Screen for SDK pages opened by intent. It handles only function code 263, which shows a
 * JavaScript-enabled web view whose title and URL come from the intent's extras. Any other code
 * closes the activity at once.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * SDK 的容器界面，按 function_code 显示对应的页面。宿主需在 AndroidManifest.xml 中声明。
 */
public class ContainerActivity extends Activity {
    public static final int FUNCTION_WEBVIEW = 263;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing function_code extra reads as 0, so that case also finishes.
        if (intent.getIntExtra("function_code", 0) != FUNCTION_WEBVIEW) {
            finish();
            return;
        }
        // Portrait unless the caller sets the screen_orientation extra to true.
        setRequestedOrientation(intent.getBooleanExtra("screen_orientation", false)
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle(intent.getStringExtra("WEBVIEW_LAYER_EXTRA_TITLE"));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this web view instead of passing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(intent.getStringExtra("WEBVIEW_LAYER_EXTRA_URL"));
    }
}
