/*
 * Checks whom the agent's Knox binder answers and which binder a bind action returns. Calls from
 * any uid but the app's own get fixed refusal values: null, -1 or false. The app's own uid gets
 * real answers. Both the SAFE action and an unknown action yield the SAFE binder, never the Knox
 * one.
 */
package com.telravio.agent.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;

import com.telravio.agent.samsung.aidl.IKnoxAgentService;
import com.telravio.agent.samsung.aidl.ISAFEAgentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class KnoxBinderTest {
    /**
     * Kept so the tests can build calling uids from the app's own uid.
     */
    private SamsungAgentApp app;

    @Before
    public void setUp() {
        app = Host.start();
    }

    /** Lets what the device and the app still run finish before the test's environment goes. */
    @After
    public void settle() {
        Host.settle();
    }

    @Test
    public void anotherUidIsRefusedWithTheCodesValues() throws Exception {
        // The container exists, so the app's own uid would get its status and could lock it.
        IKnoxAgentService knox = Host.withContainer();
        // Any uid other than the app's is refused; uid + 1 is simply the nearest such uid.
        ShadowBinder.setCallingUid(app.getApplicationInfo().uid + 1);
        assertNull(knox.getSdkVersion());
        assertEquals(-1, knox.createContainer());
        assertEquals(-1, knox.getContainerStatus());
        assertEquals(-1, knox.applyPendingPolicies());
        assertFalse(knox.lock());
        assertNull(knox.getTrustedCaCertificateList());
        assertFalse(knox.syncKnoxPolicy(102));
    }

    @Test
    public void theAppsOwnUidIsAnswered() throws Exception {
        ShadowBinder.setCallingUid(app.getApplicationInfo().uid);
        // bindKnox goes through the Knox action; with the caller's uid set to the app's, the
        // version comes back.
        assertEquals("KNOX_ENTERPRISE_SDK_VERSION_2_2", Host.bindKnox().getSdkVersion());
    }

    @Test
    public void anyOtherBindGetsTheSafeBinder() {
        // The SAFE action and an arbitrary action must both get the SAFE binder.
        for (String action : new String[] {"com.telravio.agent.samsung.action.BIND_SAFE_SERVICE", "other"}) {
            IBinder binder = Host.bind(action);
            assertTrue(binder instanceof ISAFEAgentService);
            assertFalse(binder instanceof IKnoxAgentService);
        }
    }
}
