/*
 * Runs the agent once as a host would and prints each answer instead of asserting it. Host.start
 * gives a fresh KNOX2 device. An ordered device-admin broadcast then reads back the disable
 * warning, and the provider is filled with a passcode policy and a command. The Knox binder is
 * then driven through container creation and applying pending policies. It ends by printing the
 * provider's state and the descriptor of the binder returned for the SAFE action.
 */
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
        // The intent is addressed to DAReceiver by component, and the final receiver reads the
        // warning text that the app put into the result extras.
        app.sendOrderedBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED)
                .setComponent(new ComponentName(app, DAReceiver.class)), null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        System.out.println("device admin disable request: "
                                + getResultExtras(true).getCharSequence(DeviceAdminReceiver.EXTRA_DISABLE_WARNING));
                    }
                }, null, 0, null, null);
        // Ordered broadcasts are delivered on the main looper, so nothing is printed until it is
        // idled here.
        shadowOf(Looper.getMainLooper()).idle();

        // The management app's policies: a passcode policy, marked changed, and a lock command.
        Host.flags(0);
        Host.changed("passcode");
        Host.put("passcodes", "policykey", 5004, "policyvalue", "5");
        Host.put("passcodes", "policykey", 5013, "policyvalue", "8");
        Host.put("commands", "type", 1, "command_parameter", "", "time_created", 1L);

        IKnoxAgentService knox = Host.bindKnox();
        System.out.println("getSdkVersion: " + knox.getSdkVersion());
        System.out.println("createContainer: " + knox.createContainer());
        System.out.println("getContainerStatus: " + knox.getContainerStatus());
        // Run after the container exists, so the marked passcode policy and the queued command
        // have a container to act on; the two lines that follow show what applying them did to the
        // provider.
        System.out.println("applyPendingPolicies: " + knox.applyPendingPolicies());
        System.out.println("passcode policy changed: " + Host.rows("policies/status").get(0).getAsString("passcode_policy_changed"));
        System.out.println("pending commands: " + Host.rows("commands").size());
        System.out.println("getContainerStatus: " + knox.getContainerStatus());
        System.out.println("SAFE bind: " + Host.bind("com.telravio.agent.samsung.action.BIND_SAFE_SERVICE").getInterfaceDescriptor());
    }
}
