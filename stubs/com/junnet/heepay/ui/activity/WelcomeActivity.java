/*
 * Stand-in for Heepay's pay activity (outside billing code that no registry serves). It takes no
 * payment: it finishes at once, unpaid, with RESULT_CANCELED.
 */
package com.junnet.heepay.ui.activity;

import android.app.Activity;
import android.os.Bundle;

public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
