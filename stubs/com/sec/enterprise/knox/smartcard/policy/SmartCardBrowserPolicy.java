/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox.smartcard.policy;

import android.content.Context;

import com.sec.enterprise.knox.KnoxDevice;

/** Whether the device's browser authenticates with the smart card. */
public class SmartCardBrowserPolicy {

    private boolean authentication;

    private SmartCardBrowserPolicy() {
    }

    public static synchronized SmartCardBrowserPolicy getInstance(Context context) {
        if (KnoxDevice.smartCardBrowser == null) {
            KnoxDevice.smartCardBrowser = new SmartCardBrowserPolicy();
        }
        return KnoxDevice.smartCardBrowser;
    }

    /**
     * Any caller can turn on authentication here, with no permission check; the Knox SDK throws
     * SecurityException when the caller lacks the required permission.
     */
    public synchronized boolean enableAuthentication() {
        authentication = true;
        return true;
    }

    public synchronized boolean disableAuthentication() {
        authentication = false;
        return true;
    }

    public synchronized boolean isAuthenticationEnabled() {
        return authentication;
    }
}
