/*
 * Brings the container's firewall configuration in line with a stored policy. loadPolicy builds a
 * KnoxFirewallPolicy from provider data and stores it through setPolicy, and applyPolicy reads it
 * back through getPolicy. For each of the four iptables rule categories, applyPolicy works out
 * which rules to remove and which to add, and sends only those changes to the SDK. It then turns
 * on the iptables option if any rule changed, and syncs the URL filter list, its enabled flag and
 * its report flag. The outcome of each category goes into a map and two counters, which are passed
 * to KnoxNotificationUtils, and a SecurityException sends a failure notification instead.
 */
package com.telravio.agent.samsung.knox.firewall;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.ContainerFirewallPolicy;
import com.sec.enterprise.knox.EnterpriseContainerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class for handling Knox firewall policies.
 */
public final class KnoxFirewallPolicyManager extends AbstractKnoxPolicyManager {

    /**
     * Log tag passed to every LogUtil call in this class.
     */
    private final static String TAG = "KnoxFirewallPolicyManager";
    private static KnoxFirewallPolicyManager instance;

    /**
     * Private so that instances come only from getInstance.
     */
    private KnoxFirewallPolicyManager() {
    }

    /**
     * Gets the single instance of KnoxFirewallPolicyManager.
     * @return instance of the KnoxFirewallPolicyManager
     */
    public static KnoxFirewallPolicyManager getInstance() {
        // The instance is created on the first call, and every later call returns that same
        // object.
        if (instance == null) {
            instance = new KnoxFirewallPolicyManager();
        }
        return instance;
    }

    @Override
    public boolean isAllowed(){
        // The status is read from the shared Knox agent on every call, so the answer follows the
        // container's current state.
        int containerStatus = AbstractKnoxManager.getKnoxInstance().getContainerStatus();
        // Policy may only be applied when the container reports status 91
        return containerStatus == 91;
    }

