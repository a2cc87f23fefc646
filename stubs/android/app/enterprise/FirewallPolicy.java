/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

import java.util.ArrayList;
import java.util.List;

/**
 * Iptables rule lists and the URL filter. An add keeps each rule once; a remove of a rule not
 * held answers false.
 */
public class FirewallPolicy {

    private final List<String> allowRules = new ArrayList<>();
    private final List<String> denyRules = new ArrayList<>();
    private final List<String> rerouteRules = new ArrayList<>();
    private final List<String> redirectExceptionsRules = new ArrayList<>();
    private boolean iptablesEnabled;
    private final List<String> urlFilterList = new ArrayList<>();
    private boolean urlFilterEnabled;
    private boolean urlFilterReportEnabled;

    public FirewallPolicy() {
    }

    public boolean addIptablesAllowRules(List<String> rules) {
        return add(allowRules, rules);
    }

    public boolean removeIptablesAllowRules(List<String> rules) {
        return remove(allowRules, rules);
    }

    public List<String> getIptablesAllowRules() {
        return new ArrayList<>(allowRules);
    }

    public boolean addIptablesDenyRules(List<String> rules) {
        return add(denyRules, rules);
    }

    public boolean removeIptablesDenyRules(List<String> rules) {
        return remove(denyRules, rules);
    }

    public List<String> getIptablesDenyRules() {
        return new ArrayList<>(denyRules);
    }

    public boolean addIptablesRerouteRules(List<String> rules) {
        return add(rerouteRules, rules);
    }

    public boolean removeIptablesRerouteRules(List<String> rules) {
        return remove(rerouteRules, rules);
    }

    public List<String> getIptablesRerouteRules() {
        return new ArrayList<>(rerouteRules);
    }

    public boolean addIptablesRedirectExceptionsRules(List<String> rules) {
        return add(redirectExceptionsRules, rules);
    }

    public boolean removeIptablesRedirectExceptionsRules(List<String> rules) {
        return remove(redirectExceptionsRules, rules);
    }

    public List<String> getIptablesRedirectExceptionsRules() {
        return new ArrayList<>(redirectExceptionsRules);
    }

    /** Turns enforcement of the iptables rules on or off. */
    public boolean setIptablesOption(boolean enable) {
        // Only the flag is kept; unlike the real policy, no rule list is ever applied to the
        // device's iptables.
        iptablesEnabled = enable;
        return true;
    }

    /** Replaces the list; null clears it. */
    public boolean setURLFilterList(List<String> urls) {
        urlFilterList.clear();
        return urls == null || add(urlFilterList, urls);
    }

    public List<String> getURLFilterList() {
        return new ArrayList<>(urlFilterList);
    }

    public boolean setURLFilterEnabled(boolean enable) {
        // The flag is stored only; unlike the real policy, no URL on the list is blocked or
        // reported.
        urlFilterEnabled = enable;
        return true;
    }

    public boolean getURLFilterEnabled() {
        return urlFilterEnabled;
    }

    public boolean setURLFilterReportEnabled(boolean enable) {
        urlFilterReportEnabled = enable;
        return true;
    }

    public boolean getURLFilterReportEnabled() {
        return urlFilterReportEnabled;
    }

    private static boolean add(List<String> held, List<String> items) {
        if (items == null) {
            return false;
        }
        for (String item : items) {
            if (!held.contains(item)) {
                held.add(item);
            }
        }
        return true;
    }

    /** Takes the items out; true only if all of them were held. */
    private static boolean remove(List<String> held, List<String> items) {
        if (items == null) {
            return false;
        }
        boolean all = held.containsAll(items);
        held.removeAll(items);
        return all;
    }
}
