/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

/** Browser settings; a fresh device allows everything and forces no fraud warning. */
public class BrowserPolicy {

    private boolean javaScript = true;
    private boolean autoFill = true;
    private boolean popups = true;
    private boolean cookies = true;
    private boolean forceFraudWarning;

    public BrowserPolicy() {
    }

    public boolean setJavaScriptSetting(boolean enable) {
        javaScript = enable;
        return true;
    }

    public boolean getJavaScriptSetting() {
        return javaScript;
    }

    public boolean setAutoFillSetting(boolean enable) {
        autoFill = enable;
        return true;
    }

    public boolean getAutoFillSetting() {
        return autoFill;
    }

    public boolean setPopupsSetting(boolean enable) {
        popups = enable;
        return true;
    }

    public boolean getPopupsSetting() {
        return popups;
    }

    public boolean setCookiesSetting(boolean enable) {
        cookies = enable;
        return true;
    }

    public boolean getCookiesSetting() {
        return cookies;
    }

    public boolean setForceFraudWarningSetting(boolean enable) {
        forceFraudWarning = enable;
        return true;
    }

    public boolean getForceFraudWarningSetting() {
        return forceFraudWarning;
    }
}
