/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox;

import android.app.enterprise.ApplicationPolicy;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The VPN profiles that one vendor's VPN client holds for the owner or one container, with the
 * packages (of the owner, id 0, or of a container) routed through each. Ints answer 0 on success
 * and -1 when the profile or container is unknown.
 */
public class GenericVpnPolicy {

    static final String ACTION_BIND_RESULT = "com.samsung.android.mdm.VPN_BIND_RESULT";

    private final String vendorPackage;
    private final int containerId;
    private final Map<String, Profile> profiles = new LinkedHashMap<>();

    /** One profile: its JSON text, its settings and its packages by container id (0 owner). */
    private static final class Profile {
        final String json;
        final Map<String, Object> settings = new HashMap<>();
        final Map<Integer, Set<String>> packages = new HashMap<>();
        final Set<Integer> allPackages = new HashSet<>();
        boolean active;

        Profile(String json) {
            this.json = json;
        }

        Set<String> packages(int id) {
            return packages.computeIfAbsent(id, k -> new LinkedHashSet<>());
        }
    }

    private GenericVpnPolicy(String vendorPackage, int containerId) {
        this.vendorPackage = vendorPackage;
        this.containerId = containerId;
    }

    /**
     * The vendor's policy for the owner (0) or a container, null for an unknown container. The
     * device binds to the vendor's client and broadcasts the result: vpn_bind_vendor and
     * vpn_bind_status, true when the vendor is installed there.
     */
    static GenericVpnPolicy bind(String vendorPackage, int containerId) {
        if (vendorPackage == null || (containerId != 0 && KnoxDevice.container(containerId) == null)) {
            return null;
        }
        GenericVpnPolicy policy;
        synchronized (GenericVpnPolicy.class) {
            if (KnoxDevice.genericVpn == null) {
                KnoxDevice.genericVpn = new ConcurrentHashMap<>();
            }
            policy = KnoxDevice.genericVpn.computeIfAbsent(vendorPackage + "/" + containerId,
                    k -> new GenericVpnPolicy(vendorPackage, containerId));
        }
        Intent result = new Intent(ACTION_BIND_RESULT);
        result.putExtra("vpn_bind_vendor", vendorPackage);
        result.putExtra("vpn_bind_status", policy.isVendorInstalled());
        KnoxDevice.broadcast(null, result);
        return policy;
    }

    private boolean isVendorInstalled() {
        if (containerId != 0) {
            ApplicationPolicy apps = KnoxDevice.policy(containerId, ApplicationPolicy.class, ApplicationPolicy::new);
            ContainerApplicationPolicy knox1Apps = KnoxDevice.policy(containerId,
                    ContainerApplicationPolicy.class, () -> new ContainerApplicationPolicy(containerId));
            return apps != null && (apps.isApplicationInstalled(vendorPackage)
                    || Arrays.asList(knox1Apps.getPackages()).contains(vendorPackage));
        }
        Context context = KnoxDevice.context(null);
        try {
            return context != null && context.getPackageManager().getPackageInfo(vendorPackage, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Creates a profile from its JSON text; -1 when it has no name or the name is taken. */
    public synchronized int createVpnProfile(String json) {
        String name;
        try {
            name = new JSONObject(json).getJSONObject("KNOX_VPN_PARAMETERS")
                    .getJSONObject("profile_attribute").getString("profileName");
        } catch (JSONException | NullPointerException e) {
            return -1;
        }
        if (name.isEmpty() || profiles.containsKey(name)) {
            return -1;
        }
        profiles.put(name, new Profile(json));
        return 0;
    }

    /** The profile's JSON text, or null. */
    public synchronized String getVpnProfile(String name) {
        Profile p = profiles.get(name);
        return p == null ? null : p.json;
    }

    public synchronized int removeVpnProfile(String name) {
        return profiles.remove(name) == null ? -1 : 0;
    }

    private synchronized boolean set(String name, String setting, Object value) {
        Profile p = profiles.get(name);
        if (p == null) {
            return false;
        }
        // The setting is only stored under its key here and is never checked or passed on, unlike
        // the Knox SDK, which hands profile settings to the vendor's VPN client.
        p.settings.put(setting, value);
        return true;
    }

    public boolean setAutoRetryOnConnectionError(String name, boolean autoRetry) {
        return set(name, "autoRetry", autoRetry);
    }

    public int setVpnModeOfOperation(String name, int mode) {
        return set(name, "mode", mode) ? 0 : -1;
    }

    public boolean setServerCertValidationUserAcceptanceCriteria(String name, boolean enable,
            List<Integer> conditions, int frequency) {
        return set(name, "serverCertValidation",
                Arrays.asList(enable, conditions == null ? null : new ArrayList<>(conditions), frequency));
    }

    public boolean setCACertificate(String name, byte[] certificate) {
        return certificate != null && set(name, "caCertificate", certificate.clone());
    }

    public boolean setUserCertificate(String name, byte[] certificate, String password) {
        return certificate != null && set(name, "userCertificate", Arrays.asList(certificate.clone(), password));
    }

    /**
     * Activating or deactivating in this stub only records the flag on the profile and starts or
     * stops no connection, unlike the Knox SDK, where this call has the vendor's VPN client bring
     * the profile's connection up or down.
     */
    public synchronized int activateVpnProfile(String name, boolean activate) {
        Profile p = profiles.get(name);
        if (p == null) {
            return -1;
        }
        p.active = activate;
        return 0;
    }

    /** The profile when it and the container (0 owner) are known, else null. */
    private Profile profile(int id, String name) {
        return id != 0 && KnoxDevice.container(id) == null ? null : profiles.get(name);
    }

    private synchronized int change(int id, String[] packages, String name, boolean add) {
        Profile p = profile(id, name);
        if (p == null || packages == null) {
            return -1;
        }
        if (add) {
            p.packages(id).addAll(Arrays.asList(packages));
        } else {
            p.packages(id).removeAll(Arrays.asList(packages));
        }
        return 0;
    }

    private synchronized int changeAll(int id, String name, boolean add) {
        Profile p = profile(id, name);
        if (p == null) {
            return -1;
        }
        if (add) {
            p.allPackages.add(id);
        } else {
            p.allPackages.remove(id);
        }
        return 0;
    }

    /** The packages routed through the profile one by one; null for an unknown profile. */
    private synchronized String[] packages(int id, String name) {
        Profile p = profile(id, name);
        return p == null ? null : p.packages(id).toArray(new String[0]);
    }

    public int addPackagesToVpn(String[] packages, String name) {
        return change(0, packages, name, true);
    }

    public int removePackagesFromVpn(String[] packages, String name) {
        return change(0, packages, name, false);
    }

    public String[] getAllPackagesInVpnProfile(String name) {
        return packages(0, name);
    }

    public int addAllPackagesToVpn(String name) {
        return changeAll(0, name, true);
    }

    public int removeAllPackagesFromVpn(String name) {
        return changeAll(0, name, false);
    }

    public int addContainerPackagesToVpn(int containerId, String[] packages, String name) {
        return change(containerId, packages, name, true);
    }

    public int removeContainerPackagesFromVpn(int containerId, String[] packages, String name) {
        return change(containerId, packages, name, false);
    }

    public String[] getAllContainerPackagesInVpnProfile(int containerId, String name) {
        return packages(containerId, name);
    }

    public int addAllContainerPackagesToVpn(int containerId, String name) {
        return changeAll(containerId, name, true);
    }

    public int removeAllContainerPackagesFromVpn(int containerId, String name) {
        return changeAll(containerId, name, false);
    }
}
