/*
 * Holds a firewall policy as five string lists plus a URL filter report flag, filled from typed
 * KnoxFirewall rows in which the type code picks the target. Whether the policy is applied is not
 * stored on the object. It is read and written through the provider's firewall changed flag,
 * inverted.
 */
package com.telravio.agent.samsung.knox.firewall;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicy;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.utils.SqliteUtils;

import java.util.ArrayList;
import java.util.List;

public class KnoxFirewallPolicy extends AbstractKnoxPolicy {

    /**
     * Type codes matched against KnoxFirewall.type; the constructor ignores rows with any other
     * code.
     */
    public static final int TYPE_ALLOW_RULES = 1;
    public static final int TYPE_DENY_RULES = 2;
    public static final int TYPE_REDIRECT_EXCEPTIONS_RULES = 3;
    public static final int TYPE_REROUTE_RULES = 4;
    public static final int TYPE_URL_FILTER_LIST = 5;
    public static final int TYPE_URL_FILTER_REPORT_ENABLED = 6;

    private List<String> allowRules = new ArrayList<String>();
    private List<String> denyRules = new ArrayList<String>();
    private List<String> redirectExceptionsRules = new ArrayList<String>();
    private List<String> rerouteRules = new ArrayList<String>();
    private List<String> urlFilterList = new ArrayList<String>();
    /**
     * Stays false unless a row of type 6 sets it.
     */
    private boolean urlFilterReportEnabled;

    public KnoxFirewallPolicy() {
    }

    /**
     * Appends each row's value to the list for its type, in input order and keeping duplicates.
     * For type 6, the value is parsed with Integer.valueOf, so non-numeric text throws
     * NumberFormatException. The parsed number is turned into a boolean by SqliteUtils.intToBool,
     * and the last such row wins.
     */
    public KnoxFirewallPolicy(List<KnoxFirewall> items) {
        for(KnoxFirewall item:items){
            if(item.type == TYPE_ALLOW_RULES){
                allowRules.add(item.value);
            }else if(item.type == TYPE_DENY_RULES){
                denyRules.add(item.value);
            }else if(item.type == TYPE_REDIRECT_EXCEPTIONS_RULES){
                redirectExceptionsRules.add(item.value);
            }else if(item.type == TYPE_REROUTE_RULES){
                rerouteRules.add(item.value);
            }else if(item.type == TYPE_URL_FILTER_LIST){
                urlFilterList.add(item.value);
            }else if(item.type == TYPE_URL_FILTER_REPORT_ENABLED){
                urlFilterReportEnabled = SqliteUtils.intToBool(Integer.valueOf(item.value));
            }
        }
    }

    @Override
    public boolean isPolicyApplied() {
        // Applied means the provider's firewall changed flag is clear.
        return !KnoxProviderUtils.isFirewallPolicyChanged();
    }

    @Override
    public void setPolicyApplied(boolean policyApplied) {
        // Marking the policy applied clears the changed flag, and marking it not applied sets it.
        KnoxProviderUtils.setFirewallPolicyChanged(!policyApplied);
    }

    /**
     * Getters return the held list itself and setters store the reference given, so changes
     * through either side show in the other.
     */
    public List<String> getAllowRules() {
        return allowRules;
    }

    public void setAllowRules(List<String> allowRules) {
        this.allowRules = allowRules;
    }

    public List<String> getDenyRules() {
        return denyRules;
    }

    public void setDenyRules(List<String> denyRules) {
        this.denyRules = denyRules;
    }

    public List<String> getRedirectExceptionsRules() {
        return redirectExceptionsRules;
    }

    public void setRedirectExceptionsRules(List<String> redirectExceptionsRules) {
        this.redirectExceptionsRules = redirectExceptionsRules;
    }

    public List<String> getRerouteRules() {
        return rerouteRules;
    }

    public void setRerouteRules(List<String> rerouteRules) {
        this.rerouteRules = rerouteRules;
    }

    public List<String> getUrlFilterList() {
        return urlFilterList;
    }

    public void setUrlFilterList(List<String> urlFilterList) {
        this.urlFilterList = urlFilterList;
    }

    public boolean isUrlFilterReportEnabled() {
        return urlFilterReportEnabled;
    }

    public void setUrlFilterReportEnabled(boolean urlFilterReportEnabled) {
        this.urlFilterReportEnabled = urlFilterReportEnabled;
    }

}
