/*
 * Replaces a container's VPN assignments with those in the stored per-app VPN map. loadPolicy
 * wraps the provider's package-to-profile map in a KnoxPerAppVpnPolicy. applyPolicy runs only when
 * the container status allows it and the policy is not yet marked applied. It first removes the
 * container-wide VPN profile and every package bound to each known VPN profile, then adds each map
 * entry. The key "*" means the whole container. One notification with per-package results follows.
 * loadPolicy must run before applyPolicy, which casts the stored policy.
 */
package com.telravio.agent.samsung.knox.vpn;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.ContainerVpnPolicy;
import com.sec.enterprise.knox.EnterpriseContainerManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KnoxPerAppVpnPolicyManager extends AbstractKnoxPolicyManager {
    
    private static final String TAG = "KnoxPerAppVpnPolicyManager";    
    
    private static KnoxPerAppVpnPolicyManager instance = null;
    
    public static KnoxPerAppVpnPolicyManager getInstance() {
        if (instance == null) {
            instance = new KnoxPerAppVpnPolicyManager();
        }
        return instance;
    }
    
    @Override
    public boolean isAllowed() {
      
        AbstractKnoxManager abstructknoxManger = AbstractKnoxManager.getKnoxInstance();
        // Only container status 91 allows applying; any other status returns false.
        if (abstructknoxManger.getContainerStatus() == 91) {
            return true;
        } else {
            return false;
        }
       
    }
    
    @Override
    public boolean isAllowed(int command) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void applyPolicy() {

        if (!isAllowed()) {
            LogUtil.info(TAG, "Not in the right states to apply policy.");
            return ;
        }
        
        if (getPolicy().isPolicyApplied()) {
            LogUtil.info(TAG, "Policy was applied.");
            return ;
        }
        KnoxPerAppVpnPolicy policy = (KnoxPerAppVpnPolicy)getPolicy();
        try {
            
            AbstractKnoxManager knoxAgent = AbstractKnoxManager.getKnoxInstance();
            // clean all previous vpn settings

            EnterpriseContainerManager ecm = knoxAgent.getEnterpriseContainerManager();
            ContainerVpnPolicy vpnPolicy = ecm.getContainerVpnPolicy();

            int success = 0;
            HashMap<String, Boolean> details = new HashMap<String, Boolean>();
            
            // This removal's result is only logged. The same variable is reused for each later
            // call.
            boolean result = vpnPolicy.removeVPNProfile();
            LogUtil.debug(TAG, "Try to remove previous All-APP-VPN policy for profile: result=" + result);
            
            // try to remove previous App-vpn policy
            List<EnterpriseVpnKnox> vpnprofiles = KnoxProviderUtils.getVpnList();
            for (EnterpriseVpnKnox p : vpnprofiles) {
                // Packages are looked up by each stored profile's name, and a null array means
                // there is nothing to remove.
                String[] packageNames = vpnPolicy.getAllPackagesForProfile(p.name);
                if (packageNames != null ) {
                    for (String packageName : packageNames) {
                        result = vpnPolicy.removeVpnForApplication(packageName);
                        LogUtil.debug(TAG, "Try to remove previous Per-APP-VPN policy for profile: " + p.name + ", result=" + result);
                    }
                }
            }
            
            // Apply new policy
            Map<String, String> map = policy.getProfilesMapping();
            Set<String> packages = map.keySet();
            for (String packageName : packages) {
                String profileName = map.get(packageName);
                // The key "*" binds the profile to the whole container through addVpnProfile
                // instead of to a single app.
                if ("*".equals(packageName)) {
                    // call API addVpnProfile
                    result = vpnPolicy.addVpnProfile(profileName);
                } else {
                    result = vpnPolicy.addVpnProfileToApp(packageName, profileName);
                }
                // Detail keys join the prefix and the package name with no separator, so package
                // "com.a.b" gives "knox_vpn_namecom.a.b".
                details.put("knox_vpn_name" + packageName, result);
                if (result) {
                    success++;
                    LogUtil.info(TAG, "Apply vpn policy successful: packageName="+packageName + ", profile=" + profileName);
                } else {
                    LogUtil.info(TAG, "Apply vpn policy failed: packageName="+packageName + ", profile=" + profileName);
                }
            }
            
            // The policy is marked applied even when some entries failed, so it is not retried
            // until it changes. The notification total is the number of map entries: 3 entries
            // with 2 successes sends 3 and 2.
            policy.setPolicyApplied(true);
            KnoxNotificationUtils.notify("knox_vpn", packages.size(), success, details);
            
        } catch (Exception e) {
            LogUtil.warning(TAG, "Failed to apply per-app-vpn policy. \n" + e);
            KnoxNotificationUtils.notify("knox_vpn", false);
        }
    }
    
  
    
    @Override
    public void loadPolicy() {
        // Must run before applyPolicy, which reads and casts the policy stored here.
        Map<String, String> vpnMap = KnoxProviderUtils.getPerAppVpnMap();
        setPolicy(new KnoxPerAppVpnPolicy(vpnMap));
    }
    
  }
