package com.telravio.agent.samsung;

import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telravio.agent.samsung.aidl.IKnoxAgentService;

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
    public void start() throws Exception {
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

        IKnoxAgentService knox = Host.bindKnox();
        System.out.println("getSdkVersion: " + knox.getSdkVersion());
        System.out.println("createContainer: " + knox.createContainer());
        System.out.println("getContainerStatus: " + knox.getContainerStatus());
        System.out.println("applyPendingPolicies: " + knox.applyPendingPolicies());
        System.out.println("SAFE bind: " + Host.bind("com.telravio.agent.samsung.action.BIND_SAFE_SERVICE").getInterfaceDescriptor());
    }
}
