package com.telravio.agent.samsung;

import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric builds the app from the manifest (SamsungAgentApp.onCreate runs), the
 * host's part is done here, and what the app answers is printed. Run it with the README's start
 * command.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentStart {

    @Test
    public void start() {
        SamsungAgentApp app = Host.start();
        System.out.println("started: " + SamsungAgent.getApp().getClass().getName() + " in " + app.getPackageName());
        app.sendOrderedBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED)
                .setComponent(new ComponentName(app, DAReceiver.class)), null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        System.out.println("device admin disable request: "
                                + getResultExtras(true).getCharSequence(DeviceAdminReceiver.EXTRA_DISABLE_WARNING));
                    }
                }, null, 0, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
