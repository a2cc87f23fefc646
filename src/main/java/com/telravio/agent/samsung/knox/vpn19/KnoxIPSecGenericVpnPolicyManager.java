/*
 * Applies the device-wide IPSec VPN policy. loadPolicy stores the enterprise VPN list from
 * KnoxProviderUtils in a KnoxVpnPolicy, and applyPolicy converts those entries to
 * GenericVpnProfile objects and passes them to doApplyPolicy with the flag set to true. The result
 * becomes the policy's applied flag, so a failure makes the next applyPolicy call try again.
 */
package com.telravio.agent.samsung.knox.vpn19;

import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.vpn.EnterpriseVpnKnox;
import com.telravio.agent.samsung.knox.vpn.KnoxVpnPolicy;
import com.telravio.agent.samsung.utils.LogUtil;

import java.util.List;

public class KnoxIPSecGenericVpnPolicyManager extends AbstractKnoxGenericVpnPolicyManager {
	private static KnoxIPSecGenericVpnPolicyManager sInstance;
	private static final String TAG = "KnoxIPSecGenericVpnPolicyManager";

    public static KnoxIPSecGenericVpnPolicyManager getInstance(){
        if (sInstance == null){
            sInstance = new KnoxIPSecGenericVpnPolicyManager();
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
            KnoxVpnPolicy policy = (KnoxVpnPolicy)getPolicy();
			// Unlike the per-app manager, this uses the list captured when loadPolicy ran, so
			// loadPolicy must run again to pick up changed VPN entries.
			List<GenericVpnProfile> profiles = convertEnterpriseVpnListToGenericVpnlist(policy.getVpnProfiles());
            boolean handleResult = doApplyPolicy(profiles, true);
            policy.setPolicyApplied(handleResult);
        }
    }

	@Override
	public void loadPolicy() {
		List<EnterpriseVpnKnox> vpnList = KnoxProviderUtils.getVpnList();
		KnoxVpnPolicy policy = new KnoxVpnPolicy(vpnList);
		setPolicy(policy);
	}
}
