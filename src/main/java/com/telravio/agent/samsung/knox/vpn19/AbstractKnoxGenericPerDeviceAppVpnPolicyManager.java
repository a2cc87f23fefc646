/*
 * Assigns device apps to generic VPN profiles from a list of items, each holding a VPN name, a
 * package name and a status. A first pass clears each item's profile, and a second pass reloads
 * the vendor map and re-adds items not marked for deletion, activating their profiles. Results are
 * counted and reported through KnoxNotificationUtils. The result is false when any vendor could
 * not be bound.
 */
package com.telravio.agent.samsung.knox.vpn19;

import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.vpn.KnoxPerDeviceAppVpnPolicyItem;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.GenericVpnPolicy;

import java.util.HashMap;
import java.util.List;

public abstract class AbstractKnoxGenericPerDeviceAppVpnPolicyManager extends AbstractGenericVpnPolicyManager {
	protected boolean doApplyPolicy(List<KnoxPerDeviceAppVpnPolicyItem> policies) {
		boolean applied = true;
		int successCount = 0;
		int totalCount = 0;
		HashMap<String,Boolean> statusDetails = new HashMap<String,Boolean>();
        try{
            for(KnoxPerDeviceAppVpnPolicyItem p : policies) {
                String vendorPkg = getVendorPackage(p.vpnName);
                GenericVpnPolicy vpnPolicy = bindVpnVendor(vendorPkg);
                if(vpnPolicy != null) {
		            // On KNOX2 a "*" item clears the all-packages assignment in one call. Every
		            // other item, including "*" on older versions, lists the profile's packages
		            // and removes them.
		            if(p.packageName.equals("*") && AbstractKnoxManager.getKnoxInstance().getKnoxVersion() == AbstractKnoxManager.KNOX_VERSION.KNOX2){
			            int result = vpnPolicy.removeAllPackagesFromVpn(p.vpnName);
			            LogUtil.debug(TAG, "Try to remove previous All-Device-APP-VPN policy for profile: "
					                    + p.vpnName + ", result=" + result);
		            }else{
						String[] pkgs = vpnPolicy.getAllPackagesInVpnProfile(p.vpnName);
				        if(pkgs != null) {
					        int result = vpnPolicy.removePackagesFromVpn(pkgs, p.vpnName);
					        LogUtil.debug(TAG, "Try to remove previous Per-Device-APP-VPN policy for profile: "
							                + p.vpnName + ", result=" + result);
				        }
			        }
                }
            }
			
			// Reloading lets profiles created since the last lookup resolve to a vendor before the
			// adds.
			reloadVpnProfiles();
            for(KnoxPerDeviceAppVpnPolicyItem p : policies) {
				// Items with status GP_STATUS_DELETE are cleared above but never re-added, and they add nothing
				// to successCount, totalCount or statusDetails.
				if(p.status != KnoxPerDeviceAppVpnPolicyItem.GP_STATUS_DELETE) {
					totalCount++;
					String vendorPkg = getVendorPackage(p.vpnName);
					GenericVpnPolicy vpnPolicy = bindVpnVendor(vendorPkg);
					if(vpnPolicy != null) {
						int result;
						if (p.packageName.equals("*")) {
							// Off KNOX2, a "*" item counts as a success without any call, status
							// entry or activation.
							if(AbstractKnoxManager.getKnoxInstance().getKnoxVersion() != AbstractKnoxManager.KNOX_VERSION.KNOX2){
								successCount++;
								continue;
							}
							result = vpnPolicy.addAllPackagesToVpn(p.vpnName);
						} else { 
							result = vpnPolicy.addPackagesToVpn(new String [] {p.packageName}, p.vpnName);
						}
						// Keyed by a fixed prefix plus package name; true only when the add
						// returned 0.
						statusDetails.put("knox_device_vpn_name"+ p.packageName, result == 0);
						if(result != 0) {
							LogUtil.info(TAG, "Apply vpn policy failed: packageName=" + p.packageName + ", vpnName=" + p.vpnName
									+ ", result=" + result);
						} else {
							successCount++;
							LogUtil.info(TAG, "Apply vpn policy successful: packageName=" + p.packageName + ", vpnName=" + p.vpnName
									+ ", result=" + result);
						}
						// Activation runs whether or not the add succeeded, and its result is only
						// logged.
						result = vpnPolicy.activateVpnProfile(p.vpnName, true);
						LogUtil.debug(TAG, "Activate vpn profile: " + result);
					} else {
						LogUtil.warning(TAG, "Cannot bind vpn vendor, vendorPkg=" + vendorPkg);
						statusDetails.put("knox_device_vpn_name"+ p.packageName, false);
						applied = false;
					}
				}
            }
        } catch(SecurityException e){
	        LogUtil.warning(TAG, "Failed to apply generic per-device-app-vpn policy. \n" + e);
        }catch(IllegalArgumentException e){
	        LogUtil.warning(TAG, "Failed to apply generic per-device-app-vpn policy. \n" + e);
	    }
        // The total counts only the items to add, not the GP_STATUS_DELETE items.
        KnoxNotificationUtils.notify("knox_vpn", totalCount, successCount, statusDetails);
		// A SecurityException or IllegalArgumentException ends the loops early, but applied keeps
		// whatever value it had reached.
		return applied;
	}
	
	private static final String TAG = "AbstractKnoxGenericPerDeviceAppVpnPolicyManager";
	
	@Override
	public boolean isAllowed() {
		// Always allowed, with no container status check.
		return true;
	}

	@Override
	public boolean isAllowed(int command) {
		throw new UnsupportedOperationException();
	}
}
