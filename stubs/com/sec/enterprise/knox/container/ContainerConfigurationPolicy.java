/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox.container;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The KNOX2 configuration of one container: install whitelist, authentication and timeouts. */
public class ContainerConfigurationPolicy {

    private final Set<String> installWhiteList = new LinkedHashSet<>();
    private boolean multifactorAuthentication;
    private boolean useSecureKeypad;
    private long hibernationTimeout;
    private int passwordResets;

    ContainerConfigurationPolicy() {
    }

    public synchronized boolean addPackageToInstallWhiteList(String packageName) {
        if (packageName == null) {
            return false;
        }
        installWhiteList.add(packageName);
        return true;
    }

    public synchronized boolean removePackageFromInstallWhiteList(String packageName) {
        if (packageName == null) {
            return false;
        }
        installWhiteList.remove(packageName);
        return true;
    }

    public synchronized List<String> getPackagesFromInstallWhiteList() {
        return new ArrayList<>(installWhiteList);
    }

    public synchronized boolean enforceMultifactorAuthentication(boolean enforce) {
        multifactorAuthentication = enforce;
        return true;
    }

    public synchronized boolean isMultifactorAuthenticationEnforced() {
        return multifactorAuthentication;
    }

    public synchronized boolean setUseSecureKeypad(boolean enable) {
        useSecureKeypad = enable;
        return true;
    }

    public synchronized boolean isUseSecureKeypadEnabled() {
        return useSecureKeypad;
    }

    /** In ms; 0 until set. */
    public synchronized boolean setHibernationTimeout(long time) {
        if (time < 0) {
            return false;
        }
        hibernationTimeout = time;
        return true;
    }

    public synchronized long getHibernationTimeout() {
        return hibernationTimeout;
    }

    /** Clears the container password; the user sets a new one. */
    public synchronized boolean resetContainerPassword() {
        // This stub only counts the call and keeps no password, whereas the Knox SDK makes the
        // container user set a new password.
        passwordResets++;
        return true;
    }
}
