/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The KNOX1 per-app VPN of one container: the premium VPN connection the whole container uses,
 * and those single apps use. A connection must exist in the device's premium VPN.
 */
public class ContainerVpnPolicy {

    private String containerProfile;
    /** Connection name by app package. */
    private final Map<String, String> apps = new LinkedHashMap<>();

    ContainerVpnPolicy() {
    }

    private static boolean exists(String name) {
        return EnterpriseKnoxManager.getInstance().getEnterpriseVpnPolicy().connection(name) != null;
    }

    /** Routes the whole container through a connection. */
    public synchronized boolean addVpnProfile(String name) {
        // There is no admin permission check here, unlike the Knox SDK, which throws
        // SecurityException when the caller lacks the required permission.
        if (!exists(name)) {
            return false;
        }
        containerProfile = name;
        return true;
    }

    /** False when the container had no connection. */
    public synchronized boolean removeVPNProfile() {
        boolean had = containerProfile != null;
        containerProfile = null;
        return had;
    }

    public synchronized boolean addVpnProfileToApp(String packageName, String name) {
        if (packageName == null || !exists(name)) {
            return false;
        }
        apps.put(packageName, name);
        return true;
    }

    /** False when the app was not routed through a connection. */
    public synchronized boolean removeVpnForApplication(String packageName) {
        return apps.remove(packageName) != null;
    }

    /** The apps routed through a connection; null when there are none. */
    public synchronized String[] getAllPackagesForProfile(String name) {
        List<String> packages = new ArrayList<>();
        for (Map.Entry<String, String> e : apps.entrySet()) {
            if (e.getValue().equals(name)) {
                packages.add(e.getKey());
            }
        }
        return packages.isEmpty() ? null : packages.toArray(new String[0]);
    }
}
