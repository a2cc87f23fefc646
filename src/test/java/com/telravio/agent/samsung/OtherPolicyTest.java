/*
 * Applies one policy at a time to a Knox2 container. Each test marks exactly one flag changed,
 * seeds its row and runs applyPendingPolicies or a forced syncKnoxPolicy. It then checks the
 * container's policy objects, the flag back at "0" and the notes entry. Later steps rewrite the
 * stored row through the content resolver and mark the flag again, driving a second pass over the
 * same policy.
 */
package com.telravio.agent.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.preference.PreferenceManager;

import com.sec.enterprise.knox.EnterpriseKnoxManager;
import com.sec.enterprise.knox.KnoxDevice;
import com.sec.enterprise.knox.auditlog.AuditLog;
import com.sec.enterprise.knox.billing.EnterpriseApn;
import com.sec.enterprise.knox.billing.EnterpriseBillingPolicy;
import com.sec.enterprise.knox.billing.EnterpriseBillingProfile;
import com.sec.enterprise.knox.container.KnoxContainerManager;
import com.telravio.agent.samsung.aidl.IKnoxAgentService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Audit log, Google Play, TIMA keystore, multi-factor authentication, billing. */
@RunWith(RobolectricTestRunner.class)
public class OtherPolicyTest {

    /** Lets what the device and the app still run finish before the test's environment goes. */
    @After
    public void settle() {
        Host.settle();
    }

    /** The provider's status row: every policy applied except the one named changed. */
    private static void changed(String flag) {
        Host.flags(0);
        Host.changed(flag);
    }

    /**
     * Manager of the first container in the device's map; each test creates just one through
     * withContainer.
     */
    private static KnoxContainerManager container() {
        return EnterpriseKnoxManager.getInstance().getKnoxContainerManager(null, KnoxDevice.containers().keySet().iterator().next());
    }

    @Test
    public void auditLogIsSwitchedOn() throws Exception {
        Host.start();
        IKnoxAgentService knox = Host.withContainer();
        Host.put("auditlog", "policykey", 5501, "policyvalue", "true");
        changed("auditlog");
        assertEquals(0, knox.applyPendingPolicies());
        assertTrue(knox.isAuditLogEnabled());
        // Enabling the audit log also turns on device-level iptables logging.
        assertTrue(AuditLog.getInstance(null).isIPTablesLoggingEnabled());
        assertEquals("0", Host.flag("auditlog"));
        assertEquals(Integer.valueOf(1), Host.notes().get("knox_auditlog"));
    }

    /** Installs a package in the container as the device does, from an APK aapt builds. */
    private static void installInContainer(String packageName) throws Exception {
        // Builds a minimal APK whose manifest only names the package, using the aapt tool and
        // framework resources at a fixed path. A non-zero aapt exit fails the test before the
        // install.
        File dir = Files.createTempDirectory("apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + packageName + "\"/>").getBytes(StandardCharsets.UTF_8));
        File apk = new File(dir, "app.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        assertTrue(container().getApplicationPolicy().installApplication(apk.getPath(), false));
    }

    @Test
    public void googlePlayIsSwitchedOffAndOnInTheContainer() throws Exception {
        Host.start();
        IKnoxAgentService knox = Host.withContainer();
        // The store package is installed first, so its enabled state can be read back from the
        // container.
        installInContainer("com.android.vending");
        Host.put("googleplay", "policykey", 5701, "policyvalue", "false");
        changed("googleplay");
        knox.applyPendingPolicies();
        assertFalse(container().getApplicationPolicy().getApplicationStateEnabled("com.android.vending"));
        assertFalse(container().getApplicationPolicy().getApplicationStateEnabled("com.google.android.gms"));
        assertEquals("0", Host.flag("googleplay"));
        assertEquals(Integer.valueOf(1), Host.notes().get("knox_googleplay"));
        ContentValues on = new ContentValues();
        on.put("policyvalue", "true");
        // Rewrites the stored value in place; marking the flag changed again makes the next pass
        // apply it.
        RuntimeEnvironment.getApplication().getContentResolver().update(Host.uri("googleplay"), on, null, null);
        Host.changed("googleplay");
        knox.applyPendingPolicies();
        assertTrue(container().getApplicationPolicy().getApplicationStateEnabled("com.android.vending"));
        // Turning the policy back on also leaves the store package as the container's only
        // install-whitelist entry.
        assertEquals(Arrays.asList("com.android.vending"),
                container().getContainerConfigurationPolicy().getPackagesFromInstallWhiteList());
        assertEquals("0", Host.flag("googleplay"));
    }

