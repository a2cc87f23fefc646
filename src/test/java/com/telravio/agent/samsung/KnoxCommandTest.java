/*
 * Exercises the commands table. Tests insert rows with a type, a pipe-separated parameter and a
 * rising creation time, then run applyPendingPolicies. They check the container, the notes map,
 * broadcasts and which rows remain. A row that has run is deleted, while one the container status
 * does not yet allow stays for a later pass. Audit-log dumps finish later, so their rows go only
 * after Host.settle lets the receiver complete them.
 */
package com.telravio.agent.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.sec.enterprise.knox.ContainerApplicationPolicy;
import com.sec.enterprise.knox.EnterpriseKnoxManager;
import com.sec.enterprise.knox.KnoxDevice;
import com.telravio.agent.samsung.aidl.IKnoxAgentService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The commands table run through KnoxCommandManager by applyPendingPolicies. */
@RunWith(RobolectricTestRunner.class)
public class KnoxCommandTest {

    /** Lets what the device and the app still run finish before the test's environment goes. */
    @After
    public void settle() {
        Host.settle();
    }

    /**
     * Static and only ever increased, so every command across the tests gets a distinct, later
     * creation time.
     */
    private static long time = 1_000_000L;

    /** Stores a command as the management app does; its creation time is a new second. */
    private static long command(int type, String parameter) {
        // A 1000 ms step puts each command in a new second, which keeps the second-resolution
        // audit log file names distinct.
        time += 1000;
        Host.put("commands", "type", type, "command_parameter", parameter, "time_created", time);
        return time;
    }

    /**
     * Types of the rows left in the table, in the order the provider returns them. An empty list
     * means every command ran and was deleted.
     */
    private static List<Integer> pendingTypes() {
        List<Integer> types = new ArrayList<>();
        for (ContentValues row : Host.rows("commands")) {
            types.add(row.getAsInteger("type"));
        }
        return types;
    }

