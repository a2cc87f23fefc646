/*
 * Relays device administrator lifecycle events to the rest of the app. Enabling and disabling each
 * send a broadcast with a package-specific action. A disable request returns a warning text for
 * the system to show. The password callbacks only log.
 */
package com.telravio.agent.samsung;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.telravio.agent.samsung.utils.LogUtil;

public class DAReceiver extends DeviceAdminReceiver {
    private static final String ACTION_DA_ACTIVATED = "com.telravio.agent.samsung.DA_ACTIVATED";
    private static final String ACTION_DA_DEACTIVATED = "com.telravio.agent.samsung.DA_DEACTIVATED";
    private static final String TAG = "DAReceiver";

    @Override
    public void onEnabled(Context context, Intent intent) {
        LogUtil.info(TAG, "onEnabled-begin");

        // The intent carries only an action string, with no extras or target package, so any
        // receiver registered for that action gets it.
        Intent intentActiv = new Intent(ACTION_DA_ACTIVATED);
        context.sendBroadcast(intentActiv);

        LogUtil.info(TAG, "onEnabled-end");
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        LogUtil.info(TAG, "onDisableRequested-begin");

        Resources res = context.getResources();

        // The string resource is formatted with "error" as its single argument, and the returned
        // text is what the system shows the user before deactivation.
        String alertString = res.getString(R.string.unmanagement_warning, "error");

        LogUtil.info(TAG, "onDisableRequested-end");
        return alertString;
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        LogUtil.info(TAG, "onDisabled-begin");
        Intent intentDeactiv = new Intent(ACTION_DA_DEACTIVATED);
        context.sendBroadcast(intentDeactiv);

        LogUtil.info(TAG, "onDisabled-end");
    }

    void showToast(Context context, String msg) {
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        LogUtil.info(TAG, "onPasswordChanged");
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        LogUtil.info(TAG, "onPasswordFailed");
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
        LogUtil.info(TAG, "onPasswordSucceeded");
    }

    @Override
    public void onPasswordExpiring(Context context, Intent intent) {
        LogUtil.info(TAG, "onPasswordExpiring");
    }
}
