/*
 * Test harness standing in for the host and the management app. start gives each test a fresh
 * device: it settles leftover work, clears static state by reflection, registers the enterprise
 * policy service and the provider under AUTHORITY. The bind helpers build a new SAFEAgentService
 * for each call. put, rows, flags, changed and flag read and write the provider through the app's
 * ContentResolver. settle must run before state is inspected or reset, because the device and the
 * app finish some work on later callbacks and worker loopers.
 */
package com.telravio.agent.samsung;

import static org.robolectric.Shadows.shadowOf;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.sec.enterprise.knox.KnoxDevice;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;

import com.telravio.agent.samsung.aidl.IKnoxAgentService;

import standin.mdm.KnoxProvider;

/**
 * The host's part of a run: a fresh device (the SDK stand-in's and the agent's singletons
 * cleared) and the management app's provider stand-in registered.
 */
public final class Host {
    public static final String AUTHORITY = "com.telravio.mdm.samsung.providers.knox_provider";

    private Host() {
    }

    /** A KNOX2 device. */
    public static SamsungAgentApp start() {
        return start(false);
    }

    /** A KNOX1 device when knox1 is set, else a KNOX2 device (the stand-in's setting). */
    public static SamsungAgentApp start(boolean knox1) {
        // The property is set before the statics are cleared, so classes initialized afterwards
        // see the chosen version.
        if (knox1) {
            System.setProperty("knox.sdk.version", "KNOX_ENTERPRISE_SDK_VERSION_1_2_0");
        } else {
            System.clearProperty("knox.sdk.version");
        }
        SamsungAgentApp app = (SamsungAgentApp) RuntimeEnvironment.getApplication();
        // Settling first lets the previous test's late work finish before its singletons are
        // cleared; otherwise that work could recreate them after the reset.
        settle();
        resetStatics();
        ShadowContextImpl context = Shadow.extract(app.getBaseContext());
        context.setSystemService("enterprise_policy", new EnterpriseDeviceManager(app));
        Robolectric.setupContentProvider(KnoxProvider.class, AUTHORITY);
        return app;
    }

    /** Binds SAFEAgentService as the host does for the intent's action. */
    public static android.os.IBinder bind(String action) {
        Intent intent = new Intent(action);
        // Each call builds and creates a new service, and the intent's action decides which binder
        // onBind returns.
        return Robolectric.buildService(SAFEAgentService.class, intent).create().get().onBind(intent);
    }

    public static IKnoxAgentService bindKnox() {
        return IKnoxAgentService.Stub.asInterface(bind("com.telravio.agent.samsung.action.BIND_KNOX_SERVICE"));
    }

    /** Binds the Knox binder and creates the container, waiting until the device has reported it. */
    public static IKnoxAgentService withContainer() throws Exception {
        IKnoxAgentService knox = bindKnox();
        knox.createContainer();
        // The device reports the new container later, so the binder is only returned after
        // settling.
        settle();
        return knox;
    }

    /**
     * Waits until what the device reports later has run and the app's worker threads are idle,
     * then runs the main looper: nothing of a test is left running when the next one starts.
     */
    public static void settle() {
        CountDownLatch reported = new CountDownLatch(1);
        // Hands a countdown to KnoxDevice.later and waits up to five seconds for it. On timeout
        // the wait just ends and settling continues; an interrupt is kept as the thread's flag.
        KnoxDevice.later(reported::countDown);
        try {
            reported.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Idles every live looper except the main one first, because their work may post to the
        // main looper, which is idled last.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Uri uri(String path) {
        return Uri.parse("content://" + AUTHORITY + "/" + path);
    }

    public static void put(String path, Object... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            // Integer and Long values keep their type and everything else is stored as a string.
            // For example, put("commands", "type", 1, "time_created", 5L) stores an int and a
            // long. Keys and values must alternate, since an odd count fails on the missing value.
            if (v instanceof Integer) {
                values.put((String) keysAndValues[i], (Integer) v);
            } else if (v instanceof Long) {
                values.put((String) keysAndValues[i], (Long) v);
            } else {
                values.put((String) keysAndValues[i], v == null ? null : v.toString());
            }
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri(path), values);
    }

