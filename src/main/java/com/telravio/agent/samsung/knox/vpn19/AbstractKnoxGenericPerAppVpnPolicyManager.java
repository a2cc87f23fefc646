/*
 * Assigns container apps to generic VPN profiles in two passes. The first pass strips existing
 * container package assignments from each given profile whose vendor binds. The second reloads the
 * profile-to-vendor map, then adds each package, or all container packages for "*", to its mapped
 * profile and activates that profile. Per-package outcomes and a success count go to
 * KnoxNotificationUtils. The result is false when any vendor could not be bound.
 */
package com.telravio.agent.samsung.knox.vpn19;

import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.GenericVpnPolicy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractKnoxGenericPerAppVpnPolicyManager extends AbstractGenericVpnPolicyManager {
	/**
	 * policies maps a package name to a profile name. A SecurityException or
	 * IllegalArgumentException ends both loops early, yet the notification is still sent and
	 * applied keeps its value so far.
	 */
	protected boolean doApplyPolicy(List<GenericVpnProfile> vpnProfiles, Map<String, String> policies) {
		boolean applied = true;
		int successCount = 0;
		HashMap<String,Boolean> statusDetails = new HashMap<String,Boolean>();
        Set<String> packageNames = policies.keySet();
        try{
			// One container id serves every removal and add call below.
			int containerId = AbstractKnoxManager.getKnoxInstance().getContainerId();

            for(GenericVpnProfile p : vpnProfiles) {
				GenericVpnPolicy vpnPolicy = bindVpnVendor(p.vendorPackage);
                if(vpnPolicy != null) {
	                String[] pkgs = vpnPolicy.getAllContainerPackagesInVpnProfile(containerId, p.profileName);
			        // Both removals run only when the profile currently lists container packages.
			        if(pkgs != null) {
				        int result = vpnPolicy.removeContainerPackagesFromVpn(containerId, pkgs, p.profileName);
				        LogUtil.debug(TAG, "Try to remove previous Per-APP-VPN policy for profile: "
						                + p.profileName + ", result=" + result);
				        result = vpnPolicy.removeAllContainerPackagesFromVpn(containerId, p.profileName);
				        LogUtil.debug(TAG, "Try to remove previous All-APP-VPN policy for profile: "
						                + p.profileName + ", result=" + result);
			        }
                }
            }
			
			// Reloading lets profiles created since the last lookup resolve to a vendor.
			reloadVpnProfiles();
            for(String packageName : packageNames) {
				String profileName = policies.get(packageName);
                String vendorPkg = getVendorPackage(profileName);
                GenericVpnPolicy vpnPolicy = bindVpnVendor(vendorPkg);
                if(vpnPolicy != null) {
	               int result;
				   if ("*".equals(packageName)) {
					   result = vpnPolicy.addAllContainerPackagesToVpn(containerId, profileName);
				   }
				   else {
					   result = vpnPolicy.addContainerPackagesToVpn(containerId, new String[] { packageName }, profileName);
				   }
				   // Keyed by a fixed prefix plus package name; true only when the add returned 0.
				   statusDetails.put("knox_vpn_name"+ packageName, result == 0);
                   if(result != 0) {
					   LogUtil.info(TAG, "Apply vpn policy failed: packageName=" + packageName + ", profile=" + profileName
									+ ", result=" + result);
				   }
				   else {
				       successCount++;
					   LogUtil.info(TAG, "Apply vpn policy successful: packageName=" + packageName + ", profile=" + profileName
									+ ", result=" + result);
				   }
				   
                    // Activation runs whether or not the add succeeded, and its result is only
                    // logged.
                    result = vpnPolicy.activateVpnProfile(profileName, true);
                    LogUtil.debug(TAG, "Activate vpn profile: " + result);
                } else {
					LogUtil.warning(TAG, "Cannot bind vpn vendor, vendorPkg=" + vendorPkg);
					statusDetails.put("knox_vpn_name"+ packageName, false);
                    applied = false;
				}
            }
        } catch(SecurityException e){
			LogUtil.warning(TAG, "Failed to apply generic per-app-vpn policy. \n" + e);
        }catch(IllegalArgumentException e){
	        LogUtil.warning(TAG, "Failed to apply generic per-app-vpn policy. \n" + e);
	    }
        // The total is the number of requested packages, even if an exception cut the loop short.
        KnoxNotificationUtils.notify("knox_vpn", packageNames.size(), successCount, statusDetails);
		return applied;
	}
	
	private static final String TAG = "AbstractKnoxGenericPerAppVpnPolicyManager";
	
	@Override
	public boolean isAllowed() {
		// Allowed only when the Knox instance reports container status 91.
		return (AbstractKnoxManager.getKnoxInstance().getContainerStatus() == 91)?true:false;
	}

	@Override
	public boolean isAllowed(int command) {
		throw new UnsupportedOperationException();
	}
}
