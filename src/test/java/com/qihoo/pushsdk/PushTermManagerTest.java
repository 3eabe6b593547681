/*
 * Drives the term manager through a listener that records each callback as a short string in
 * calls. Each test then compares the list's toString with the expected order of bind, rebind,
 * changed and unbind events. The manager comes from getInstance, so setUp installs a fresh
 * listener before every test. tearDown disconnects and removes each term made through add, so
 * later tests do not see earlier terms.
 */
package com.qihoo.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qihoo.pushsdk.message.PushMessage;
import com.qihoo.pushsdk.term.PushTerm;
import com.qihoo.pushsdk.term.PushTermManager;
import com.qihoo.pushsdk.term.TermChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTermManagerTest {
    /**
     * The order of entries matters: assertions compare the whole joined list, for example
     * "[bind:0:reg0]".
     */
    private final List<String> calls = new ArrayList<String>();
    private PushTermManager manager;
    /**
     * Holds every term created through add, so tearDown can remove it even when a test fails
     * partway.
     */
    private final List<PushTerm> terms = new ArrayList<PushTerm>();

    @Before
    public void setUp() {
        manager = PushTermManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setTermChangeListener(new TermChangeListener() {
            public void onBind(PushTerm term) { calls.add("bind:" + term.getAppId() + ":" + term.getRegisterId()); }
            public void onRebind(PushTerm term) { calls.add("rebind:" + term.getAppId()); }
            public void onTermsChanged(Map infos) { calls.add("changed:" + infos.keySet()); }
            public void onUnbind(PushTerm term) { calls.add("unbind:" + term.getAppId()); }
        });
    }

    @After
    public void tearDown() {
        manager.onDisconnected();
        for (PushTerm term : terms) {
            manager.removePushTerm(term);
        }
    }

    private PushTerm add(String appId, String registerId) {
        // The package name is derived from the app id, so app id "0" gives "com.game.0".
        PushTerm term = new PushTerm(appId, "com.game." + appId, registerId);
        terms.add(term);
        manager.addPushTerm(term);
        return term;
    }

    @Test
    public void addBindRemoveAndRebindTerms() {
        PushTerm term = add("0", "reg0");
        // A second term with the same app id raises no second bind callback, as the next assertion
        // shows.
        add("0", "again");
        assertEquals("[bind:0:reg0]", calls.toString());

        // the bind result's hidden keys both read the opcode property, "0" for a heartbeat message
        manager.handleBindResult(new PushMessage((short) 5, 0), true);
        // A successful bind result leaves the term at status 3.
        assertEquals(3, term.getStatus());

        manager.reBindPushTerm(term);
        manager.removePushTerm(term);
        // The rebind fires onRebind. Removal reports the changed key set [0] rather than calling
        // onUnbind, and the term is no longer found afterwards.
        assertEquals("[bind:0:reg0, rebind:0, changed:[0]]", calls.toString());
        assertNull(manager.getPushTerm("0"));
    }

    @Test
    public void failedBindDropsTheTermOrRebindsItUnderItsProductName() {
        PushTerm plain = add("a", "regA");
        // A failed bind with no product name set drops the term entirely.
        manager.updateTermState("a", false);
        assertNull(manager.getPushTerm("a"));

        PushTerm named = add("b", "regB");
        named.setProductName("product");
        named.setRebind(true);
        // With a product name and the rebind flag set, the failed bind instead binds again, using
        // the product name as register id, which records "bind:b:product".
        manager.updateTermState("b", false);

        assertEquals("product", manager.getPushTerm("b").getRegisterId());
        assertEquals("[bind:a:regA, bind:b:regB, bind:b:product]", calls.toString());
    }

    @Test
    public void connectBindsUnboundTermsAndDisconnectResetsThem() {
        PushTerm bound = add("c", "regC");
        add("d", "regD");
        // Marks c as bound, so the connect below binds only d.
        manager.updateTermState("c", true);
        calls.clear();

        manager.onConnected();
        assertEquals("[bind:d:regD]", calls.toString());

        // the periodic check: no term's service runs here, so each is reported as changed
        calls.clear();
        manager.run();
        // The whole call list is passed as the failure message for diagnosis. Only the first entry
        // is checked.
        assertTrue(calls.toString(), calls.get(0).startsWith("changed:") && calls.get(0).contains("c"));

        manager.onDisconnected();
        // Disconnecting resets a bound term's status to 0.
        assertEquals(0, bound.getStatus());
    }
}
