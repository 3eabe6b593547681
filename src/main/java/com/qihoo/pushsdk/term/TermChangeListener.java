/*
 * Callbacks PushTermManager uses to bind, rebind or unbind terms and report removed ones.
 */
package com.qihoo.pushsdk.term;

import java.util.Map;

public interface TermChangeListener {

    public void onBind(PushTerm pushTerm);

    public void onRebind(PushTerm pushTerm);

    public void onTermsChanged(Map termInfos);

    public void onUnbind(PushTerm pushTerm);
}
