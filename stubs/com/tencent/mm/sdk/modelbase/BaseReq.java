/*
 * Stand-in for the WeChat SDK's request base class (outside code that no registry serves).
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    /** Writes the request into the extras of the intent that starts the WeChat app. */
    public void toBundle(Bundle bundle) {
        bundle.putString("transaction", transaction);
    }
}
