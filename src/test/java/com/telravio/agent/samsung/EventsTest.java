/*
 * Tests the app's broadcast receivers and intent services by sending intents as the host would.
 * send delivers broadcasts and runs the main looper. start creates an intent service, whose worker
 * thread handles the intent later, so results are polled with await. The tests check started
 * services, preferences, provider rows, data pushed into the device's SSO policy, and the log
 * file.
 */
package com.telravio.agent.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.telravio.agent.samsung.knox.Knox2IntentService;
import com.telravio.agent.samsung.knox.KnoxIntentService;
import com.telravio.agent.samsung.utils.LogUtil;
import com.telravio.android.SDKReleaseManager;
import com.sec.enterprise.knox.EnterpriseSSOPolicy;
import com.sec.enterprise.knox.KnoxDevice;
import com.sec.enterprise.knox.container.KnoxContainerManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.mcm.MCMAuthService;

/** The receivers and intent services, as the host delivers their intents. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /** Lets what the device and the app still run finish before the test's environment goes. */
    @After
    public void settle() {
        Host.settle();
    }
    /**
     * The SSO setup-success action and the two preference keys in which the app records SSO
     * installation and setup.
     */
    private static final String SSO_SETUP_SUCCESS = "sso.enterprise.container.setup.success";
    private static final String SSO_INSTALLED = "pref_sso_service_installed";
    private static final String SSO_SETUP = "pref_sso_service_setup";

    /**
     * Set by each test from Host.start before prefs() or send are used.
     */
    private SamsungAgentApp app;

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private void send(Intent intent) {
        // setPackage limits delivery to the app's own receivers, and idling the main looper runs
        // them before send returns.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the service as the host does; its worker thread handles the intent. */
    private void start(Class<? extends Service> service, String action) {
        // create() then startCommand with start id 1 queues the intent for IntentService's worker
        // thread, so its effects appear only after this returns.
        Robolectric.buildService(service, new Intent(action)).create().startCommand(0, 1);
    }

    /** Waits, running the main looper meanwhile, until the condition holds. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Checks at most 1000 times, 10 ms apart, so it gives up after roughly ten seconds. It
        // returns the last check so the caller's assertTrue fails on timeout.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    private static void putLockCommand() {
        // A queued command row. Tests wait for the commands table to empty as the sign that
        // pending policies were applied.
        Host.put("commands", "type", 1, "command_parameter", "", "time_created", 1L);
    }

    @Test
    public void knoxReceiverStartsSsoSetupMigrationAndDisconnect() {
        app = Host.start();
        send(new Intent(SSO_SETUP_SUCCESS).putExtra("containerid", 100));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KnoxIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals(SSO_SETUP_SUCCESS, started.getAction());

        // Both flags are stored as true first, and the asserts read them with default true, so
        // only a false written by the receiver passes, not a removed key.
        prefs().edit().putBoolean(SSO_SETUP, true).putBoolean("IS_PREVIOUS_KNOX_VERSION_ONE", true).commit();
        send(new Intent("com.sec.knox.migrationagent.MIGRATION_SUCCESS"));
        assertFalse(prefs().getBoolean(SSO_SETUP, true));
        assertFalse(prefs().getBoolean("IS_PREVIOUS_KNOX_VERSION_ONE", true));
        started = shadowOf(app).getNextStartedService();
        assertEquals(KnoxIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals(KnoxIntentService.ACTION_APPLY_PENDING_POLICIES, started.getAction());

        prefs().edit().putBoolean(SSO_SETUP, true).commit();
        send(new Intent("sso.enterprise.container.disconnected"));
        assertFalse(prefs().getBoolean(SSO_SETUP, true));
        // The disconnect clears the setup flag but starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void knox1ContainerSetupInstallsTheSsoServiceInTheContainer() throws Exception {
        app = Host.start(true);
        Host.withContainer();
        // Only one container exists, so its id is the single key of the device's container map.
        int container = KnoxDevice.containers().keySet().iterator().next();
        start(KnoxIntentService.class, KnoxIntentService.ACTION_CONTAINER_SETUP_SUCCESS);
        assertTrue(await(() -> prefs().getBoolean(SSO_INSTALLED, false)));
        // Reads the package list of the KNOX1 container's application policy, where the SSO
        // service must now appear.
        assertTrue(Arrays.asList(KnoxDevice.policy(container, com.sec.enterprise.knox.ContainerApplicationPolicy.class, null)
                .getPackages()).contains("ssoservice"));
    }

    @Test
    public void ssoSetupAndTheApplyActionApplyPendingPolicies() throws Exception {
        app = Host.start();
        Host.withContainer();
        putLockCommand();
        start(KnoxIntentService.class, SSO_SETUP_SUCCESS);
        // SSO setup applies the queued lock command: the table empties and the status becomes 95.
        // Applying the type 2 command directly then brings it back to 91.
        assertTrue(await(() -> Host.rows("commands").isEmpty()));
        assertTrue(prefs().getBoolean(SSO_SETUP, false));
        assertEquals(95, Host.bindKnox().getContainerStatus());

        Host.put("commands", "type", 2, "command_parameter", "", "time_created", 2L);
        start(KnoxIntentService.class, KnoxIntentService.ACTION_APPLY_PENDING_POLICIES);
        assertTrue(await(() -> Host.rows("commands").isEmpty()));
        assertEquals(91, Host.bindKnox().getContainerStatus());
    }

    @Test
    public void knox2ContainerSetupInstallsSsoAppliesPoliciesAndPushesMcmData() throws Exception {
        app = Host.start();
        Host.withContainer();
        putLockCommand();
        // The component the app binds for MCM data. Registering a service object for it makes
        // bindService answer with that object.
        ComponentName mcmService = new ComponentName(app, "com.telravio.directcontrol.knox.MCMAuthService");
        shadowOf(app).setComponentNameAndServiceForBindService(mcmService,
                new MCMAuthService("https://mcm.example.com", true, 77L, "alice", new byte[] {1, 2, 3}, "device-9"));
        start(Knox2IntentService.class, KnoxIntentService.ACTION_CONTAINER_SETUP_SUCCESS);

        int container = KnoxDevice.containers().keySet().iterator().next();
        EnterpriseSSOPolicy sso = KnoxDevice.policy(container, EnterpriseSSOPolicy.class, EnterpriseSSOPolicy::new);
        // Reads the private map in which the device's EnterpriseSSOPolicy keeps pushed data, keyed
        // by name.
        Field field = EnterpriseSSOPolicy.class.getDeclaredField("data");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, Bundle> pushed = (Map<String, Bundle>) field.get(sso);
        assertTrue(await(() -> pushed.containsKey("telravio")));
        Bundle data = pushed.get("telravio");
        assertEquals("https://mcm.example.com", data.getString("url"));
        assertTrue(data.getBoolean("trustCerts"));
        Bundle mcm = data.getBundle("_mcm_");
        assertEquals(77L, mcm.getLong("sessionId"));
        assertEquals("alice", mcm.getString("userName"));
        assertEquals("device-9", mcm.getString("deviceId"));
        // The certificate bytes are pushed Base64-encoded with Base64.DEFAULT, so the expected
        // value is encoded the same way.
        assertEquals(Base64.encodeToString(new byte[] {1, 2, 3}, Base64.DEFAULT), mcm.getString("userCert"));
        assertTrue(prefs().getBoolean(SSO_INSTALLED, false));
        assertTrue(Host.rows("commands").isEmpty());
        assertTrue(new KnoxContainerManager(container).getApplicationPolicy().isApplicationInstalled("ssoservice"));

        // a later container gets what a new connection to the service reads
        Host.bindKnox().removeContainer();
        Host.withContainer();
        shadowOf(app).setComponentNameAndServiceForBindService(mcmService,
                new MCMAuthService("https://mcm.example.com", true, 78L, "bob", new byte[] {4}, "device-9"));
        start(Knox2IntentService.class, KnoxIntentService.ACTION_CONTAINER_SETUP_SUCCESS);
        @SuppressWarnings("unchecked")
        Map<String, Bundle> again = (Map<String, Bundle>) field.get(KnoxDevice.policy(
                KnoxDevice.containers().keySet().iterator().next(), EnterpriseSSOPolicy.class, EnterpriseSSOPolicy::new));
        assertTrue(await(() -> again.containsKey("telravio")));
        assertEquals("bob", again.get("telravio").getBundle("_mcm_").getString("userName"));
    }

    @Test
    public void knox2ContainerSetupOnAPbReleaseOnlyAppliesPendingPolicies() throws Exception {
        app = Host.start();
        Host.withContainer();
        putLockCommand();
        // Points SDKReleaseManager's static package name at the PB release. Host's reset does not
        // clear this String field, so the finally block must set it back to null.
        Field name = SDKReleaseManager.class.getDeclaredField("sPackageName");
        name.setAccessible(true);
        name.set(null, SDKReleaseManager.PACKAGE_NAME_SAMSUNG_PB);
        try {
            start(Knox2IntentService.class, KnoxIntentService.ACTION_CONTAINER_SETUP_SUCCESS);
            assertTrue(await(() -> Host.rows("commands").isEmpty()));
            assertEquals(95, Host.bindKnox().getContainerStatus());
            // On this release the lock command is still applied, but the SSO service is not
            // installed.
            assertFalse(prefs().getBoolean(SSO_INSTALLED, false));
        } finally {
            name.set(null, null);
        }
    }

    @Test
    public void exchangeCreationResultIsLogged() throws Exception {
        app = Host.start();
        send(new Intent("edm.intent.action.EXCHANGE_ACCOUNT_ADD_RESULT").putExtra("result", 0)
                .putExtra("account_id", 7L).putExtra("email_id", "a@example.com").putExtra("server_host", "mail.example.com"));
        // Reads LogUtil's log file from the app's files directory, where the receiver's lines
        // about the result must appear.
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), LogUtil.LOG_FILE_NAME).toPath()));
        assertTrue(log.contains("account id=7"));
        assertTrue(log.contains("email address=a@example.com, incoming address=mail.example.com"));
    }

    @Test
    public void kioskResultsAreStartedUnderTheAppsActions() {
        app = Host.start();
        // Each device kiosk action is paired with the app action it must be restarted under. The
        // receiver must keep the app's package and copy the "code" extra.
        String[][] mapping = {
            {"edm.intent.action.enable.kiosk.mode.result", "com.telravio.directcontrol.action.KIOSK.MODE.ENABLE.RESULT"},
            {"edm.intent.action.disable.kiosk.mode.result", "com.telravio.directcontrol.action.KIOSK.MODE.DISBALE.RESULT"},
            {"edm.intent.action.unexpected.kiosk.behavior", "com.telravio.directcontrol.action.KIOSK.UNEXPECTED.BEHAVIOR"},
        };
        for (String[] pair : mapping) {
            send(new Intent(pair[0]).putExtra("code", 3));
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(pair[1], started.getAction());
            assertEquals(app.getPackageName(), started.getPackage());
            assertEquals(3, started.getIntExtra("code", 0));
        }
        // Calls the receiver directly with an unrelated action, which must start nothing.
        new com.telravio.agent.samsung.kiosk.DeviceKioskModeReceiver().onReceive(app, new Intent("other"));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
