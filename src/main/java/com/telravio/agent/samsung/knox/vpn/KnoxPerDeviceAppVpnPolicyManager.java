/*
 * Pushes stored per-package VPN profile bindings to the device through the Knox manager's
 * EnterprisePremiumVpnPolicy, then reports each package's result under the "knox_vpn" notification
 * key. loadPolicy must run before applyPolicy, because applyPolicy reads back and casts the policy
 * that loadPolicy stores. Whether the policy is applied is read from, and written to, that stored
 * policy object. A run that completes the loop marks the policy applied, so later calls return
 * early until a fresh policy reports otherwise.
 */
package com.telravio.agent.samsung.knox.vpn;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.EnterprisePremiumVpnPolicy;

import java.util.HashMap;
import java.util.List;

/**
 * Applies per-application VPN bindings from the provider. Entries with status GP_STATUS_DELETE are unbound and
 * then purged from storage; every other entry is rebound to its profile.
 */
public final class KnoxPerDeviceAppVpnPolicyManager extends
		AbstractKnoxPolicyManager {
	private static final String TAG = "KnoxPerDeviceAppVpnPolicyManager";
	
	/**
	 * Private, so the only instance is the one getInstance creates.
	 */
	private KnoxPerDeviceAppVpnPolicyManager(){
		// do nothing
	}
	
	private static KnoxPerDeviceAppVpnPolicyManager instance = null;
	public static KnoxPerDeviceAppVpnPolicyManager getInstance(){
		if(instance == null){
			// Created on the first call; every later call returns the same object.
			instance = new KnoxPerDeviceAppVpnPolicyManager();
		}
		return instance;
	}
	
	@Override
	public boolean isAllowed() {
		// Always true for this final class, so the guard in applyPolicy never returns early.
		return true;
	}

	@Override
	public boolean isAllowed(int flag) {
		// The flag variant is not supported; every call throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public void applyPolicy() {
		if(!isAllowed()){
			LogUtil.info(TAG, "Not in the right states to apply policy.");
			return;
		}
		if(getPolicy().isPolicyApplied()){
			LogUtil.info(TAG, "Policy was applied.");
			return;
		}
		
		// The cast sits outside the try block, so a policy of another type escapes as a
		// ClassCastException instead of a failure notification.
		KnoxPerDeviceAppVpnPolicy policy = (KnoxPerDeviceAppVpnPolicy)getPolicy();

		try {
			int success = 0;
			// Keys are "knox_device_vpn_name" plus the package name, so duplicate packages
			// overwrite one another and status.size() can be smaller than the list.
			HashMap<String, Boolean> status = new HashMap<String, Boolean>();
			List<KnoxPerDeviceAppVpnPolicyItem> policies = policy.getProfilesMapping();
			AbstractKnoxManager knoxAgent = AbstractKnoxManager.getKnoxInstance();
			EnterprisePremiumVpnPolicy vpnPolicy = knoxAgent.getEnterprisePremiumVpnPolicy();
			// Every entry is reported as failed, with the list size as total and zero successes.
			// The policy is not marked applied, so a later call tries again.
			if(vpnPolicy == null){
				LogUtil.warning(TAG, "EnterprisePremiumVpnPolicy object is null, may because we call the GenericVpnPolicy before. Reboot may solve the issue");
				for(KnoxPerDeviceAppVpnPolicyItem p : policies){
	        			status.put("knox_device_vpn_name" + p.packageName, false);
	        	}
				KnoxNotificationUtils.notify("knox_vpn", policies.size(), success, status);
				return;
			}
			//add/remove per-device-app-vpn
			for(KnoxPerDeviceAppVpnPolicyItem p : policies){
				if(p.status == KnoxPerDeviceAppVpnPolicyItem.GP_STATUS_DELETE){
					// A removal's result is only logged; it adds nothing to status or success.
					boolean result = vpnPolicy.removeVpnForApplication(p.packageName);
					LogUtil.info(TAG, "removeVpnForApplication packageName=" + p.packageName + ", result=" + result);
				}else{
					// The result of this removal is ignored; removing first makes the add replace
					// any existing binding for the package.
					vpnPolicy.removeVpnForApplication(p.packageName);//remove first
					boolean result = vpnPolicy.addVpnProfileToApp(p.packageName, p.vpnName);
					status.put("knox_device_vpn_name" + p.packageName, result);
					if(result){
						success++;
						LogUtil.info(TAG, "Apply vpn policy successful: packageName=" + p.packageName + ", vpnName=" + p.vpnName);
					}else{
						LogUtil.info(TAG, "Apply vpn policy failed: packageName=" + p.packageName + ", vpnName=" + p.vpnName);
					}
				}
			}
			
			//remove the entries marked for removal from DB
			KnoxProviderUtils.deleteKnoxPerDeviceAppVpnPoliciesByStatus(KnoxPerDeviceAppVpnPolicy.GP_STATUS_DELETE);

			// Marked applied even when some adds failed, and those failures are not retried.
			policy.setPolicyApplied(true);
			// The total counts only non-delete entries. For example, one delete, one successful
			// add and one failed add give total 2 and success 1.
			KnoxNotificationUtils.notify("knox_vpn", status.size(), success, status);
		} catch(Exception e){
			// On any exception the policy stays unapplied and only an overall failure is reported.
			LogUtil.warning(TAG, "Failed to apply per-device-app-vpn policy. \n" + e);
			KnoxNotificationUtils.notify("knox_vpn", false);
		}
	}

	@Override
	public void loadPolicy() {
		// Rebuilds the policy from the provider map on every call, replacing the one held before.
		KnoxPerDeviceAppVpnPolicy polices = new KnoxPerDeviceAppVpnPolicy(
				KnoxProviderUtils.getPerDeviceAppVpnMap());
		setPolicy(polices);
	}

}