    private static Intent lastBroadcast(String action) {
        Intent last = null;
        // Later matches overwrite earlier ones, so the newest broadcast wins; null means none was
        // sent.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }

    @Test
    public void lockAndUnlockRunAndAreDeleted() throws Exception {
        Host.start();
        IKnoxAgentService knox = Host.withContainer();
        // Type 1 records lock_container and leaves status 95. Type 2 records unlock_container and
        // leaves 91.
        command(1, null);
        assertEquals(0, knox.applyPendingPolicies());
        assertEquals(95, knox.getContainerStatus());
        assertEquals(Integer.valueOf(1), Host.notes().get("lock_container"));
        command(2, null);
        knox.applyPendingPolicies();
        assertEquals(91, knox.getContainerStatus());
        assertEquals(Integer.valueOf(1), Host.notes().get("unlock_container"));
        assertTrue(pendingTypes().isEmpty());
    }

    @Test
    public void knox1AppCommandsInstallStartStopWriteAndUninstall() throws Exception {
        Host.start(true);
        IKnoxAgentService knox = Host.withContainer();
        ContainerApplicationPolicy apps = EnterpriseKnoxManager.getInstance()
                .getEnterpriseContainerManager(KnoxDevice.containers().keySet().iterator().next())
                .getContainerApplicationPolicy();
        // The parameter is the APK path, an empty middle field and the package name. The Knox2
        // install test fills that middle field.
        command(32, "/sdcard/com.example.app.apk||com.example.app");
        knox.applyPendingPolicies();
        assertEquals(Arrays.asList("com.example.app"), Arrays.asList(apps.getPackages()));
        assertEquals(Integer.valueOf(1), Host.notes().get("knox_install_app"));
        Intent installed = lastBroadcast("com.telravio.mdm.knox.install");
        assertTrue(installed.getBooleanExtra("result", false));
        assertEquals("com.example.app", installed.getStringExtra("packageName"));

        // Start takes package|activity, stop takes the package, and write-data takes
        // package|file|content. All three run in the one pass below.
        command(30, "com.example.app|.Main");
        command(31, "com.example.app");
        command(34, "com.example.app|settings.json|e30=");
        knox.applyPendingPolicies();
        assertEquals(Integer.valueOf(1), Host.notes().get("knox_start_app"));
        assertEquals(Integer.valueOf(1), Host.notes().get("knox_stop_app"));
        assertEquals(Integer.valueOf(1), Host.notes().get("knox_write_data"));

        command(33, "com.example.app");
        knox.applyPendingPolicies();
        assertEquals(Integer.valueOf(1), Host.notes().get("knox_uninstall_app"));
        // The uninstall finishes after the pass, so settling first lets the package list be empty
        // when checked.
        Host.settle();
        assertEquals(0, apps.getPackages().length);
        assertTrue(pendingTypes().isEmpty());
    }

    @Test
    public void reauthenticateSsoAndResetContainerPassword() throws Exception {
        // The reset differs by Knox version; the re-authentication takes one path on both.
        for (boolean knox1 : new boolean[] {false, true}) {
            SamsungAgentApp app = Host.start(knox1);
            IKnoxAgentService knox = Host.withContainer();
            if (!knox1) {
                PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_sso_service_setup", true).commit();
                command(40, null);
            }
            command(41, null);
            knox.applyPendingPolicies();
            if (!knox1) {
                assertEquals(Integer.valueOf(0), Host.notes().get("knox_reauthenticate_sso"));
            }
            assertEquals(Integer.valueOf(1), Host.notes().get("reset_container_password"));
            assertTrue(pendingTypes().isEmpty());
        }
    }

    @Test
    public void knox2InstallInstallsInTheContainerAndReportsThePackage() throws Exception {
        Host.start();
        IKnoxAgentService knox = Host.withContainer();
        // An APK the device can read: the app's own resources package, built by aapt.
        String apk = new File("target/resources.ap_").getAbsolutePath();
        // Path, a filled middle field and the package name. The package is the app's own, as built
        // into the resources file.
        command(32, apk + "|503|com.telravio.agent.samsung");
        knox.applyPendingPolicies();
        assertTrue(EnterpriseKnoxManager.getInstance().getKnoxContainerManager(null, KnoxDevice.containers().keySet().iterator().next())
                .getApplicationPolicy().isApplicationInstalled("com.telravio.agent.samsung"));
        assertEquals(Integer.valueOf(1), Host.notes().get("knox_install_app"));
        assertEquals("com.telravio.agent.samsung", lastBroadcast("com.telravio.mdm.knox.install").getStringExtra("packageName"));
        assertTrue(pendingTypes().isEmpty());
    }

    @Test
    public void auditLogDumpIsFilteredWrittenAndCompletedThroughTheReceiver() throws Exception {
        SamsungAgentApp app = Host.start();
        // A pass before the container exists switches audit logging on, which the dump command
        // below needs.
        Host.put("auditlog", "policykey", 5501, "policyvalue", "true");
        Host.bindKnox().applyPendingPolicies();
        IKnoxAgentService knox = Host.withContainer();
        // Two bounds, 0 and Long.MAX_VALUE, then a regular expression. Only matching lines reach
        // the written file.
        long created = command(42, "0|" + Long.MAX_VALUE + "|container \\d+ created");
        knox.applyPendingPolicies();
        // The dump command stays in the table after the pass. The receiver deletes it when the
        // dump completes, which settle lets happen.
        assertEquals(Arrays.asList(42), pendingTypes());
        Host.settle();
        Intent done = lastBroadcast("com.telravio.mdm.knox.audit.log.result");
        String name = done.getStringExtra("filename");
        // The file name is formatted from the command's creation time, which command() returned.
        assertEquals("AuditLogs-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(created)), name);
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "TelravioAuditLog/" + name).toPath()),
                StandardCharsets.UTF_8);
        // Exactly one line: digits, then the matching event text with container id 100.
        assertTrue(log, log.matches("\\d+ container 100 created\n"));
        assertTrue(pendingTypes().isEmpty());
    }

    @Test
    public void aCommandWaitsUntilTheContainerStatusAllowsIt() throws Exception {
        SamsungAgentApp app = Host.start();
        IKnoxAgentService knox = Host.withContainer();
        knox.lock();
        // 95 (locked): app commands wait, unlock runs; SSO waits for its setup preference.
        command(31, "com.example.app");
        command(40, null);
        command(2, null);
        knox.applyPendingPolicies();
        // Status after the unlock: the unlock ran in the same pass while the stop and SSO commands
        // were left.
        assertEquals(Arrays.asList(31, 40), pendingTypes());
        assertEquals(91, knox.getContainerStatus());
        // 91: the stop command runs (failing, nothing installed); SSO still waits.
        knox.applyPendingPolicies();
        assertEquals(Arrays.asList(40), pendingTypes());
        assertEquals(Integer.valueOf(3), Host.notes().get("knox_stop_app"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_sso_service_setup", true).commit();
        knox.applyPendingPolicies();
        assertTrue(pendingTypes().isEmpty());
        // -1 (no container): only the audit log command is accepted (audit logging is off, so
        // its dump fails at once and it is deleted).
        KnoxDevice.containers().clear();
        command(1, null);
        command(42, null);
        knox.applyPendingPolicies();
        // Without a container the lock command stays, while the audit dump is accepted and
        // deleted.
        assertEquals(Arrays.asList(1), pendingTypes());
    }

    @Test
    public void auditLogDumpsQueue() throws Exception {
        SamsungAgentApp app = Host.start();
        IKnoxAgentService knox = Host.withContainer();
        Host.put("auditlog", "policykey", 5501, "policyvalue", "true");
        command(42, null);
        command(42, null);
        knox.applyPendingPolicies();
        // Both dumps are still queued after the pass. Each settle completes one of them.
        assertEquals(2, Host.rows("commands").size());
        Host.settle();
        assertEquals(1, Host.rows("commands").size());
        Host.settle();
        assertTrue(pendingTypes().isEmpty());
        // Two files, because the two commands were created in different seconds.
        assertEquals(2, new File(app.getFilesDir(), "TelravioAuditLog").list().length);
    }
}
