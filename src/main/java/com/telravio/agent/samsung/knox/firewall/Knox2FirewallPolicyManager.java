/*
 * Brings the Knox container's firewall in line with the stored firewall policy and reports how
 * each category fared. applyPolicy checks the container state and the provider's changed flag. It
 * then gets the container FirewallPolicy through Knox2Manager, resets the shared counters and
 * status map, and runs appliPolicyForKnox2. That method diffs four iptables rule categories
 * against what the device already holds, then syncs the URL filter list, its enabled flag and its
 * report flag. The fields total, successCount, statusDetails, removeResult and addResult are
 * instance state shared by these two methods. loadPolicy rebuilds the policy from provider rows
 * and stores it with setPolicy, and applyPolicy reads it back through getPolicy.
 */
package com.telravio.agent.samsung.knox.firewall;

import android.app.enterprise.FirewallPolicy;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.agent.Knox2Manager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.container.KnoxContainerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class Knox2FirewallPolicyManager extends AbstractKnoxPolicyManager {
    /**
     * Created lazily on the first getInstance call and reused afterwards, so the result fields
     * below carry values from one run into the next.
     */
    private static Knox2FirewallPolicyManager instance = null;
    private static final String TAG = "KnoxFirewallPolicyManager";
    /**
     * Number of categories reported in the current run; successCount counts the ones whose result
     * was true, and both go to the notification.
     */
    int total;
    int successCount;
    /**
     * Maps each notification key, such as knox_firewall_allow_rules, to that category's result.
     */
    HashMap<String,Boolean> statusDetails = new HashMap<String, Boolean>();
    /**
     * Hold the last remove and add results inside one category; they start true so that a category
     * with nothing to change counts as a success.
     */
    boolean removeResult=true;
    boolean addResult=true;

    private Knox2FirewallPolicyManager() {
    }

    public static Knox2FirewallPolicyManager getInstance() {
        if (instance == null) {
            instance = new Knox2FirewallPolicyManager();
        }
        return instance;
    }

    @Override
    public boolean isAllowed() {
        // Policy can be applied only when the Knox instance reports container status 91.
        return (AbstractKnoxManager.getKnoxInstance().getContainerStatus() == 91);
    }

    @Override
    public boolean isAllowed(int command) {
        // The per-command check is not supported here; every call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void applyPolicy() {
        if (!isAllowed()) {
            LogUtil.info(TAG, "Not in the right states to apply policy.");
        } else if (getPolicy().isPolicyApplied()) {
            LogUtil.info(TAG, "Policy was applied.");
        } else {
            LogUtil.info(TAG, "Attempt to apply firewall policy.");
            KnoxFirewallPolicy policy = (KnoxFirewallPolicy) getPolicy();
            try {
                // The cast expects the Knox instance to be a Knox2Manager; only SecurityException
                // is caught below.
                Knox2Manager knoxManager = (Knox2Manager) AbstractKnoxManager.getKnoxInstance();
                KnoxContainerManager ecm = knoxManager.getKnoxContainerManager();
                FirewallPolicy firewallPolicy = ecm.getFirewallPolicy();
                // Reset before each run because the singleton keeps the counts and results from
                // the previous run.
                total=0;
                successCount=0;
                if (statusDetails != null) {
                    statusDetails.clear();
                }
                statusDetails = new HashMap<String, Boolean>();
                removeResult=true;
                addResult=true;
                appliPolicyForKnox2(policy, firewallPolicy);

                // Clears the provider's changed flag even if some categories failed; per-category
                // results reach the outside only through the notification below.
                policy.setPolicyApplied(true);
                KnoxNotificationUtils.notify("knox_firewall",total,successCount,statusDetails);

            } catch (SecurityException e) {
                LogUtil.warning(TAG, "Failed to apply firewall policy. \n" + e);
                // On this path setPolicyApplied is never reached, so the changed flag stays set
                // and the next applyPolicy call tries again.
                KnoxNotificationUtils.notify("knox_firewall", false);
            }
        }
    }



    /**
     * Each of the four iptables categories follows the same pattern: remove the rules the device
     * has that the policy lacks, then add the rules the policy has that the device lacks. For
     * example, applied [A,B] and policy [B,C] give remove [A] and add [C]. An empty diff skips its
     * call and leaves its result true.
     */
    private void appliPolicyForKnox2(KnoxFirewallPolicy policy, FirewallPolicy firewallPolicy){
        //step1. update iptable allow rules
        List<String> appliedAllowRules = firewallPolicy.getIptablesAllowRules();
        // Rules installed on the device but absent from the policy are the ones to remove.
        final List<String> removeAllowRules = findNotContainedRoles(appliedAllowRules, policy.getAllowRules());
        // Rules in the policy but not yet installed are the ones to add.
        final List<String> addAllowRules = findNotContainedRoles(policy.getAllowRules(), appliedAllowRules);
        if (removeAllowRules.size() > 0) {
            removeResult = firewallPolicy.removeIptablesAllowRules(removeAllowRules);
            printList("remove AllowRules", removeAllowRules);
            LogUtil.debug(TAG,"actuall remove allow rule: return "+removeResult);
        }
        if (addAllowRules.size() > 0) {
            addResult = firewallPolicy.addIptablesAllowRules(addAllowRules);
            printList("add AllowRules:",addAllowRules);
            LogUtil.debug(TAG,"actuall add allow rule: return "+addResult);
        }
        // Logs the full wanted list, not just the diff, together with the combined remove-and-add
        // result.
        LogUtil.info(TAG, "Set IP table allow rules " + Arrays.toString(policy.getAllowRules().toArray()) + ", result=" + (removeResult&&addResult));
        //report status
        statusDetails.put("knox_firewall_allow_rules", removeResult&&addResult);
        total++;
        if(removeResult&&addResult)
            successCount++;
        // Reset so that a failure in the allow category does not carry over into the deny
        // category's result.
        removeResult=true;
        addResult=true;

        //step2. update iptable deny rules
        List<String> appliedDenyRules = firewallPolicy.getIptablesDenyRules();
        final List<String> removeDenyRules = findNotContainedRoles(appliedDenyRules, policy.getDenyRules());
        final List<String> addDenyRules = findNotContainedRoles(policy.getDenyRules(), appliedDenyRules);
        if (removeDenyRules.size() > 0) {
            removeResult = firewallPolicy.removeIptablesDenyRules(removeDenyRules);
            printList("removeDenyRules:",removeDenyRules);
            LogUtil.debug(TAG,"actuall remove rule: return "+removeResult);
        }
        if (addDenyRules.size() > 0) {
            addResult = firewallPolicy.addIptablesDenyRules(addDenyRules);
            printList("addDenyRules:",addDenyRules);
            LogUtil.debug(TAG,"actuall add rule: return "+addResult);
        }
        LogUtil.info(TAG, "Set IP table deny rules " + Arrays.toString(policy.getDenyRules().toArray()) + ", result=" + (removeResult&&addResult));
        //report status
        statusDetails.put("knox_firewall_deny_rules", removeResult&&addResult);
        total++;
        if(removeResult&&addResult)
            successCount++;
        // Reset again before the redirect exceptions category, for the same reason.
        removeResult=true;
        addResult=true;


        //step3. update redirect exceptions rules
        List<String> appliedRedirectRules = firewallPolicy.getIptablesRedirectExceptionsRules();
        final List<String> removeRedirectRules = findNotContainedRoles(appliedRedirectRules, policy.getRedirectExceptionsRules());
        final List<String> addRedirectRules = findNotContainedRoles(policy.getRedirectExceptionsRules(), appliedRedirectRules);
        if (removeRedirectRules.size() > 0) {
            removeResult = firewallPolicy.removeIptablesRedirectExceptionsRules(removeRedirectRules);
            printList("removeRedirectRules:",removeRedirectRules);
            LogUtil.debug(TAG,"actuall remove rule: return "+removeResult);
        }
        if (addRedirectRules.size() > 0) {
            addResult = firewallPolicy.addIptablesRedirectExceptionsRules(addRedirectRules);
            printList("addRedirectRules:",addRedirectRules);
            LogUtil.debug(TAG,"actuall add rule: return "+addResult);
        }
        LogUtil.info(TAG, "Set redirect exceptions rules " + Arrays.toString(policy.getRedirectExceptionsRules().toArray()) + ", result=" + (removeResult&&addResult));
        //report status
        statusDetails.put("knox_firewall_redirect_ex_rules", removeResult&&addResult);
        total++;
        if(removeResult&&addResult)
            successCount++;
        removeResult=true;
        addResult=true;

        //step4. update reroute rules
        List<String> appliedRerouteRules = firewallPolicy.getIptablesRerouteRules();
        final List<String> removeRerouteRules = findNotContainedRoles(appliedRerouteRules, policy.getRerouteRules());
        final List<String> addRerouteRules = findNotContainedRoles(policy.getRerouteRules(), appliedRerouteRules);
        if (removeRerouteRules.size() > 0) {
            removeResult = firewallPolicy.removeIptablesRerouteRules(removeRerouteRules);
            printList("removeRerouteRules:",removeRerouteRules);
            LogUtil.debug(TAG,"actuall remove rule: return "+removeResult);
        }
        if (addRerouteRules.size() > 0) {
            addResult = firewallPolicy.addIptablesRerouteRules(addRerouteRules);
            printList("addRerouteRules:",addRerouteRules);
            LogUtil.debug(TAG,"actuall add rule: return "+addResult);
        }
        LogUtil.info(TAG, "Set reroute rules " + Arrays.toString(policy.getRerouteRules().toArray()) + ", result=" + (removeResult&&addResult));
        //report status
        statusDetails.put("knox_firewall_reroute_rules", removeResult&&addResult);
        // The reroute category is the last one that uses removeResult and addResult, so they are
        // not reset here.
        total++;
        if(removeResult&&addResult)
            successCount++;

        // step5. setIptablesOption
        int iptableRuleCount = addAllowRules.size() + removeAllowRules.size() + addDenyRules.size() + removeDenyRules.size()
                + addRerouteRules.size() + removeRerouteRules.size() + addRedirectRules.size() + removeRedirectRules.size();
        boolean result = true;
        if (iptableRuleCount > 0) {
            result = firewallPolicy.setIptablesOption(true);
            LogUtil.info(TAG, "Set IP table options true" + ", result=" + result);
        }

        // step6. setURLFilterList
        List<String> appliedUrlFilters = firewallPolicy.getURLFilterList();
        result = true;
        // Compares the lists as sets, so a change in order or in duplicates alone does not trigger
        // a rewrite; when they differ, the whole list is replaced.
        if (!isSameList(appliedUrlFilters, policy.getUrlFilterList())) {
            result = firewallPolicy.setURLFilterList(policy.getUrlFilterList());
            printList("setURLFilterList:",policy.getUrlFilterList());
        }
        LogUtil.info(TAG, "Set url filter list " + Arrays.toString(policy.getUrlFilterList().toArray()) + ", result=" + result);
        //report status
        statusDetails.put("knox_firewall_url_filtering", result);
        total++;
        if(result)
            successCount++;

        //step7. setURLFilterEnabled
        result = true;
        // URL filtering should be on exactly when the policy's filter list is non-empty, and the
        // setter is called only when the device disagrees. This result is logged but not added to
        // statusDetails or the counts.
        if(firewallPolicy.getURLFilterEnabled() != (policy.getUrlFilterList().size() > 0)){
            result = firewallPolicy.setURLFilterEnabled(policy.getUrlFilterList().size() > 0);
            LogUtil.debug(TAG,"actually setURLFilterEnabled:"+(policy.getUrlFilterList().size() > 0));
        }
        LogUtil.info(TAG, "Set url filter list enabled " + (policy.getUrlFilterList().size() > 0 ? "true" : "false") + ", result=" + result);

        //step8.setURLFilterReportEnabled
        result = true;
        // The report flag is written only when the device value differs from the policy value;
        // unlike step 7, its result is counted.
        if(firewallPolicy.getURLFilterReportEnabled() != policy.isUrlFilterReportEnabled()){
            result = firewallPolicy.setURLFilterReportEnabled(policy.isUrlFilterReportEnabled());
            LogUtil.debug(TAG,"actually setURLFilterReportEnabled:"+policy.isUrlFilterReportEnabled());
        }
        LogUtil.info(TAG, "Set url filter report enabled to " + policy.isUrlFilterReportEnabled() + ", result=" + result);
        //report status
        statusDetails.put("knox_firewall_url_filtering_report", result);
        total++;
        if(result)
            successCount++;

    }

    /**
     * Returns the elements of main that are absent from base, keeping main's order and duplicates.
     * For example, main [A,B,A] with base [B] gives [A,A]. The HashSet keeps each lookup
     * constant-time.
     */
    private List<String> findNotContainedRoles(List<String> main, List<String> base){
        List<String> notContained = new ArrayList<String>();
        Set<String> baseSet = new HashSet<String>(base);
        for(String s:main){
            if(!baseSet.contains(s))
                notContained.add(s);
        }
        return notContained;
    }

    /**
     * Returns true when every element of dest is in src and every element of src is in dest, which
     * is set equality. For example, [a,b,a] against [b,a] gives true. A null list paired with a
     * non-null one gives false.
     */
    private boolean isSameList(List<String> src,List<String> dest){
        boolean equal = false;
        if (!(src == null && dest != null) && !(src != null && dest == null)) {
            Set<String> srcSet = new HashSet<String>(src);
            Iterator<String> iterator = dest.iterator();

            String item;
            do {
                // Once every element of dest has been found in src, the inner loop checks the
                // reverse direction and returns true only if it runs out without a miss.
                if (!iterator.hasNext()) {
                    Set<String> destSet = new HashSet<String>(dest);
                    iterator = src.iterator();
                    do {
                        if (!iterator.hasNext()) {
                            return true;
                        }
                        item = iterator.next();
                    } while(destSet.contains(item));
                    return equal;
                }
                item = iterator.next();
            } while(srcSet.contains(item));
        }
        return equal;
    }

    /**
     * Logs the message, then each element on its own debug line; a null list logs only the
     * message.
     */
    private void printList(String msg,List<String> list){
        LogUtil.debug(TAG,msg);
        if(list!=null){
            Iterator<String> iterator = list.iterator();
            while(iterator.hasNext()){
                LogUtil.debug(TAG,iterator.next());
            }
        }
    }


    @Override
    public void loadPolicy() {
        // Builds a fresh policy from the provider rows each time, replacing whatever policy was
        // held before.
        KnoxFirewallPolicy newPolicy = new KnoxFirewallPolicy(KnoxProviderUtils.getFirewallPolicies());
        setPolicy(newPolicy);
    }
}
