/*
 * Handles Knox 2 container intents, choosing work by the intent action. When the container is set
 * up, a PB release only applies pending policies. Other builds record whether the SSO package is
 * in the container; if it is absent, they install it from the system image, mark it installed,
 * apply pending policies and push session data through Knox2MCMLocalAuthGenerator. When the SSO
 * service reports its own setup, the handler stores a setup flag and applies pending policies.
 * Action and preference-key strings come from KnoxIntentService, so both handlers share one set of
 * names.
 */
package com.telravio.agent.samsung.knox;

import android.app.enterprise.ApplicationPolicy;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.agent.Knox2Manager;
import com.telravio.agent.samsung.utils.KnoxAppUtils;
import com.telravio.agent.samsung.utils.KnoxSharedPreferenceUtil;
import com.telravio.agent.samsung.utils.LogUtil;
import com.telravio.android.AbstractIntentService;
import com.telravio.android.SDKReleaseManager;
import com.sec.enterprise.knox.container.KnoxContainerManager;

public class Knox2IntentService extends AbstractIntentService {
    private static final String TAG = "Knox2IntentService";
    
    public Knox2IntentService() {
        super("Knox2IntentService");
    }
    
    public Knox2IntentService(String name) {
        super(name);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {     
        // The base class sees the intent first. The action read next must not be null, because
        // equals is called on it.
        super.onHandleIntent(intent);
        String action = intent.getAction();
        if (action.equals(KnoxIntentService.ACTION_CONTAINER_SETUP_SUCCESS)) {
            LogUtil.info(TAG, "Container setup success received");
            if (SDKReleaseManager.isSamsungPBRelease(SamsungAgent.getApp())) {
                // We don't need to install SSO service for PB build
                AbstractKnoxManager.getKnoxInstance().applyPendingPolicies();
            } else {
                // True only when the SSO package is absent from the container. The next line
                // stores the inverse, so an already-installed package is recorded as installed and
                // this branch does nothing more.
                boolean needInstallSSOApp = KnoxAppUtils.isAppInstalledInContainer("com.telravio.sso.samsung") ? false : true;           
                KnoxSharedPreferenceUtil.setBoolean(KnoxIntentService.PREF_SSO_SERVICE_INSTALLED, !needInstallSSOApp);
                if (needInstallSSOApp) {
                    LogUtil.info(TAG, "First time, start to install SSO Service.");
                    // Without the agent application nothing is installed and the installed flag
                    // stays false.
                    if (SamsungAgent.getInstance().getApplication() != null) {
                        Knox2Manager knoxAgent = (Knox2Manager)AbstractKnoxManager.getKnoxInstance();
                        KnoxContainerManager kcm = knoxAgent.getKnoxContainerManager(this.getApplication());
                        ApplicationPolicy policy = kcm.getApplicationPolicy();
                           boolean result = false;
                           try
                           {
                               result = policy.installApplication("/system/preloadedsso/ssoservice.apk_", false);  
                                LogUtil.info(TAG, "Install SSO Service result = " + result);
                                // A false return or an exception leaves the installed flag false
                                // and skips both the pending policies and the data push.
                                if (result) {
                                    // The flag is set before pushMCMData because that path goes
                                    // through Knox2SSOUtils.prepareSSOService, which gives up when
                                    // the installed flag under this key reads false.
                                    KnoxSharedPreferenceUtil.setBoolean(KnoxIntentService.PREF_SSO_SERVICE_INSTALLED, true);
                                    AbstractKnoxManager.getKnoxInstance().applyPendingPolicies();
                                    LogUtil.info(TAG, "Push ZSO data");
                                    Knox2MCMLocalAuthGenerator.getInstance().pushMCMData(this);
                                }
                           }
                           catch(Exception e)
                           {
                               LogUtil.warning(TAG, e);
                           }
                        LogUtil.debug(TAG, "Call install SSO Service: " + result);
                    }
                }
            }
        } else if (action.equals(KnoxIntentService.ACTION_SSO_SERVICE_SETUP_SUCCESS)) {
            LogUtil.info(TAG, "SSO service setup success received, apply pending policies.");
            SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = appPrefs.edit();
            editor.putBoolean(KnoxIntentService.PREF_SSO_SERVICE_SETUP, true);
            editor.commit();    
            
            if (SamsungAgent.getInstance().getApplication() != null) {
                AbstractKnoxManager.getKnoxInstance().applyPendingPolicies();
            }
            LogUtil.info(TAG, "Pending policies applied.");
        }
    }
}
