package com.telravio.agent.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telravio.agent.samsung.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAndDeviceAdminTest {
    private SamsungAgentApp app;
    private ComponentName admin;

    @Before
    public void setUp() {
        app = Host.start();
        admin = new ComponentName(app, DAReceiver.class);
    }

    /** Lets what the device and the app still run finish before the test's environment goes. */
    @After
    public void settle() {
        Host.settle();
    }

    private List<String> broadcastActions() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    @Test
    public void appStartsFromTheManifestAndLogsToItsFilesDir() {
        assertSame(app, SamsungAgent.getApp());
        LogUtil.info("test", "hello");
        assertTrue(new File(app.getFilesDir(), LogUtil.LOG_FILE_NAME).length() > 0);
    }

    @Test
    public void deviceAdminEnableAndDisableAreRelayed() {
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(broadcastActions().contains("com.telravio.agent.samsung.DA_ACTIVATED"));
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(broadcastActions().contains("com.telravio.agent.samsung.DA_DEACTIVATED"));
    }

    @Test
    public void disableRequestAnswersTheWarningWithError() {
        final CharSequence[] warning = new CharSequence[1];
        app.sendOrderedBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED).setComponent(admin),
                null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        warning[0] = getResultExtras(true).getCharSequence(DeviceAdminReceiver.EXTRA_DISABLE_WARNING);
                    }
                }, null, 0, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Removing the device administrator stops the management of this device (error).",
                warning[0].toString());
    }

    @Test
    public void agentReceiverRemovesTheDeviceAdmin() {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin);
        app.sendBroadcast(new Intent("com.telravio.agent.samsung.ACTION_DEACTIVATE_DA").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dpm.isAdminActive(admin));
    }
}
