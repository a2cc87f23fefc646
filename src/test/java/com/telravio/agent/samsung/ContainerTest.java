/*
 * Tests the container lifecycle, app install, start and stop, and status rules through the
 * IKnoxAgentService binder from Host. Each test starts a fresh device with Host.start, or
 * Host.start(true) for KNOX1, and checks return codes, container status values, provider rows,
 * broadcasts and callback codes. KNOX1 operations finish later, so those tests call Host.settle
 * before checking, and the @After settle keeps late work out of the next test.
 */
package com.telravio.agent.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.telravio.agent.samsung.aidl.IKnoxAgentService;
import com.telravio.agent.samsung.aidl.KnoxAppCallback;
import com.sec.enterprise.knox.KnoxDevice;
import com.sec.enterprise.knox.container.KnoxConfigurationType;
import com.sec.enterprise.knox.container.KnoxContainerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The container's lifecycle and its apps through the Knox binder. */
@RunWith(RobolectricTestRunner.class)
public class ContainerTest {

    /** Lets what the device and the app still run finish before the test's environment goes. */
    @After
    public void settle() {
        Host.settle();
    }
    /** An APK the device can read: the app's own packed resources. */
    private static final String APK = new File("target/resources.ap_").getAbsolutePath();

    /**
     * Thread-safe list, so error codes the callback adds on whatever thread delivers them are
     * visible to the test's assertEquals.
     */
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();
    private final KnoxAppCallback callback = new KnoxAppCallback.Stub() {
        @Override
        public void updateStatus(int errorcode, Bundle data) {
            statuses.add(errorcode);
        }
    };

