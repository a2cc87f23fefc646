/*
 * Listens for broadcasts and, on the deactivate action, asks the device policy service to drop
 * DAReceiver as an active device admin, logging every action received.
 */
package com.telravio.agent.samsung;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AgentReceiver extends BroadcastReceiver {
    private static final String TAG = "AgentReceiver";
	private static final String ACTION_DEACTIVIATE_DA = "com.telravio.agent.samsung.ACTION_DEACTIVATE_DA";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "Receive broadcast: " + intent.getAction());
		// Every other action is only logged, and a null action never matches.
		if (ACTION_DEACTIVIATE_DA.equals(intent.getAction())) {
			ComponentName cn = new ComponentName(context, DAReceiver.class);
			DevicePolicyManager dpm = (DevicePolicyManager)context.getSystemService(
					  Context.DEVICE_POLICY_SERVICE);
			// The SecurityException is caught and logged so a refused removal does not crash the
			// receiver.
			try {
				dpm.removeActiveAdmin(cn);
			} catch (SecurityException e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}
}
