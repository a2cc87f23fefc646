/*
 * Loads the stored list of generic VPN profiles into a policy object and pushes it to the device
 * through the base class's doApplyPolicy, recording the outcome as the applied flag. loadPolicy
 * must run before applyPolicy, because applyPolicy casts the stored policy to
 * KnoxGenericVpnPolicy. Callers reach the single stored instance through getInstance.
 */
package com.telravio.agent.samsung.knox.vpn19;

import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.utils.LogUtil;

import java.util.List;

public class KnoxGenericVpnPolicyManager extends AbstractKnoxGenericVpnPolicyManager {
	private static KnoxGenericVpnPolicyManager sInstance;
	private static final String TAG = "KnoxGenericVpnPolicyManager";

    public static KnoxGenericVpnPolicyManager getInstance(){
        if (sInstance == null){
            sInstance = new KnoxGenericVpnPolicyManager();
        }
        return sInstance;
    }

	@Override
	public void applyPolicy() {
        if (!isAllowed()) {
            LogUtil.info(TAG, "Not in the right states to apply policy.");
        } else if (getPolicy().isPolicyApplied()) {
            LogUtil.info(TAG, "Policy was applied.");
        } else {
            KnoxGenericVpnPolicy policy = (KnoxGenericVpnPolicy)getPolicy();
            List<GenericVpnProfile> profiles = policy.getVpnProfiles();
            // The false argument is what separates this path from
            // KnoxIPSecGenericVpnPolicyManager, which passes true with the same profile type.
            boolean handleResult = doApplyPolicy(profiles, false);
            policy.setPolicyApplied(handleResult);
        }
    }

	@Override
	public void loadPolicy() {
		List<GenericVpnProfile> vpnList = KnoxProviderUtils.getGenericVpnList();
		KnoxGenericVpnPolicy policy = new KnoxGenericVpnPolicy(vpnList);
		setPolicy(policy);
	}
}