    @Test
    public void timaKeystoreIsEnabledAndAnAppliedPolicyIsLeftAlone() throws Exception {
        Host.start();
        IKnoxAgentService knox = Host.withContainer();
        Host.put("profile", "profiletype", 26, "policykey", 5801, "policyvalue", "true");
        changed("timakeystore");
        knox.applyPendingPolicies();
        assertTrue(KnoxDevice.timaKeystore.isTimaKeystoreEnabled());
        assertEquals("0", Host.flag("timakeystore"));
        assertEquals(Integer.valueOf(1), Host.notes().get("knox_timakeystore"));
        // Marked applied: the next pass does not touch the device.
        KnoxDevice.timaKeystore.enableTimaKeystore(false);
        // The keystore was disabled directly on the device. Because the flag is already "0", this
        // pass leaves it disabled.
        knox.applyPendingPolicies();
        assertFalse(KnoxDevice.timaKeystore.isTimaKeystoreEnabled());
    }

    @Test
    public void multiFactorAuthenticationIsEnforcedAndThePasswordChangeFollows() throws Exception {
        SamsungAgentApp app = Host.start();
        IKnoxAgentService knox = Host.withContainer();
        Host.put("profile", "profiletype", 28, "policykey", 6001, "policyvalue", "true");
        changed("multi_factor_authentication");
        // A forced sync applies this policy on its own, with no applyPendingPolicies call.
        assertTrue(knox.syncKnoxPolicy(122));
        assertTrue(container().getContainerConfigurationPolicy().isMultifactorAuthenticationEnforced());
        assertEquals("0", Host.flag("multi_factor_authentication"));
        assertEquals(Integer.valueOf(1), Host.notes().get("knox_multi_factor_authentication"));
        // Enforcing set the password-change flag; the same sync enforced the change and cleared it.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean("KNOX_PREFS_ENFORCE_CONTAINER_PASSWORD_CHANGE", true));
    }

    @Test
    public void billingProfileIsCreatedBoundAndActivatedThenRemoved() throws Exception {
        Host.start();
        IKnoxAgentService knox = Host.withContainer();
        // The JSON names the profile and its APNs, each with name, MNC and MCC. After the sync the
        // profile exists, is active and is bound for "*".
        Host.put("profile", "profiletype", 30, "policykey", 8001, "policyvalue",
                "{\"ProfileName\":\"corp\",\"APN\":[{\"name\":\"corp.apn\",\"MNC\":\"01\",\"MCC\":\"310\"}]}");
        changed("knox_billing");
        assertTrue(knox.syncKnoxPolicy(124));
        EnterpriseBillingPolicy billing = container().getEnterpriseBillingPolicy();
        assertEquals(Arrays.asList("corp"), billing.getAvailableProfiles());
        assertTrue(billing.isProfileActive("corp"));
        assertEquals("corp", billing.getBoundedProfile("*").getProfileName());
        assertEquals("0", Host.flag("knox_billing"));
        assertEquals(Integer.valueOf(1), Host.notes().get("knox_billing"));
        // A setting that does not parse (an APN without MNC) fails and keeps the profiles.
        ContentValues setting = new ContentValues();
        setting.put("policyvalue", "{\"ProfileName\":\"corp\",\"APN\":[{\"name\":\"corp.apn\",\"MCC\":\"310\"}]}");
        RuntimeEnvironment.getApplication().getContentResolver().update(Host.uri("profile"), setting, null, null);
        Host.changed("knox_billing");
        knox.syncKnoxPolicy(124);
        assertEquals(Arrays.asList("corp"), billing.getAvailableProfiles());
        // A failed parse records 3 and leaves the existing profile in place.
        assertEquals(Integer.valueOf(3), Host.notes().get("knox_billing"));
        // The named profile's update fails (no APNs) though a profile listed after it is removed:
        // the apps are not bound to it.
        EnterpriseBillingProfile old = new EnterpriseBillingProfile("old");
        // A second profile created directly on the device, which no stored setting names.
        old.addApnsToProfile(Arrays.asList(new EnterpriseApn("old.apn", "310", "02")));
        billing.createProfile(old);
        setting.put("policyvalue", "{\"ProfileName\":\"corp\",\"APN\":[]}");
        RuntimeEnvironment.getApplication().getContentResolver().update(Host.uri("profile"), setting, null, null);
        Host.changed("knox_billing");
        knox.syncKnoxPolicy(124);
        // After this failed update no profile is bound for "*".
        assertNull(billing.getBoundedProfile("*"));
        assertEquals(Integer.valueOf(3), Host.notes().get("knox_billing"));
        // No billing setting any more: every profile is removed.
        RuntimeEnvironment.getApplication().getContentResolver().delete(Host.uri("profile"), null, null);
        Host.changed("knox_billing");
        knox.syncKnoxPolicy(124);
        assertEquals(Collections.emptyList(), billing.getAvailableProfiles());
    }
}
