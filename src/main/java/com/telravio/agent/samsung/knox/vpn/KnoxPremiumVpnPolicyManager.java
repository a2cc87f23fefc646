/*
 * Sends the premium VPN mode of operation from a KnoxPremiumVPNPolicy to the device. It runs
 * without checking isPolicyApplied and marks the policy applied only when the device call
 * succeeds. Afterwards it deletes the stored mode data, except when no EnterprisePremiumVpnPolicy
 * is available.
 */
package com.telravio.agent.samsung.knox.vpn;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.EnterprisePremiumVpnPolicy;

/**
 * KNOX VPN Policy Manager.
 *
 */
public class KnoxPremiumVpnPolicyManager extends AbstractKnoxPolicyManager {

    private static final String TAG = "KnoxPremiumVpnPolicyManager";
    private static KnoxPremiumVpnPolicyManager instance = null;
    
    
    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public synchronized static KnoxPremiumVpnPolicyManager getInstance(){
    	if(instance == null){
    		instance = new KnoxPremiumVpnPolicyManager(); 
    	}
    	return instance;
    }

	@Override
	public boolean isAllowed() {
		return true;
	}

	@Override
	public boolean isAllowed(int flag) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void applyPolicy() {
		if(!isAllowed()){
			LogUtil.info(TAG, "container not in right status");
			return;
		}
		
		LogUtil.debug(TAG, "applyPolicy-start");
		EnterprisePremiumVpnPolicy vpnPolicy = null;
		// loadPolicy must have run first, or this cast or the later field read fails.
		KnoxPremiumVPNPolicy policy = (KnoxPremiumVPNPolicy)getPolicy();

		try {
			AbstractKnoxManager knoxManager = AbstractKnoxManager.getKnoxInstance();
			vpnPolicy = knoxManager.getEnterprisePremiumVpnPolicy();
			if(vpnPolicy == null){
				LogUtil.warning(TAG, "EnterprisePremiumVpnPolicy object is null, may because we call the GenericVpnPolicy before. Reboot may solve the issue");
				// This return skips the deletion below, so the stored mode data is kept for
				// another attempt.
				return;
			}
			boolean result = vpnPolicy.setVpnModeOfOperation(policy.mVpnModeOfOperation);
			// A false result leaves the changed flag set, so the policy still reads as not
			// applied.
			policy.setPolicyApplied(result);
		} catch (SecurityException e) {
			// Security and unsupported-operation failures are only logged, and the stored mode
			// data is still deleted; other exceptions propagate.
			LogUtil.warning(TAG, "SecurityException: " + e);
		} catch (UnsupportedOperationException e) {
			LogUtil.warning(TAG, "UnsupportedOperationException: " + e);
		}
		//delete premium vpn mode data
		KnoxProviderUtils.deleteVPNModeOfOperation();
		LogUtil.debug(TAG, "applyPolicy-end");
	}


	@Override
	public void loadPolicy() {
		// The constructor reads the provider, so each load picks up the current stored value.
		KnoxPremiumVPNPolicy policy = new KnoxPremiumVPNPolicy();
		setPolicy(policy);
	}
}
