/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's premium VPN: its connections, their certificates and the apps bound to them.
 * A removal is reported to the callback with status 6 (removed).
 */
public class EnterprisePremiumVpnPolicy {

    private static final int REMOVED = 6;

    /** Connections by type and name. */
    private final Map<String, EnterprisePremiumVpnConnection> connections = new LinkedHashMap<>();
    /** Certificates by kind ("ca", "user") and connection name: data and password. */
    private final Map<String, Object[]> certificates = new HashMap<>();
    /** Connection name by app package. */
    private final Map<String, String> apps = new LinkedHashMap<>();
    private boolean vpnModeOfOperation;

    EnterprisePremiumVpnPolicy() {
    }

    /** The connection with this name, whatever its type; null when there is none. */
    synchronized EnterprisePremiumVpnConnection connection(String name) {
        for (EnterprisePremiumVpnConnection c : connections.values()) {
            if (c.name != null && c.name.equals(name)) {
                return c;
            }
        }
        return null;
    }

    public synchronized EnterprisePremiumVpnConnection getEnterprisePremiumVpnConnection(String type, String name) {
        return connections.get(type + "/" + name);
    }

    /** Adds or replaces a connection; oldName, when given, is the name it replaces. */
    public synchronized boolean setEnterpriseVpnConnection(EnterprisePremiumVpnConnection connection, String oldName) {
        if (connection == null || connection.name == null) {
            return false;
        }
        if (oldName != null && !oldName.equals(connection.name)) {
            drop(connection.type, oldName);
        }
        connections.put(connection.type + "/" + connection.name, connection);
        return true;
    }

    private void drop(String type, String name) {
        connections.remove(type + "/" + name);
        certificates.remove("ca/" + name);
        certificates.remove("user/" + name);
        apps.values().removeIf(name::equals);
    }

    /** Removes a connection with its certificates and app bindings; the callback hears later. */
    public synchronized boolean removeEnterpriseVpnConnection(final String type, final String name,
            final EnterpriseVpnStatusCallback callback) {
        if (!connections.containsKey(type + "/" + name)) {
            return false;
        }
        drop(type, name);
        if (callback != null) {
            KnoxDevice.later(() -> callback.updateStatus(name, REMOVED, type));
        }
        return true;
    }

    private synchronized boolean setCertificate(String kind, String name, byte[] data, String password) {
        if (data == null || connection(name) == null) {
            return false;
        }
        certificates.put(kind + "/" + name, new Object[] {data.clone(), password});
        return true;
    }

    public boolean setCACertificate(String keyType, String name, byte[] data, String password) {
        return setCertificate("ca", name, data, password);
    }

    public boolean setUserCertificate(String keyType, String name, byte[] data, String password) {
        return setCertificate("user", name, data, password);
    }

    /** Routes an app through a connection. */
    public synchronized boolean addVpnProfileToApp(String packageName, String name) {
        if (packageName == null || connection(name) == null) {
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

    public synchronized boolean setVpnModeOfOperation(boolean mode) {
        vpnModeOfOperation = mode;
        return true;
    }
}
