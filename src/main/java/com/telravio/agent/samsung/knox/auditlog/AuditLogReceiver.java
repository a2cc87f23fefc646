/*
 * Forwards every broadcast it receives, unfiltered, to the audit log controller's logComplete,
 * which checks the action itself and ignores any other.
 */
package com.telravio.agent.samsung.knox.auditlog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telravio.agent.samsung.utils.LogUtil;

public class AuditLogReceiver extends BroadcastReceiver{
    private static final String TAG = "AuditLogReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.debug(TAG,"received: " + intent);
        AuditLogCommandController.getInstance().logComplete(intent);
    }
}
