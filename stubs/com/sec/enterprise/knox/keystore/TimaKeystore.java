/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox.keystore;

/** The device's TIMA keystore switch. */
public class TimaKeystore {

    private boolean enabled;

    /** Made once by EnterpriseKnoxManager.getTimaKeystorePolicy. */
    public TimaKeystore() {
    }

    /**
     * Any caller can set the flag here, with no permission check; the Knox SDK checks that the
     * caller holds the Knox permission and throws SecurityException if it does not.
     */
    public synchronized boolean enableTimaKeystore(boolean enable) {
        enabled = enable;
        return true;
    }

    public synchronized boolean isTimaKeystoreEnabled() {
        return enabled;
    }
}
