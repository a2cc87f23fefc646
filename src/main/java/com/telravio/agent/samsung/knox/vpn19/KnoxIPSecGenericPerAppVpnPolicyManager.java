/*
 * Applies the per-app VPN mapping. loadPolicy stores the package-to-profile map read from
 * KnoxProviderUtils, and applyPolicy pairs that map with the enterprise VPN list, converted to
 * generic profiles, before handing both to doApplyPolicy. The policy's applied flag is set from
 * doApplyPolicy's result, so a failed run leaves it unapplied and the next call tries again. The
 * private constructor and getInstance keep a single manager.
 */
package com.telravio.agent.samsung.knox.vpn19;

import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.vpn.EnterpriseVpnKnox;
import com.telravio.agent.samsung.knox.vpn.KnoxPerAppVpnPolicy;
import com.telravio.agent.samsung.utils.LogUtil;

import java.util.List;
import java.util.Map;

public final class KnoxIPSecGenericPerAppVpnPolicyManager  extends AbstractKnoxGenericPerAppVpnPolicyManager {
    private static KnoxIPSecGenericPerAppVpnPolicyManager sInstance;
    private static final String TAG = "KnoxIPSecGenericPerAppVpnPolicyManager";

    private KnoxIPSecGenericPerAppVpnPolicyManager(){}

    public static KnoxIPSecGenericPerAppVpnPolicyManager getInstance(){
        if(sInstance == null){
            sInstance = new KnoxIPSecGenericPerAppVpnPolicyManager();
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
            KnoxPerAppVpnPolicy policy = (KnoxPerAppVpnPolicy)getPolicy();
            Map<String, String> policies = policy.getProfilesMapping();
			// The VPN list is read fresh at apply time rather than taken from the loaded policy,
			// so profiles added after loadPolicy are still seen.
			List<EnterpriseVpnKnox> vpnList = KnoxProviderUtils.getVpnList();
			List<GenericVpnProfile> vpnProfiles = convertEnterpriseVpnListToGenericVpnlist(vpnList);
			boolean handleResult = doApplyPolicy(vpnProfiles,
                    policies);
            policy.setPolicyApplied(handleResult);
        }
    }

    @Override
    public void loadPolicy() {
        Map<String, String> vpnMap = KnoxProviderUtils.getPerAppVpnMap();
        KnoxPerAppVpnPolicy policy = new KnoxPerAppVpnPolicy(vpnMap);
        setPolicy(policy);
    }
}