    @Override
    public boolean isAllowed(int operationMode) {
        // The operation-mode variant is not supported, and any call to it throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void applyPolicy() {
        // The checks run in order: container status first, then the applied flag. Once
        // setPolicyApplied(true) has run on the current policy, later calls stop at the second
        // check.
        if (!isAllowed()) {
        	LogUtil.info(TAG, "Not in the right states to apply policy.");
            return;
        }
        if (getPolicy().isPolicyApplied()) {
            LogUtil.info(TAG, "Policy was applied.");
            return;
        } 
        
        LogUtil.info(TAG, "Attempt to apply firewall policy.");
        KnoxFirewallPolicy policy = (KnoxFirewallPolicy)getPolicy();
        try{
            // The first counter counts the categories that were attempted and the second counts
            // those that succeeded. On the success path both are compared over six entries: four
            // rule categories, URL filtering and the filter report.
            int allTargetingConfigureCounts = 0; 
            int allConfiguredResultCounts = 0;
            // Maps each category key to whether that category succeeded, for the notification.
            HashMap<String, Boolean> map = new HashMap<String, Boolean>();            
            AbstractKnoxManager knoxAgent = AbstractKnoxManager.getKnoxInstance();
            EnterpriseContainerManager ecm = knoxAgent.getEnterpriseContainerManager();
            // Every read and write below goes through this one ContainerFirewallPolicy.
            ContainerFirewallPolicy firewallPolicy = ecm.getContainerFirewallPolicy();
            boolean result = true;
            
            //AllowRules
            List<String> currentAllowroleList = firewallPolicy.getIptablesAllowRules();
            
            // Diffs in both directions. Rules that are on the device but not in the policy get
            // removed, and rules in the policy but not on the device get added. Example: current
            // [A,B] and desired [B,C] give remove [A] and add [C], and B is left alone.
            List<String> removeAllowRoleList  = findNotContainedRoles(currentAllowroleList,policy.getAllowRules());
            List<String> addAllowRoleList = findNotContainedRoles(policy.getAllowRules(), currentAllowroleList);
            
            // These default to true, so a category with nothing to change counts as a success.
            boolean resultOfRemoveRules = true;
            boolean resultOfAddRules = true;
            // The SDK is called only when there is something to remove.
            if(removeAllowRoleList.size() > 0 ) {
            	resultOfRemoveRules = firewallPolicy.removeIptablesAllowRules(removeAllowRoleList);
            	printList("remove AllowRules", removeAllowRoleList);
                LogUtil.debug(TAG,"actuall remove allow rule: return " +
            				resultOfRemoveRules);
            }
            if (addAllowRoleList.size() > 0) {
            	resultOfAddRules = firewallPolicy.addIptablesAllowRules(addAllowRoleList);
            	printList("add AllowRules:", addAllowRoleList);
            	LogUtil.debug(TAG,"actuall add allow rule: return " + resultOfAddRules);
            }
			// Here result only feeds the log line below.
			result = resultOfRemoveRules && resultOfAddRules;
            LogUtil.info(TAG, "Set IP table allow rules " 
            				   + Arrays.toString(policy.getAllowRules().toArray()) 
            				   + ", result=" + result);
            // A category succeeds only if both its remove step and its add step succeeded.
            map.put("knox_firewall_allow_rules", resultOfRemoveRules && resultOfAddRules);
            allTargetingConfigureCounts++;
            if(resultOfRemoveRules && resultOfAddRules) {
            	allConfiguredResultCounts++;
            }

            // Reset before each category so that a failure in the previous category does not carry
            // over.
            resultOfRemoveRules = true;
            resultOfAddRules = true;
            //IP Deny Rules
            List<String> currentdenyroleList = firewallPolicy.getIptablesDenyRules();
            // Same two-way diff as for allow rules, applied to deny rules.
            List<String> removeDenyRoleList  = findNotContainedRoles(currentdenyroleList,policy.getDenyRules());
            List<String> addDenyRoleList = findNotContainedRoles(policy.getDenyRules(), currentdenyroleList);

            if(removeDenyRoleList.size() > 0 ) {
            	resultOfRemoveRules = firewallPolicy.removeIptablesDenyRules(removeDenyRoleList);
            	printList("removeDenyRules:", removeDenyRoleList);
                LogUtil.debug(TAG,"actuall remove rule: return " +
            				resultOfRemoveRules);
            }
            if (addDenyRoleList.size() > 0) {
            	resultOfAddRules = firewallPolicy.addIptablesDenyRules(addDenyRoleList);
            	printList("addDenyRules:", addDenyRoleList);
            	LogUtil.debug(TAG,"actuall add rule: return " + resultOfAddRules);
            }
            result = resultOfRemoveRules && resultOfAddRules;
            LogUtil.info(TAG, "Set IP table deny rules " 
            				   + Arrays.toString(policy.getDenyRules().toArray()) 
            				   + ", result=" + result);
            map.put("knox_firewall_deny_rules", resultOfRemoveRules && resultOfAddRules);
            allTargetingConfigureCounts++;
            if(resultOfRemoveRules && resultOfAddRules) {
            	allConfiguredResultCounts++;
            }

            resultOfRemoveRules = true;
            resultOfAddRules = true;
            //IP RedirectException Rules
            List<String> currentredirectroleList  = firewallPolicy.getIptablesRedirectExceptionsRules();
            // Same two-way diff, applied to redirect-exception rules.
            List<String> removeRedirectRoleList  = findNotContainedRoles(currentredirectroleList,policy.getRedirectExceptionsRules());
            List<String> addRedirectRoleList = findNotContainedRoles(policy.getRedirectExceptionsRules(), currentredirectroleList);

            if(removeRedirectRoleList.size() > 0 ) {
            	resultOfRemoveRules = firewallPolicy.removeIptablesRedirectExceptionsRules(removeRedirectRoleList);
            	printList("removeRedirectRules:", removeRedirectRoleList);
                LogUtil.debug(TAG,"actuall remove rule: return " +
            				resultOfRemoveRules);
            }

            if (addRedirectRoleList.size() > 0) {
            	resultOfAddRules = firewallPolicy.addIptablesRedirectExceptionsRules(addRedirectRoleList);
            	printList("addRedirectRules:", addRedirectRoleList);
            	LogUtil.debug(TAG,"actuall add rule: return " + resultOfAddRules);
            }
            result = resultOfRemoveRules && resultOfAddRules;
            LogUtil.info(TAG, "Set redirect exceptions rules "
                           + Arrays.toString(policy.getRedirectExceptionsRules().toArray())
                           + ", result=" + result);            
            map.put("knox_firewall_redirect_ex_rules", resultOfRemoveRules && resultOfAddRules);
            allTargetingConfigureCounts++;
            if(resultOfRemoveRules && resultOfAddRules) {
            	allConfiguredResultCounts++;
            }

            resultOfRemoveRules = true;
            resultOfAddRules = true;
           //IP Reroute Rules
            List<String> currentrerouteroleList  = firewallPolicy.getIptablesRerouteRules();
            // Same two-way diff, applied to reroute rules.
            List<String> removeRerouteRoleList  = findNotContainedRoles(currentrerouteroleList,policy.getRerouteRules());
            List<String> addRerouteRoleList = findNotContainedRoles(policy.getRerouteRules(), currentrerouteroleList);

            if(removeRerouteRoleList.size() > 0 ) {
            	resultOfRemoveRules = firewallPolicy.removeIptablesRerouteRules(removeRerouteRoleList);
            	printList("removeRerouteRules:", removeRerouteRoleList);
                LogUtil.debug(TAG,"actuall remove rule: return " +
            				resultOfRemoveRules);
            }
            
            if (addRerouteRoleList.size() > 0) {
            	resultOfAddRules = firewallPolicy.addIptablesRerouteRules(addRerouteRoleList);
            	printList("addRerouteRules:", addRerouteRoleList);
            	LogUtil.debug(TAG,"actuall add rule: return " + resultOfAddRules);
            }
            
            result = resultOfRemoveRules && resultOfAddRules;
            LogUtil.info(TAG, "Set reroute rules "
                               + Arrays.toString(policy.getRerouteRules().toArray())
                               + ", result=" + result);            
            map.put("knox_firewall_reroute_rules", resultOfRemoveRules && resultOfAddRules);
            allTargetingConfigureCounts++;
            if(resultOfRemoveRules && resultOfAddRules) {
            	allConfiguredResultCounts++;
            }

            //IP Table common check;
            int totalrules = addAllowRoleList.size() +removeAllowRoleList.size() +
    				addDenyRoleList.size() + removeDenyRoleList.size()+
    				addRerouteRoleList.size() + removeRerouteRoleList.size()+
    				addRedirectRoleList.size() + removeRedirectRoleList.size();
            // totalrules is the number of rules added or removed across all four categories. For
            // example, a single added deny rule gives 1, which turns the iptables option on. When
            // nothing changed, the option is left as it is. The result of this call is only
            // logged, because result is reset to true just after.
            if (totalrules > 0) {
                result = firewallPolicy.setIptablesOption(true);
                LogUtil.info(TAG, "Set IP table options true"
                                 + ", result=" + result);       
            }
            
            //URL filtering rules check & apply
            result = true;                        
            // The URL list is compared as a set. If it differs, the whole list is replaced rather
            // than diffed.
            List<String> currenturlList   = firewallPolicy.getURLFilterList();
            if (!isSameList(currenturlList, policy.getUrlFilterList())) {
                result = firewallPolicy.setURLFilterList(policy.getUrlFilterList());                
                printList("setURLFilterList:", policy.getUrlFilterList());            	
            }
            LogUtil.info(TAG, "Set url filter list "
                               + Arrays.toString(policy.getUrlFilterList().toArray())
                               + ", result=" + result);            
            // Records only the outcome of the list replacement.
            map.put("knox_firewall_url_filtering", result);
            allTargetingConfigureCounts++;
            if(result) {
            	allConfiguredResultCounts++;
            }

            result = true;            
            // The wanted enabled state comes from whether the policy's URL list is non-empty, so
            // an empty list means filtering is disabled. The flag is written only when it differs
            // from the device. This outcome is logged but is not added to the map or the counters.
            if(firewallPolicy.getURLFilterEnabled() != (policy.getUrlFilterList().size() > 0)) {
               result = firewallPolicy.setURLFilterEnabled(policy.getUrlFilterList().size() > 0);
               LogUtil.debug(TAG,"actually setURLFilterEnabled:" + (policy.getUrlFilterList().size() > 0));
            }
            LogUtil.info(TAG, "Set url filter list enabled "
                               + (policy.getUrlFilterList().size() > 0 ? "true" : "false")
                               + ", result=" + result);     
         
            result = true;                    	
            // The report flag is also written only when the device value differs from the policy.
            if(firewallPolicy.getURLFilterReportEnabled() != policy.isUrlFilterReportEnabled()) {
               result = firewallPolicy.setURLFilterReportEnabled(policy.isUrlFilterReportEnabled());
               LogUtil.debug(TAG,"actually setURLFilterReportEnabled:" + policy.isUrlFilterReportEnabled());
            }
            LogUtil.info(TAG, 
            		"Set url filter report enabled to " + policy.isUrlFilterReportEnabled() +
            		", result=" + result);
            
            map.put("knox_firewall_url_filtering_report", result);
            allTargetingConfigureCounts++;
            if(result) {
            	allConfiguredResultCounts++;
            }

            // The policy is marked applied once every step has run, even if some categories
            // failed. Failures show up only through the map and the counters.
            policy.setPolicyApplied(true);
            // Example: if one of the six categories failed, the notification carries 6 targeted
            // and 5 configured.
            KnoxNotificationUtils.notify("knox_firewall", 
                    allTargetingConfigureCounts,allConfiguredResultCounts, map);
        }
        catch (SecurityException e) {
            // A SecurityException from any SDK call skips the remaining steps. The applied flag is
            // not set, so a later applyPolicy call tries again.
            LogUtil.warning(TAG,"Failed to apply firewall policy. \n" + e);
            KnoxNotificationUtils.notify("knox_firewall", false);
        }
    }
    
