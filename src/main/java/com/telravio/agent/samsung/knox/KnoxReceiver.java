/*
 * Reacts to three Knox broadcasts: SSO setup success, SSO disconnect and migration success. Setup
 * success starts KnoxIntentService with the same action. Migration success clears the stored SSO
 * setup flag, resets the Knox version marker through AbstractKnoxManager, and then starts the
 * service to apply pending policies. Disconnect only clears the flag. Any other action is logged
 * and otherwise ignored.
 */
package com.telravio.agent.samsung.knox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.utils.LogUtil;

/**
 * BroadcastReceiver for Knox
 */
public class KnoxReceiver extends BroadcastReceiver {

    private static final String TAG = "KnoxReceiver";
    /**
     * Success intent for migration
     */
    private static final String MIGRATION_SUCCESS = "com.sec.knox.migrationagent.MIGRATION_SUCCESS";
    /**
     * Indicate that SSO is successfully setup
     */
    private static final String INTENT_SSO_SERVICE_SETUP_SUCCESS = "sso.enterprise.container.setup.success";
    /**
     * Indicate that SSO is disconnected
     */
    private static final String INTENT_SSO_SERVICE_DISCONNECTED = "sso.enterprise.container.disconnected";
    /**
     * Intent extra that holds the container ID; it is read as an int.
     */
    private static final String INTENT_CONTAINER_ID = "containerid";
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	LogUtil.info(TAG, "onReceive");
    	if(intent != null) {
    		LogUtil.info(TAG, "action:" + intent.getAction());
    	}
    	
    	String action = intent.getAction();
    	if(action.equals(INTENT_SSO_SERVICE_SETUP_SUCCESS)) {
        	// The value is -1 when the extra is missing. The ID is only logged and is not added to
        	// the service intent.
        	int containerID = intent.getIntExtra(INTENT_CONTAINER_ID, -1);
        	LogUtil.debug(TAG, "container ID:" + containerID);
        	Intent serviceIntent = new Intent(context, KnoxIntentService.class);
    		// The service gets the same action string, which lets it tell this case apart from the
    		// apply-pending-policies request.
    		serviceIntent.setAction(INTENT_SSO_SERVICE_SETUP_SUCCESS);
    		context.startService(serviceIntent);
        } 
        else if(action.equals(MIGRATION_SUCCESS)) {
            LogUtil.info(TAG, "action:" + action + " is received, applying pending policies");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("pref_sso_service_setup", false);
            // commit() writes synchronously, so the cleared flag is stored before the marker reset
            // and the service start that follow.
            edit.commit();
            
            // reset SSO setup state and Knox version marker before applying pending policies
            AbstractKnoxManager.markForKnoxVersionOne(false);

            // Apply pending policies
            Intent serviceIntent = new Intent(context, KnoxIntentService.class);
            // This action asks KnoxIntentService to apply pending policies, and it is sent only
            // after the flag and the marker have been reset above.
            serviceIntent.setAction("com.telravio.directcontrol.actions.ACTION_APPLY_PENDING_POLICIES");
            context.startService(serviceIntent);
        }
        else if(action.equals(INTENT_SSO_SERVICE_DISCONNECTED)) {
            LogUtil.info(TAG, "SSO service disconnected.");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("pref_sso_service_setup", false);
            // Disconnect only clears the setup flag and starts no service, so a later
            // setup-success broadcast is needed to go through the service again.
            edit.commit();
        }
    }
}
