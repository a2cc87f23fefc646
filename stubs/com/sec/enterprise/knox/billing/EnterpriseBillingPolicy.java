/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox.billing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The split billing of one container: its billing profiles, which of them are active, and the
 * apps ("*" for all) bound to each. Calls on an unknown profile answer false; a profile without
 * APNs is not created or updated.
 */
public class EnterpriseBillingPolicy {

    private final Map<String, EnterpriseBillingProfile> profiles = new LinkedHashMap<>();
    private final Set<String> active = new HashSet<>();
    /** Profile name by app. */
    private final Map<String, String> bindings = new LinkedHashMap<>();

    /** Made once per container by KnoxContainerManager.getEnterpriseBillingPolicy. */
    public EnterpriseBillingPolicy() {
    }

    public synchronized boolean createProfile(EnterpriseBillingProfile profile) {
        if (profile == null || profile.getProfileName() == null || profile.apns.isEmpty()
                || profiles.containsKey(profile.getProfileName())) {
            return false;
        }
        profiles.put(profile.getProfileName(), profile);
        return true;
    }

    public synchronized boolean updateProfile(EnterpriseBillingProfile profile) {
        if (profile == null || profile.apns.isEmpty() || !profiles.containsKey(profile.getProfileName())) {
            return false;
        }
        profiles.put(profile.getProfileName(), profile);
        return true;
    }

    /** Removes a profile, its activation and its bindings. */
    public synchronized boolean removeProfile(String name) {
        if (profiles.remove(name) == null) {
            return false;
        }
        active.remove(name);
        bindings.values().removeIf(name::equals);
        return true;
    }

    public synchronized List<String> getAvailableProfiles() {
        return new ArrayList<>(profiles.keySet());
    }

    public synchronized boolean activateProfile(String name, boolean activate) {
        if (!profiles.containsKey(name)) {
            return false;
        }
        if (activate) {
            active.add(name);
        } else {
            active.remove(name);
        }
        return true;
    }

    public synchronized boolean isProfileActive(String name) {
        return active.contains(name);
    }

    public synchronized boolean bindAppsToProfile(String name, List<String> apps) {
        if (!profiles.containsKey(name) || apps == null) {
            return false;
        }
        for (String app : apps) {
            bindings.put(app, name);
        }
        return true;
    }

    public synchronized boolean unbindAppsFromProfile(String name, List<String> apps) {
        if (!profiles.containsKey(name) || apps == null) {
            return false;
        }
        for (String app : apps) {
            bindings.remove(app, name);
        }
        return true;
    }

    /** The profile the app is bound to, or null. */
    public synchronized EnterpriseBillingProfile getBoundedProfile(String app) {
        String name = bindings.get(app);
        return name == null ? null : profiles.get(name);
    }
}