    /**
     * Collects every sent broadcast with the action in send order. With extraId null it keeps the
     * data URI, e.g. "package:com.telravio.agent.samsung". Otherwise it keeps
     * "<extra>=<extra_status>", with -1 when the status extra is missing, e.g. "lock_container=3".
     */
    private static List<String> broadcasts(String action, String extraId) {
        List<String> found = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found.add(extraId == null ? i.getDataString() : i.getStringExtra(extraId) + "=" + i.getIntExtra("extra_status", -1));
            }
        }
        return found;
    }

    @Test
    public void knox2ContainerLifecycleWithHousekeeping() throws Exception {
        Host.start();
        IKnoxAgentService knox = Host.bindKnox();
        assertFalse(knox.doesContainerExist());
        // Before any container exists, removal is refused with 3. A second createContainer below
        // returns 1 because one already exists.
        assertEquals(3, knox.removeContainer());
        assertEquals(0, knox.createContainer());
        assertEquals(91, knox.getContainerStatus());
        assertTrue(knox.doesContainerExist());
        assertTrue(knox.hasOwnContainers());
        assertEquals(1, knox.createContainer());

        // These rows are inserted before removal so the asserts below can show what removal does
        // to the provider. The command is deleted, the exchange status goes from 1 to 2, the VPN
        // and email statuses go from 1 to 0, and the passcode flag is set back to 1.
        Host.put("commands", "type", 1, "time_created", 5L);
        Host.put("exchanges", "status", 1, "target", 2);
        Host.put("vpns", "status", 1);
        Host.put("emailaccounts", "status", 1, "target", 2);
        Host.put("policies/status", "passcode_policy_changed", 0);
        assertEquals(0, knox.removeContainer());
        assertEquals(-1, knox.getContainerStatus());
        assertFalse(knox.hasOwnContainers());
        assertTrue(Host.rows("commands").isEmpty());
        assertEquals("2", Host.rows("exchanges").get(0).getAsString("status"));
        assertEquals("0", Host.rows("vpns").get(0).getAsString("status"));
        assertEquals("0", Host.rows("emailaccounts").get(0).getAsString("status"));
        assertEquals("1", Host.rows("policies/status").get(0).getAsString("passcode_policy_changed"));
    }

    @Test
    public void knox1ContainerIsCreatedAndRemovedThroughItsCallbackWithItsEasId() throws Exception {
        Host.start(true);
        // Sets the device's ANDROID_ID, which the test then expects getEASID to return.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "eas-1");
        IKnoxAgentService knox = Host.withContainer();
        assertEquals("KNOX_ENTERPRISE_SDK_VERSION_1_2_0", knox.getSdkVersion());
        assertEquals(91, knox.getContainerStatus());
        assertTrue(knox.hasOwnContainers());
        assertEquals("eas-1", knox.getEASID());
        assertEquals(0, knox.removeContainer());
        // On KNOX1, removal completes through a later callback, so the status is still the old one
        // until the device's report has run.
        Host.settle();
        assertEquals(-1, knox.getContainerStatus());
        assertFalse(knox.doesContainerExist());
    }

    @Test
    public void lockAndUnlockAreNotified() throws Exception {
        Host.start();
        IKnoxAgentService knox = Host.bindKnox();
        // Without a container, lock fails but is still notified: "lock_container=3" below comes
        // from this call, and "lock_container=1" from the successful one.
        assertFalse(knox.lock());
        knox = Host.withContainer();
        assertTrue(knox.lock());
        assertEquals(95, knox.getContainerStatus());
        assertTrue(knox.unlock());
        assertEquals(91, knox.getContainerStatus());
        List<String> notes = broadcasts("com.telravio.directcontrol.ACTION_MDM_NOTIFICATION_UPDATE", "extra_id");
        assertTrue(notes.contains("lock_container=3"));
        assertTrue(notes.contains("lock_container=1"));
        assertTrue(notes.contains("unlock_container=1"));
    }

    @Test
    public void knox2PackagesAreInstalledStartedStoppedAndRemoved() throws Exception {
        Host.start();
        IKnoxAgentService knox = Host.bindKnox();
        // These calls fail before a container exists and never call the callback: statuses ends up
        // holding exactly two codes, 1006 from the install and 1008 from the first uninstall.
        assertFalse(knox.installPackage(APK, 0, callback, "com.telravio.agent.samsung"));
        assertFalse(knox.uninstallPackage("com.telravio.agent.samsung", callback));
        knox = Host.withContainer();
        assertTrue(knox.installPackage(APK, 0, callback, "com.telravio.agent.samsung"));
        assertTrue(knox.startApp("com.telravio.agent.samsung", null));
        assertTrue(knox.stopApp("com.telravio.agent.samsung"));
        assertTrue(knox.uninstallPackage("com.telravio.agent.samsung", callback));
        // The package is already gone, so a second uninstall returns false and adds no status.
        assertFalse(knox.uninstallPackage("com.telravio.agent.samsung", callback));
        assertEquals(List.of(1006, 1008), statuses);
        assertEquals(List.of("package:com.telravio.agent.samsung"),
                broadcasts("com.telravio.directcontrol.knox2.PACKAGE_ADDED", null));
        assertEquals(List.of("package:com.telravio.agent.samsung"),
                broadcasts("com.telravio.directcontrol.knox2.PACKAGE_REMOVED", null));
    }

    @Test
    public void knox1PackagesAreInstalledStartedStoppedAndRemoved() throws Exception {
        Host.start(true);
        IKnoxAgentService knox = Host.withContainer();
        // On KNOX1, startApp returns false while the package is not installed in the container,
        // both before the install and again after the uninstall.
        assertFalse(knox.startApp("com.telravio.agent.samsung", null));
        assertTrue(knox.installPackage(APK, 0, callback, null));
        // The KNOX1 install reports through the callback later, so the app can only be started
        // after settling.
        Host.settle();
        assertTrue(knox.startApp("com.telravio.agent.samsung", null));
        assertTrue(knox.stopApp("com.telravio.agent.samsung"));
        assertTrue(knox.uninstallPackage("com.telravio.agent.samsung", callback));
        Host.settle();
        assertEquals(List.of(1006, 1008), statuses);
        assertFalse(knox.startApp("com.telravio.agent.samsung", null));
    }

    /**
     * The template's length and lock time are set before the container is created. The passcode
     * row supplies only the symbols value, so 2 must come from the policy and 6 and 60000 from the
     * template.
     */
    @Test
    public void knox2ContainerConfigKeepsTheTemplatesValuesWhereThePasscodePolicyHasNone() throws Exception {
        Host.start();
        KnoxConfigurationType template = KnoxContainerManager.getConfigurationTypeByName("knox-b2b");
        template.setPasswordMinimumLength(6);
        template.setMaximumTimeToLock(60000);
        Host.put("passcodes", "policykey", 5007, "policyvalue", "2");
        Host.withContainer();
        // Reads the private "values" map of the configuration type held by the only container, to
        // see the settings that creation used.
        java.lang.reflect.Field values = KnoxConfigurationType.class.getDeclaredField("values");
        values.setAccessible(true);
        Map<?, ?> config = (Map<?, ?>) values.get(KnoxDevice.containers().values().iterator().next().type);
        assertEquals(2, config.get("passwordMinimumSymbols"));
        assertEquals(6, config.get("passwordMinimumLength"));
        assertEquals(60000, config.get("maximumTimeToLock"));
    }

    /** A fresh agent process: the Knox manager syncs its container id from the device again. */
    private static IKnoxAgentService restartAgent() throws Exception {
        // Clears the static AbstractKnoxManager instance, so the next bind builds a new manager
        // instead of reusing the one that remembers the container.
        java.lang.reflect.Field manager = com.telravio.agent.samsung.knox.agent.AbstractKnoxManager.class
                .getDeclaredField("abstractKnoxManager");
        manager.setAccessible(true);
        manager.set(null, null);
        return Host.bindKnox();
    }

    @Test
    public void containerStatusRulesForRemoveAndSync() throws Exception {
        Host.start();
        IKnoxAgentService knox = Host.withContainer();
        KnoxDevice.Container container = KnoxDevice.containers().values().iterator().next();
        // At 93 removal is refused with 3. At 94 it returns 0, yet hasOwnContainers stays true
        // because the device still lists the container.
        container.status = 93;
        assertEquals(3, knox.removeContainer());
        container.status = 94;
        assertEquals(0, knox.removeContainer());
        assertTrue(knox.hasOwnContainers());

        // only an active, locked or starting container is taken up
        assertEquals(-1, restartAgent().getContainerStatus());
        container.status = 95;
        assertEquals(95, restartAgent().getContainerStatus());
        container.status = 93;
        assertEquals(93, restartAgent().getContainerStatus());
        // Once taken up at 93, removal is refused again with 3, just as before the restart.
        assertEquals(3, Host.bindKnox().removeContainer());
    }
}
