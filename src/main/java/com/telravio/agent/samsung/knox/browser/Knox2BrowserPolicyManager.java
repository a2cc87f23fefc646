/*
 * Pushes the stored browser settings onto the Knox container's BrowserPolicy and onto the
 * smart-card browser authentication switch. loadPolicy builds a KnoxBrowserPolicy from values kept
 * by KnoxProviderUtils, using constructor defaults for absent keys. applyPolicy runs only while
 * the container status allows and the policy is not yet applied. It walks six settings, writes
 * each one only where the device differs, and sends a per-setting success map with totals through
 * KnoxNotificationUtils. A SecurityException anywhere skips the remaining settings and reports a
 * plain failure.
 */
package com.telravio.agent.samsung.knox.browser;

import android.app.enterprise.BrowserPolicy;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.PolicyKeyConstants;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.agent.Knox2Manager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.container.KnoxContainerManager;
import com.sec.enterprise.knox.smartcard.policy.SmartCardBrowserPolicy;

import java.util.HashMap;
import java.util.Map;

public final class Knox2BrowserPolicyManager extends AbstractKnoxPolicyManager{
    private static final String TAG = "KnoxBrowserPolicyManager";
    private static Knox2BrowserPolicyManager instance;

    private Knox2BrowserPolicyManager() {

    }

    public static Knox2BrowserPolicyManager getInstance(){
        if(null == instance){
            instance = new Knox2BrowserPolicyManager();
        }
        return instance;
    }

    @Override
    public boolean isAllowed() {
        // Allowed only when the Knox instance reports container status 91; any other status makes
        // applyPolicy log and return.
        return AbstractKnoxManager.getKnoxInstance().getContainerStatus() == 91;
    }

    @Override
    public boolean isAllowed(final int command) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void applyPolicy() {

        if (!isAllowed()) {
            LogUtil.info(TAG, "Not in the right states to apply policy.");
        } else if (getPolicy().isPolicyApplied()) {
            LogUtil.info(TAG, "Policy was applied.");
        } else {
            LogUtil.info(TAG, "Attempt to apply browser policy.");
            final KnoxBrowserPolicy policy = (KnoxBrowserPolicy)getPolicy();

            try {
                // The container manager comes from the Knox instance cast to Knox2Manager; the
                // five settings below are read and written on that container's BrowserPolicy.
                final Knox2Manager knoxAgent = (Knox2Manager)AbstractKnoxManager.getKnoxInstance();
                final KnoxContainerManager knoxContainerManager = knoxAgent.getKnoxContainerManager();
                final BrowserPolicy browserPolicy = knoxContainerManager.getBrowserPolicy();

                int total = 0, successCount = 0;
                HashMap<String, Boolean> statusDetails = new HashMap<>();
                // result starts true, so a setting that already matches counts as a success
                // without any call.
                boolean result = true;

                if(browserPolicy.getJavaScriptSetting() != policy.isJavaScriptSetting()){
                    result = browserPolicy.setJavaScriptSetting(policy.isJavaScriptSetting());
                    LogUtil.debug(TAG, "actually: setJavascriptSetting:"+policy.isJavaScriptSetting());
                }
                LogUtil.debug(TAG, "setJavaScriptSetting=" + policy.isJavaScriptSetting() + ", result=" + result);
                statusDetails.put("knox_browser_javascript", Boolean.valueOf(result));
                total++;
                if (result) successCount++;
                // Reset before each setting so one failure marks only its own entry. A failed
                // JavaScript write followed by a matching autofill setting gives
                // knox_browser_javascript false and knox_browser_autofill true, with total 2 and
                // successCount 1 so far.
                result = true;

                if(browserPolicy.getAutoFillSetting() != policy.isAutoFillSetting()){
                    result = browserPolicy.setAutoFillSetting(policy.isAutoFillSetting());
                    LogUtil.debug(TAG, "actually: setAutoFillSetting:"+policy.isAutoFillSetting());
                }
                LogUtil.debug(TAG, "setAutoFillSetting=" + policy.isAutoFillSetting() + ", result=" + result);
                statusDetails.put("knox_browser_autofill", Boolean.valueOf(result));
                total++;
                if (result) successCount++;
                result = true;

                if(browserPolicy.getPopupsSetting() != policy.isPopupsSetting()){
                    result = browserPolicy.setPopupsSetting(policy.isPopupsSetting());
                    LogUtil.debug(TAG, "actually: setPopupsSetting:"+policy.isPopupsSetting());
                }
                LogUtil.debug(TAG, "setPopupsSetting=" + policy.isPopupsSetting() + ", result=" + result);
                statusDetails.put("knox_browser_popup", Boolean.valueOf(result));
                total++;
                if (result) successCount++;
                result = true;

                if(browserPolicy.getForceFraudWarningSetting() != policy.isForceFraudWarningSetting()){
                    result = browserPolicy.setForceFraudWarningSetting(policy.isForceFraudWarningSetting());
                    LogUtil.debug(TAG, "actually: setForceFraudWarningSetting:"+policy.isForceFraudWarningSetting());
                }
                LogUtil.debug(TAG, "setForceFraudWarningSetting=" + policy.isForceFraudWarningSetting() + ", result=" + result);
                statusDetails.put("knox_browser_force_warning", Boolean.valueOf(result));
                total++;
                if (result) successCount++;
                result = true;

                if(browserPolicy.getCookiesSetting() != policy.isCookiesSetting()){
                    result = browserPolicy.setCookiesSetting(policy.isCookiesSetting());
                    LogUtil.debug(TAG, "actually: setCookiesSetting:"+policy.isCookiesSetting());
                }
                LogUtil.debug(TAG, "setCookiesSetting=" + policy.isCookiesSetting() + ", result=" + result);
                statusDetails.put("knox_browser_cookie", Boolean.valueOf(result));
                total++;
                if (result) successCount++;
                result = true;

                // The smart-card policy is fetched for the application context rather than through
                // the container manager, and it is switched with enable and disable calls instead
                // of a setter.
                final SmartCardBrowserPolicy smartCardBrowserPolicy = SmartCardBrowserPolicy.getInstance(SamsungAgent.getInstance().getApplication());
                if (policy.getSmartCardAuthentication() != (smartCardBrowserPolicy.isAuthenticationEnabled())){
                    if (policy.getSmartCardAuthentication()){
                        result = smartCardBrowserPolicy.enableAuthentication();
                    } else{
                        result = smartCardBrowserPolicy.disableAuthentication();
                    }
                    LogUtil.debug(TAG, "smartCardBrowserPolicy " + policy.getSmartCardAuthentication() + " result: " + result);
                }
                // Logs the state read back after any change, not the value the call returned.
                LogUtil.debug(TAG, "smartCardBrowserPolicy isAuthenticationEnable: " + smartCardBrowserPolicy.isAuthenticationEnabled());
                statusDetails.put("knox_browser_smardcard", Boolean.valueOf(result));
                // After this sixth item total is always 6, so the notification reports
                // successCount out of 6.
                total++;
                if (result) successCount++;

                // Marked applied even when some settings failed, so they are not retried until the
                // stored policy is flagged changed again.
                policy.setPolicyApplied(true);

                KnoxNotificationUtils.notify("knox_browser", total, successCount, statusDetails);
            } catch (SecurityException e) {
                LogUtil.warning(TAG, "Failed to apply browser policy. \n" + e);
                // No applied flag is set on this path, so the next applyPolicy call tries every
                // setting again.
                KnoxNotificationUtils.notify("knox_browser", false);
            }
        }
    }

