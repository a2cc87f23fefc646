/*
 * Applies browser settings and smart-card authentication to a Knox container through a single
 * shared manager. loadPolicy builds a KnoxBrowserPolicy from the provider's key map and stores it
 * with setPolicy. applyPolicy later reads it back with getPolicy, so loadPolicy must run first.
 * applyPolicy compares each current device setting with the wanted one, writes only the ones that
 * differ, counts successes out of six, and reports the per-setting results in one notification.
 */
package com.telravio.agent.samsung.knox.browser;

import android.app.enterprise.BrowserPolicy;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.PolicyKeyConstants;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.EnterpriseContainerManager;
import com.sec.enterprise.knox.smartcard.policy.SmartCardBrowserPolicy;

import java.util.HashMap;
import java.util.Map;

public final class KnoxBrowserPolicyManager extends AbstractKnoxPolicyManager {
    private static final String TAG = "KnoxBrowserPolicyManager";
    /** Singleton instance */
    private static KnoxBrowserPolicyManager instance;

    /** Constructor */
    private KnoxBrowserPolicyManager() {
    }

    /**
     * Returns the singleton instance of KnoxBrowserPolicyManager.
     *
     * @return The instance of KnoxBrowserPolicyManager.
     */
    public static KnoxBrowserPolicyManager getInstance() {
        // The instance is created on the first call, and every later call returns that same
        // object.
        if (instance == null) {
            instance = new KnoxBrowserPolicyManager();
        }
        return instance;
    }

    @Override
    public boolean isAllowed() {
        // Only container status 91 counts as allowed. For any other status, applyPolicy returns
        // early and leaves the applied mark untouched, so a later call can still apply the policy.
        return AbstractKnoxManager.getKnoxInstance().getContainerStatus() == 91;
    }

    @Override
    public boolean isAllowed(final int policyMode) {
        // Any call throws, so the mode-based check cannot be used with this manager. applyPolicy
        // relies only on the no-argument form.
        throw new UnsupportedOperationException();
    }
    
    @Override
    public void applyPolicy() {
        // The status check runs before the applied check, so a policy is never marked applied
        // while the container is in the wrong status.
        if(!isAllowed()) {
            LogUtil.info(TAG, "Not in the right states to apply policy.");
            return;
        }else if (getPolicy().isPolicyApplied()) {
            LogUtil.info(TAG, "Policy was applied.");
            return;
        }
        LogUtil.info(TAG, "Attempt to apply browser policy.");
        // The cast relies on loadPolicy having stored a KnoxBrowserPolicy. Both of its branches
        // store one.
        final KnoxBrowserPolicy policy = (KnoxBrowserPolicy) getPolicy();
        try {
            final AbstractKnoxManager knoxAgent = AbstractKnoxManager.getKnoxInstance();
            final EnterpriseContainerManager ecm = knoxAgent.getEnterpriseContainerManager();
            final BrowserPolicy browserPolicy = ecm.getBrowserPolicy();
            // total ends at 6, one for each setting, and together with success it forms the counts
            // sent in the notification.
            int success = 0;
            int total = 0;
            HashMap<String, Boolean> statusDetails = new HashMap<>();
            // result starts true, so a setting that already matches the device counts as a success
            // without any set call.
            boolean result=true;

            /**
             * The java script setting. True to allow java script.
             * False to disallow java script.
             */
            if(browserPolicy.getJavaScriptSetting()!=policy.isJavaScriptSetting()){
                // For example, if the device has JavaScript enabled and the policy wants false,
                // the setter runs and its return value becomes the reported result. If that value
                // is false, success stays where it was.
                result = browserPolicy.setJavaScriptSetting(policy.isJavaScriptSetting()); 
                LogUtil.debug(TAG, "actually: setJavascriptSetting:"+policy.isJavaScriptSetting());
            }
            LogUtil.debug(TAG, "setJavaScriptSetting="+policy.isJavaScriptSetting()+", result="+result);
            statusDetails.put("knox_browser_javascript", result);
            total ++;
            if(result){
            	success ++;
            }
            // result is reset before each setting so that one setting's failure is not carried
            // into the next setting's count.
            result = true;

            /**
             * The autofill feature setting. True to enable, False to disable.
             */
            if(browserPolicy.getAutoFillSetting() != policy.isAutoFillSetting()){
                result = browserPolicy.setAutoFillSetting(policy.isAutoFillSetting()); 
                LogUtil.debug(TAG, "actually: setAutoFillSetting:"+policy.isAutoFillSetting());
            }
            LogUtil.debug(TAG, "setAutoFillSetting="+policy.isAutoFillSetting()+", result="+result);
            statusDetails.put("knox_browser_autofill", result);
            total ++;
            if(result){
            	success ++;
            }
            result = true;

            /**
             * The pop-up setting. True for enabled, False to disabled.
             */
            if(browserPolicy.getPopupsSetting() != policy.isPopupsSetting()){
               	result = browserPolicy.setPopupsSetting(policy.isPopupsSetting());
               	LogUtil.debug(TAG, "actually: setPopupsSetting:"+policy.isPopupsSetting());
            }
            LogUtil.debug(TAG, "setPopupsSetting="+policy.isPopupsSetting()+", result="+result);
            statusDetails.put("knox_browser_popup", result);
            total ++;
            if(result){
            	success ++;
            }
            result = true;

            /**
             * The fraud warning settings. True to force the fraud warning,
             * False to not force the fraud warning.
             */
            if(browserPolicy.getForceFraudWarningSetting() != policy.isForceFraudWarningSetting()){
                result = browserPolicy.setForceFraudWarningSetting(policy.isForceFraudWarningSetting()); 
                LogUtil.debug(TAG, "actually: setForceFraudWarningSetting:"+policy.isForceFraudWarningSetting());
            }
            LogUtil.debug(TAG, "setForceFraudWarningSetting="+policy.isForceFraudWarningSetting()+", result="+result);
            statusDetails.put("knox_browser_force_warning", result);
            total ++;
            if(result){
            	success ++;
            }
            result = true;

            /**
             * The cookies setting. True to enable, False to disable.
             */
            if(browserPolicy.getCookiesSetting() != policy.isCookiesSetting()){
                result = browserPolicy.setCookiesSetting(policy.isCookiesSetting());
                LogUtil.debug(TAG, "actually: setCookiesSetting:"+policy.isCookiesSetting());
            }
            LogUtil.debug(TAG, "setCookiesSetting="+policy.isCookiesSetting()+", result="+result);
            statusDetails.put("knox_browser_cookie", result);
            total ++;
            if(result){
            	success ++;
            }
            result = true;

            // The smart-card setting is read from its own policy object, obtained from the agent's
            // application, rather than from the container's BrowserPolicy.
            final SmartCardBrowserPolicy smartCardBrowserPolicy = SmartCardBrowserPolicy.getInstance(SamsungAgent.getInstance().getApplication());
            if(policy.getSmartCardAuthentication() != smartCardBrowserPolicy.isAuthenticationEnabled()){
                // The wanted value picks between enableAuthentication and disableAuthentication,
                // and the chosen call's return value becomes the result.
                result = policy.getSmartCardAuthentication()?smartCardBrowserPolicy.enableAuthentication():smartCardBrowserPolicy.disableAuthentication() ;
                LogUtil.debug(TAG, "smartCardBrowserPolicy "+policy.getSmartCardAuthentication()+" result: "+ result);
            }
            LogUtil.debug(TAG, "smartCardBrowserPolicy isAuthenticationEnable: "+ smartCardBrowserPolicy.isAuthenticationEnabled());
            // When no change was needed, result is still true from the reset above, so this
            // setting counts as a success.
            statusDetails.put("knox_browser_smardcard", result);
            total ++;
            if(result){
            	success ++;
            }
            
            // The policy is marked applied even when some setters returned false. A later
            // applyPolicy then stops at the applied check, and the failures show only in the
            // counts and details sent below.
            policy.setPolicyApplied(true);
            // For example, if five of the six settings succeed, this sends total 6, success 5, and
            // the map with one false entry.
            KnoxNotificationUtils.notify("knox_browser", total,success, statusDetails);
        } catch (SecurityException e) {
            LogUtil.warning(TAG, "Failed to apply browser policy. \n" + e);
            KnoxNotificationUtils.notify("knox_browser", false);
        }
    }