    /**
     * Returns the elements of main that are not in base, keeping main's order and any duplicates.
     * base is put into a HashSet so each lookup is constant time, and base must not be null.
     */
    private List<String> findNotContainedRoles(List<String> main, List<String> base) {
    	List<String> notContained = new ArrayList<String>();
    	Set<String> baseSet = new HashSet<String>(base);
        		
    	for (String s : main) {
    		if(!baseSet.contains(s))
    		{
    			notContained.add(s);
    		}
    	}
    	return notContained;
    }
    
    /**
     * Compares the two lists as sets, ignoring order and how often an element repeats. For
     * example, [x,y] and [y,x,x] count as the same. If exactly one of the lists is null, the
     * result is false.
     */
    private boolean isSameList(List<String> src, List<String> dest) {
        if ((src == null && dest != null) || (src != null && dest == null)) {
            return false;
        }

        // Every element of dest must appear in src, and the loop below checks the reverse.
        Set<String> srcSet = new HashSet<String>(src);
        for (String item : dest) {
            if (!srcSet.contains(item)) {
                return false;
            }
        }

        Set<String> destSet = new HashSet<String>(dest);
        for (String item : src) {
            if (!destSet.contains(item)) {
                return false;
            }
        }

        return true;
    }
    /**
     * Logs the header and then each element on its own debug line. For a null list only the header
     * is logged.
     */
    private void printList(String msg, List<String> list) {
    	LogUtil.debug(TAG,msg);
        if(list!=null) {
        	for(String s : list) {
        		LogUtil.debug(TAG,s);
        	}
        }    	
    }
    @Override
    public void loadPolicy() {
        // Builds a new policy from the provider's firewall data and replaces the stored one. This
        // is the object that applyPolicy later casts back from getPolicy.
        KnoxFirewallPolicy newPolicy = new KnoxFirewallPolicy(KnoxProviderUtils.getFirewallPolicies());
        setPolicy(newPolicy);
    }
}
