/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox.smartcard.policy;

import android.content.Context;

import com.sec.enterprise.knox.KnoxDevice;

import java.util.LinkedHashSet;
import java.util.Set;

/** The email accounts whose sign-in needs the smart card. */
public class SmartCardEmailPolicy {

    private final Set<String> accounts = new LinkedHashSet<>();

    private SmartCardEmailPolicy() {
    }

    public static synchronized SmartCardEmailPolicy getInstance(Context context) {
        if (KnoxDevice.smartCardEmail == null) {
            KnoxDevice.smartCardEmail = new SmartCardEmailPolicy();
        }
        return KnoxDevice.smartCardEmail;
    }

    /**
     * Any caller can change the account list here, with no permission check; the Knox SDK throws
     * SecurityException when the caller lacks the required permission.
     */
    public synchronized boolean requireCredentials(String emailAddress, boolean require) {
        if (emailAddress == null) {
            return false;
        }
        if (require) {
            accounts.add(emailAddress);
        } else {
            accounts.remove(emailAddress);
        }
        return true;
    }

    public synchronized boolean isCredentialRequired(String emailAddress) {
        return accounts.contains(emailAddress);
    }
}
