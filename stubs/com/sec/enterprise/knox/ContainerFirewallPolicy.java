/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The KNOX1 firewall of one container: its iptables rule lists and URL filter. */
public class ContainerFirewallPolicy {

    private final Map<String, List<String>> rules = new HashMap<>();
    private boolean iptablesOption;
    private List<String> urlFilterList = new ArrayList<>();
    private boolean urlFilterEnabled;
    private boolean urlFilterReportEnabled;

    ContainerFirewallPolicy() {
    }

    private synchronized boolean add(String kind, List<String> list) {
        if (list == null) {
            return false;
        }
        List<String> current = rules.computeIfAbsent(kind, k -> new ArrayList<>());
        // Rules are kept as text only and never applied to traffic, whereas the Knox firewall
        // enforces them for the container.
        for (String rule : list) {
            if (!current.contains(rule)) {
                current.add(rule);
            }
        }
        return true;
    }

    private synchronized boolean remove(String kind, List<String> list) {
        if (list == null) {
            return false;
        }
        rules.computeIfAbsent(kind, k -> new ArrayList<>()).removeAll(list);
        return true;
    }

    private synchronized List<String> get(String kind) {
        return new ArrayList<>(rules.computeIfAbsent(kind, k -> new ArrayList<>()));
    }

    public boolean addIptablesAllowRules(List<String> list) {
        return add("allow", list);
    }

    public boolean removeIptablesAllowRules(List<String> list) {
        return remove("allow", list);
    }

    public List<String> getIptablesAllowRules() {
        return get("allow");
    }

    public boolean addIptablesDenyRules(List<String> list) {
        return add("deny", list);
    }

    public boolean removeIptablesDenyRules(List<String> list) {
        return remove("deny", list);
    }

    public List<String> getIptablesDenyRules() {
        return get("deny");
    }

    public boolean addIptablesRedirectExceptionsRules(List<String> list) {
        return add("redirectExceptions", list);
    }

    public boolean removeIptablesRedirectExceptionsRules(List<String> list) {
        return remove("redirectExceptions", list);
    }

    public List<String> getIptablesRedirectExceptionsRules() {
        return get("redirectExceptions");
    }

    public boolean addIptablesRerouteRules(List<String> list) {
        return add("reroute", list);
    }

    public boolean removeIptablesRerouteRules(List<String> list) {
        return remove("reroute", list);
    }

    public List<String> getIptablesRerouteRules() {
        return get("reroute");
    }

    public synchronized boolean setIptablesOption(boolean enable) {
        iptablesOption = enable;
        return true;
    }

    public synchronized boolean setURLFilterList(List<String> list) {
        if (list == null) {
            return false;
        }
        // The list is only stored, so no URL is blocked here as it is by the Knox URL filter.
        urlFilterList = new ArrayList<>(list);
        return true;
    }

    public synchronized List<String> getURLFilterList() {
        return new ArrayList<>(urlFilterList);
    }

    public synchronized boolean setURLFilterEnabled(boolean enable) {
        urlFilterEnabled = enable;
        return true;
    }

    public synchronized boolean getURLFilterEnabled() {
        return urlFilterEnabled;
    }

    public synchronized boolean setURLFilterReportEnabled(boolean enable) {
        urlFilterReportEnabled = enable;
        return true;
    }

    public synchronized boolean getURLFilterReportEnabled() {
        return urlFilterReportEnabled;
    }
}