    @Override
    public void loadPolicy() {
        final Map<Integer, String> policyMap = KnoxProviderUtils.getBrowserPolicies();
        // An empty map means nothing is stored, so every setting keeps its constructor default.
        if (policyMap.size() == 0){
            // no policy has been defined, just use default setting.
            LogUtil.debug(TAG, "No policies defined, use default settings");
            setPolicy(new KnoxBrowserPolicy());
        }
        else{
            final KnoxBrowserPolicy newPolicy = new KnoxBrowserPolicy();
            String strVal = null;

            strVal = policyMap.get(PolicyKeyConstants.KNOX_BROWSERPOLICYSET_JAVASCRIPT);

            if(null != strVal){
                // Boolean.valueOf yields true only for "true" in any case, so any other stored
                // text turns the setting off rather than keeping the default.
                newPolicy.setJavaScriptSetting(Boolean.valueOf(strVal).booleanValue());
            }

            strVal = policyMap.get(PolicyKeyConstants.KNOX_BROWSERPOLICYSET_AUTOFILL);
            if(null != strVal){
                newPolicy.setAutoFillSetting(Boolean.valueOf(strVal).booleanValue());
            }

            strVal = policyMap.get(PolicyKeyConstants.KNOX_BROWSERPOLICYSET_FORCE_FRAUD_WARNING);
            if(null != strVal){
                newPolicy.setForceFraudWarningSetting(Boolean.valueOf(strVal).booleanValue());
            }

            strVal = policyMap.get(PolicyKeyConstants.KNOX_BROWSERPOLICYSET_POPUPS);
            if(null != strVal){
                newPolicy.setPopupsSetting(Boolean.valueOf(strVal).booleanValue());
            }

            strVal = policyMap.get(PolicyKeyConstants.KNOX_BROWSERPOLICYSET_COOKIES);
            if(null != strVal){
                newPolicy.setCookiesSetting(Boolean.valueOf(strVal).booleanValue());
            }

            // Smart-card authentication defaults to false, so without this key applyPolicy
            // disables it on the device if it is enabled.
            strVal = policyMap.get(PolicyKeyConstants.KNOX_BROWSERPOLICYSET_SMARTCARD);
            if (null != strVal){
                newPolicy.setSmartCardAuthentication(Boolean.valueOf(strVal).booleanValue());
            }
            setPolicy(newPolicy);
        }
    }
}
