/*
 * Receives three kiosk mode result broadcasts, renames each one to this app's matching action
 * constant, and starts a service in this package with the original extras so that the service can
 * act on the outcome. Any other action, or a null one, is logged and dropped without starting
 * anything.
 */
package com.telravio.agent.samsung.kiosk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telravio.agent.samsung.utils.LogUtil;

public class DeviceKioskModeReceiver extends BroadcastReceiver {
	private static final String TAG = "DeviceKioskModeReceiver";
	
	public static final String ACTION_KIOSK_MODE_ENABLE_RESULT = "com.telravio.directcontrol.action.KIOSK.MODE.ENABLE.RESULT";
	public static final String ACTION_KIOSK_MODE_DISABLE_RESULT = "com.telravio.directcontrol.action.KIOSK.MODE.DISBALE.RESULT";
	public static final String ACTION_KIOSK_UNEXPECTED_BEHAVIOR = "com.telravio.directcontrol.action.KIOSK.UNEXPECTED.BEHAVIOR";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// getAction() returns null for an intent sent without an action; returning here stops the
		// equals() calls below from throwing.
		if (action == null) {
			LogUtil.warning(TAG, " DeviceKioskModeReceiver action received is null");
			return;
		}
		LogUtil.info(TAG," DeviceKioskModeReceiver onreceive called action ="+action);
		if (action.equals("edm.intent.action.enable.kiosk.mode.result")) {
			action = ACTION_KIOSK_MODE_ENABLE_RESULT;
		} else if (action.equals("edm.intent.action.disable.kiosk.mode.result")) {
			action = ACTION_KIOSK_MODE_DISABLE_RESULT;
		} else if (action.equals("edm.intent.action.unexpected.kiosk.behavior")) {
			action = ACTION_KIOSK_UNEXPECTED_BEHAVIOR;
		} else {
			LogUtil.warning(TAG, " DeviceKioskModeReceiver ignoring unsupported action =" + action);
			return;
		}
		
		// Forward the result, with its extras, to the service handling the mapped action
		Bundle receivedExtras = intent.getExtras();
		Intent localIntent = new Intent(action);
		// Setting the package makes the service intent explicit, so only a component declared in
		// this app can handle the renamed action.
		localIntent.setPackage(context.getPackageName());
		if (receivedExtras != null) {
			localIntent.putExtras(receivedExtras);
		}
		context.startService(localIntent);
	}
}
