/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox;

import android.os.Bundle;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The single sign-on setup of one container, per SSO type: customer id and info, the apps
 * whitelisted for a customer, whether SSO is set up, and the data pushed to it. Ints answer 0 on
 * success and -1 on failure.
 */
public class EnterpriseSSOPolicy {

    private final Map<String, String> customerIds = new HashMap<>();
    private final Map<String, String[]> customerInfo = new HashMap<>();
    private final Map<String, Set<String>> whitelists = new HashMap<>();
    private final Set<String> ready = new LinkedHashSet<>();
    private final Map<String, Bundle> data = new HashMap<>();
    private final Map<String, Integer> reauthentications = new HashMap<>();

    public EnterpriseSSOPolicy() {
    }

    public synchronized String getSSOCustomerId(String type) {
        return customerIds.get(type);
    }

    public synchronized int setSSOCustomerId(String type, String customerId) {
        if (type == null || customerId == null) {
            return -1;
        }
        customerIds.put(type, customerId);
        return 0;
    }

    public synchronized int setCustomerInfo(String type, String company, String icon) {
        if (type == null) {
            return -1;
        }
        customerInfo.put(type, new String[] {company, icon});
        return 0;
    }

    /** The whitelist belongs to the customer id set for the type. */
    private Set<String> whitelist(String type, String customerId) {
        if (customerId == null || !customerId.equals(customerIds.get(type))) {
            return null;
        }
        return whitelists.computeIfAbsent(type, k -> new LinkedHashSet<>());
    }

    public synchronized int setSSOWhiteList(String type, String customerId, List<String> packages) {
        Set<String> list = whitelist(type, customerId);
        if (list == null || packages == null) {
            return -1;
        }
        list.addAll(packages);
        return 0;
    }

    public synchronized int deleteSSOWhiteList(String type, String customerId, List<String> packages) {
        Set<String> list = whitelist(type, customerId);
        if (list == null || packages == null) {
            return -1;
        }
        list.removeAll(packages);
        return 0;
    }

    public synchronized boolean getAppAllowedState(String type, String packageName) {
        Set<String> list = whitelists.get(type);
        return list != null && list.contains(packageName);
    }

    public synchronized int setupSSO(String type) {
        if (type == null) {
            return -1;
        }
        ready.add(type);
        return 0;
    }

    public synchronized boolean isSSOReady(String type) {
        return ready.contains(type);
    }

    public synchronized int pushSSOData(String type, Bundle bundle) {
        if (type == null || bundle == null) {
            return -1;
        }
        data.put(type, new Bundle(bundle));
        return 0;
    }

    /** Makes the user sign in again; the device counts the requests. */
    public synchronized int forceReauthenticate(String type) {
        if (type == null) {
            return -1;
        }
        reauthentications.merge(type, 1, Integer::sum);
        return 0;
    }
}
