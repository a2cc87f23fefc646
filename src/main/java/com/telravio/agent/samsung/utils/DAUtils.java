/*
 * Resolves which device-admin component belongs to this app by scanning the active admins reported
 * by DevicePolicyManager for one whose package matches the context's package.
 */
package com.telravio.agent.samsung.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.telravio.agent.samsung.DAReceiver;

import java.util.List;

public final class DAUtils {

	private DAUtils() {

	}

	private static final String TAG = "DAUtils";

	public static ComponentName getActiveDA(Context context) {
		Log.d(TAG, "getActiveDA-begin");
		final DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		List<ComponentName> activeAdmins = dpm.getActiveAdmins();
		// A null admin list goes straight to the fallback below.
		if (activeAdmins != null) {
			for (ComponentName activeAdmin : activeAdmins) {
				String packageName = activeAdmin.getPackageName();
				// The first matching admin in list order wins, and the returned ComponentName is
				// rebuilt from the context and that admin's class name.
				if (packageName.equals(context.getPackageName())) {
					Log.d(TAG, "find an activated admin with same package " + activeAdmin.getClassName());
					return new ComponentName(context, activeAdmin.getClassName());
				}
			}
		}
		// If can't find an activated admin, just return the default admin.
		Log.d(TAG, "Can't find an activated admin with current package");
		return new ComponentName(context, DAReceiver.class);
	}
}
