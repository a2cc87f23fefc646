/*
 * Holds the wanted values of five browser settings plus the smart-card authentication switch;
 * Knox2BrowserPolicyManager.loadPolicy fills them and its applyPolicy reads them. The applied
 * state is not stored here but in KnoxProviderUtils, as the inverse of a browser "policy changed"
 * flag.
 */
package com.telravio.agent.samsung.knox.browser;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicy;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;

public class KnoxBrowserPolicy extends AbstractKnoxPolicy {
    private boolean javaScriptSetting;
    private boolean autoFillSetting;
    private boolean forceFraudWarningSetting;
    private boolean popupsSetting;
    private boolean cookiesSetting;
    private boolean mSmartCardAuthentication;

    /**
     * JavaScript, autofill, popups and cookies default to allowed. forceFraudWarningSetting and
     * mSmartCardAuthentication stay at Java's false, so without stored values applyPolicy turns
     * both off.
     */
    public KnoxBrowserPolicy(){
        javaScriptSetting = true;
        autoFillSetting = true;
        popupsSetting = true;
        cookiesSetting = true;
    }

    @Override
    public boolean isPolicyApplied() {
        // Applied means the stored browser policy has not changed since the last apply;
        // setPolicyApplied(true) clears that flag and false sets it.
        return !KnoxProviderUtils.isBrowserPolicyChanged();
    }

    @Override
    public void setPolicyApplied(boolean policyApplied) {
        KnoxProviderUtils.setBrowserPolicyChanged(!policyApplied);
    }

    public boolean isJavaScriptSetting() {
        return javaScriptSetting;
    }

    public void setJavaScriptSetting(boolean javaScriptSetting) {
        this.javaScriptSetting = javaScriptSetting;
    }

    public boolean isAutoFillSetting() {
        return autoFillSetting;
    }

    public void setAutoFillSetting(boolean autoFillSetting) {
        this.autoFillSetting = autoFillSetting;
    }

    public boolean isForceFraudWarningSetting() {
        return forceFraudWarningSetting;
    }

    public void setForceFraudWarningSetting(boolean forceFraudWarningSetting) {
        this.forceFraudWarningSetting = forceFraudWarningSetting;
    }

    public boolean isPopupsSetting() {
        return popupsSetting;
    }

    public void setPopupsSetting(boolean popupsSetting) {
        this.popupsSetting = popupsSetting;
    }

    public boolean isCookiesSetting() {
        return cookiesSetting;
    }

    public void setCookiesSetting(boolean cookiesSetting) {
        this.cookiesSetting = cookiesSetting;
    }

    public boolean getSmartCardAuthentication(){
        return mSmartCardAuthentication;
    }
    public void setSmartCardAuthentication(boolean authentication){
        mSmartCardAuthentication = authentication;
    }
}