    public static List<ContentValues> rows(String path) {
        List<ContentValues> rows = new ArrayList<>();
        // Queries the path with no selection and copies every column as a string, which is why
        // tests compare values such as "2". The cursor is closed by try-with-resources.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri(path), null, null, null, null)) {
            while (c.moveToNext()) {
                ContentValues row = new ContentValues();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.put(c.getColumnName(i), c.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** The policies of the provider's status row, each with its "changed" flag. */
    static final String[] FLAGS = {"passcode", "sso", "vpn", "genericvpn", "perappvpn", "perdeviceappvpn",
        "perappvpn2", "perdeviceappvpn2", "browser", "emailaccount", "emailpermission", "application",
        "restriction", "firewall", "device_account", "premium_vpn", "auditlog", "googleplay", "timakeystore",
        "advancedrestrictions", "exchange", "multi_factor_authentication", "knox_billing"};

    /** The status row of the "changed" flags, each one set to the value. */
    public static void flags(int value) {
        // With 23 names the array holds 46 entries, e.g. "passcode_policy_changed" followed by the
        // value, inserted as one status row.
        Object[] kv = new Object[FLAGS.length * 2];
        for (int i = 0; i < FLAGS.length; i++) {
            kv[2 * i] = FLAGS[i] + "_policy_changed";
            kv[2 * i + 1] = value;
        }
        Host.put("policies/status", kv);
    }

    /** Marks one policy changed, as the management app does when it stores a new one. */
    public static void changed(String name) {
        ContentValues cv = new ContentValues();
        cv.put(name + "_policy_changed", 1);
        // Updates only the one column, with no selection, so flags() must have created the status
        // row first.
        RuntimeEnvironment.getApplication().getContentResolver().update(Host.uri("policies/status"), cv, null, null);
    }

    public static String flag(String name) {
        // Reads the first status row, so it throws when no row exists.
        return Host.rows("policies/status").get(0).getAsString(name + "_policy_changed");
    }

    /** The last status broadcast for each notification id. */
    public static Map<String, Integer> notes() {
        Map<String, Integer> notes = new HashMap<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.telravio.directcontrol.ACTION_MDM_NOTIFICATION_UPDATE".equals(i.getAction())) {
                // Broadcasts are read in send order, so a later status for the same id replaces an
                // earlier one.
                notes.put(i.getStringExtra("extra_id"), i.getIntExtra("extra_status", -1));
            }
        }
        return notes;
    }

    /**
     * Clears the static state that outlives a test in Robolectric's class loader: every static
     * field of the SDK stand-in and the agent's singleton instances.
     */
    private static void resetStatics() {
        // Walks the compiled classes, turning each file path into a class name, e.g.
        // "android/app/X.class" into "android.app.X".
        Path classes = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = classes.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                boolean sdk = name.startsWith("android.") || name.startsWith("com.sec.");
                // Skips classes that are neither SDK nor app classes, and SamsungAgent, whose
                // static app must survive.
                if (!sdk && !name.startsWith("com.telravio.") || name.equals(SamsungAgent.class.getName())) {
                    continue;
                }
                // Loading with initialize set to true runs static initializers, so the fields are
                // cleared after those have run.
                Class<?> type = Class.forName(name, true, Host.class.getClassLoader());
                for (Field f : type.getDeclaredFields()) {
                    int m = f.getModifiers();
                    // SDK classes lose every static, non-final, non-primitive field. App classes
                    // lose only fields whose type can hold the class itself, such as a singleton
                    // instance field.
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
                            && (sdk || f.getType().isAssignableFrom(type))) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
