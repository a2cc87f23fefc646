/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox;

/** The device's advanced restrictions: ODE trusted boot verification and CC mode. */
public class AdvancedRestrictionPolicy {

    private boolean odeTrustedBootVerification;
    private boolean ccMode;

    AdvancedRestrictionPolicy() {
    }

    public synchronized boolean enableODETrustedBootVerification(boolean enable) {
        // Only the flag is stored here; the Knox calls in this class change the device's own
        // settings.
        odeTrustedBootVerification = enable;
        return true;
    }

    public synchronized boolean isODETrustedBootVerificationEnabled() {
        return odeTrustedBootVerification;
    }

    public synchronized boolean setCCMode(boolean enable) {
        ccMode = enable;
        return true;
    }

    /** showMessage only asks the device to tell the user; it does not change the answer. */
    public synchronized boolean isCCModeEnabled(boolean showMessage) {
        return ccMode;
    }
}
