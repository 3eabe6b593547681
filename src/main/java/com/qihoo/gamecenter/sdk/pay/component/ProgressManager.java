/*
 * Single-instance enum that keeps at most one blocking progress dialog on screen; show dismisses
 * any earlier dialog first.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.app.ProgressDialog;

public enum ProgressManager {
    INSTANCE;

    private ProgressDialog dialog;

    public void show(Activity activity, String message) {
        dismiss();
        // Indeterminate and not cancelable by the user, so the dialog stays until dismiss is
        // called.
        dialog = ProgressDialog.show(activity, null, message, true, false);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