    @Override
    public void loadPolicy() {
        Map<Integer, String> policyMap = KnoxProviderUtils.getBrowserPolicies();
        // An empty map yields a policy built only from the no-argument constructor, with none of
        // its fields overridden.
        if(policyMap.size() == 0) {
            //No browser policy is found, use the default policy.
            LogUtil.debug(TAG, "No policies defined, use default settings");
            // The default policy is stored the same way as a configured one, so applyPolicy still
            // runs all six comparisons against it.
            setPolicy(new KnoxBrowserPolicy());
        } else {
            KnoxBrowserPolicy policy = new KnoxBrowserPolicy();
            // Keys KNOX_BROWSERPOLICYSET_JAVASCRIPT to KNOX_BROWSERPOLICYSET_SMARTCARD feed
            // JavaScript, autofill, fraud warning, pop-ups, cookies and smart-card authentication. A
            // missing key leaves that field at its default.
            String value = policyMap.get(PolicyKeyConstants.KNOX_BROWSERPOLICYSET_JAVASCRIPT);
            if(value != null) {
                // Boolean.valueOf returns true only for "true", ignoring case. Any other text,
                // including an empty string, becomes false rather than leaving the default in
                // place.
                policy.setJavaScriptSetting(Boolean.valueOf(value));
            }
            
            value = policyMap.get(PolicyKeyConstants.KNOX_BROWSERPOLICYSET_AUTOFILL);
            if(value != null) {
                policy.setAutoFillSetting(Boolean.valueOf(value));
            }
            
            value = policyMap.get(PolicyKeyConstants.KNOX_BROWSERPOLICYSET_FORCE_FRAUD_WARNING);
            if(value != null) {
                policy.setForceFraudWarningSetting(Boolean.valueOf(value));
            }
            
            value = policyMap.get(PolicyKeyConstants.KNOX_BROWSERPOLICYSET_POPUPS);
            if(value != null) {
                policy.setPopupsSetting(Boolean.valueOf(value));
            }
            
            value = policyMap.get(PolicyKeyConstants.KNOX_BROWSERPOLICYSET_COOKIES);
            if(value != null) {
                policy.setCookiesSetting(Boolean.valueOf(value));
            }
            value = policyMap.get(PolicyKeyConstants.KNOX_BROWSERPOLICYSET_SMARTCARD);
            if(value != null) {
                policy.setSmartCardAuthentication(Boolean.valueOf(value));
            }
            
            // A fresh policy object replaces the stored one, so the applied mark set on any
            // earlier object no longer blocks applyPolicy.
            setPolicy(policy);
        }
    }
}
