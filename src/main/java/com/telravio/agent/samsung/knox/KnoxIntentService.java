/*
 * Handles container intents for the older Enterprise container API and defines the action and
 * preference-key strings that Knox2IntentService and Knox2SSOUtils also use. On container setup it
 * records whether the SSO package is in the container. If the package is present it triggers SSO
 * setup; otherwise it installs the package from the system image and triggers setup from the
 * install callback. An SSO setup success stores a setup flag and applies pending policies, and an
 * explicit apply action also applies them. Every policy step runs only when the agent application
 * is available.
 */
package com.telravio.agent.samsung.knox;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.sso.KnoxSSOPolicyManager;
import com.telravio.agent.samsung.utils.KnoxAppUtils;
import com.telravio.agent.samsung.utils.KnoxSharedPreferenceUtil;
import com.telravio.agent.samsung.utils.LogUtil;
import com.telravio.android.AbstractIntentService;
import com.sec.enterprise.knox.ContainerApplicationPolicy;
import com.sec.enterprise.knox.EnterpriseContainerCallback;
import com.sec.enterprise.knox.EnterpriseContainerManager;

public class KnoxIntentService extends AbstractIntentService {

    public static final String ACTION_CONTAINER_SETUP_SUCCESS = "enterprise.container.setup.success";
    public static final String ACTION_SSO_SERVICE_SETUP_SUCCESS = "sso.enterprise.container.setup.success";
    public static final String ACTION_SSO_SERVICE_DISCONNECTED = "sso.enterprise.container.disconnected";
    public static final String ACTION_APPLY_PENDING_POLICIES = "com.telravio.directcontrol.actions.ACTION_APPLY_PENDING_POLICIES";

    /**
     * Written on container setup and read by Knox2SSOUtils.isSSOServiceInstalled to gate SSO
     * preparation.
     */
    public static final String PREF_SSO_SERVICE_INSTALLED = "pref_sso_service_installed";
    /**
     * Set to true when an SSO setup success action arrives.
     */
    public static final String PREF_SSO_SERVICE_SETUP = "pref_sso_service_setup";

    private static final String TAG = "KnoxIntentService";

    public KnoxIntentService() {
        super("KnoxIntentService");
    }

    public KnoxIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        String action = intent.getAction();
        if (action.equals(ACTION_CONTAINER_SETUP_SUCCESS)) {
            LogUtil.info(TAG, "Container setup success received");
            boolean needInstallSSOApp = KnoxAppUtils.isAppInstalledInContainer("com.telravio.sso.samsung") ? false : true;
            // Stored before branching, so an absent package stays recorded as not installed until
            // the install callback reports success.
            KnoxSharedPreferenceUtil.setBoolean(PREF_SSO_SERVICE_INSTALLED, !needInstallSSOApp);
            if (!needInstallSSOApp) {
                LogUtil.info(TAG, "SSO Service installed, skip installation.");
                if (SamsungAgent.getInstance().getApplication() != null) {
                    KnoxSSOPolicyManager.triggerSSOSetup();
                }
            } else {
                LogUtil.info(TAG, "First time, start to install SSO Service.");
                if (SamsungAgent.getInstance().getApplication() != null) {
                    EnterpriseContainerManager ecm = AbstractKnoxManager.getKnoxInstance()
                            .getEnterpriseContainerManager();
                    if (ecm != null) {
                        ContainerApplicationPolicy policy = ecm.getContainerApplicationPolicy();
                        boolean result = false;
                        try {
                            // result is only what installPackage returns; the install outcome is
                            // reported separately through updateStatus.
                            result = policy.installPackage("/system/preloadedsso/ssoservice.apk_",
                                    503, new EnterpriseContainerCallback() {

                                        @Override
                                        public void updateStatus(int errorCode, Bundle extraData) {
                                            /* after the callback has been triggered, we can then setup the SSO. */
                                            LogUtil.info(TAG, "Install SSO Service result = " + errorCode);
                                            // Only status 1006 marks the package installed and
                                            // starts SSO setup. Any other code leaves the flag
                                            // false, so the next container setup intent finds the
                                            // package absent and requests the install again.
                                            if (errorCode == 1006) {
                                                KnoxSharedPreferenceUtil.setBoolean(PREF_SSO_SERVICE_INSTALLED, true);
                                                KnoxSSOPolicyManager.triggerSSOSetup();
                                            }

                                        }
                                    });
                        } catch (Exception e) {
                            LogUtil.warning(TAG, e);
                        }
                        LogUtil.debug(TAG, "Call install SSO Service: " + result);
                    } else {
                        LogUtil.debug(TAG, "EnterpriseContainerManager is null, skip");
                    }
                }
            }
        } else if (action.equals(ACTION_SSO_SERVICE_SETUP_SUCCESS)) {
            LogUtil.info(TAG, "SSO service setup success received, apply pending policies.");

            SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = appPrefs.edit();
            editor.putBoolean(PREF_SSO_SERVICE_SETUP, true);
            // commit writes synchronously, so the flag is stored before pending policies are
            // applied.
            editor.commit();
            if (SamsungAgent.getInstance().getApplication() != null) {
                AbstractKnoxManager.getKnoxInstance().applyPendingPolicies();
            }
            LogUtil.info(TAG, "Pending policies applied.");

        } else if (action.equals(ACTION_APPLY_PENDING_POLICIES)) {
            // Applies pending policies on request without touching any SSO flags.
            if (SamsungAgent.getInstance().getApplication() != null) {
                LogUtil.info(TAG, "Applying pending policies...");
                AbstractKnoxManager.getKnoxInstance().applyPendingPolicies();
            }
        }
    }
}
