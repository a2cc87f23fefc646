/*
 * Singleton manager for the generic per-app VPN mapping. loadPolicy reads the mapping from the
 * provider into a KnoxPerAppVpn2Policy. applyPolicy, when allowed and not yet applied, passes that
 * mapping together with the stored generic VPN profiles to the inherited doApplyPolicy and stores
 * the outcome as the policy's applied flag.
 */
package com.telravio.agent.samsung.knox.vpn19;

import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.utils.LogUtil;

import java.util.List;
import java.util.Map;

public final class KnoxGenericPerAppVpnPolicyManager extends AbstractKnoxGenericPerAppVpnPolicyManager {

    private static final String TAG = "KnoxGenericPerAppVpnPolicyManager";
    private static KnoxGenericPerAppVpnPolicyManager sInstance = null;

    private KnoxGenericPerAppVpnPolicyManager() {
    };

    /**
     * Created lazily on the first call; the private constructor makes this the only way to obtain
     * an instance.
     */
    public static KnoxGenericPerAppVpnPolicyManager getInstance() {
        if (sInstance == null) {
            sInstance = new KnoxGenericPerAppVpnPolicyManager();
        }
        return sInstance;
    }

    @Override
    public void applyPolicy() {
        if (!isAllowed()) {
            LogUtil.info(TAG, "Not in the right states to apply policy.");
            return;
        }

        if (getPolicy().isPolicyApplied()) {
            LogUtil.info(TAG, "Policy was applied.");
        } else {
            // The cast assumes loadPolicy ran first and set a KnoxPerAppVpn2Policy.
            KnoxPerAppVpn2Policy policy = (KnoxPerAppVpn2Policy) getPolicy();
            Map<String, String> policiesMap = policy.getProfilesMapping();

            List<GenericVpnProfile> vpnList = KnoxProviderUtils.getGenericVpnList();
            boolean ret = doApplyPolicy(vpnList, policiesMap);
            policy.setPolicyApplied(ret);
        }
    }

    @Override
    public void loadPolicy() {
        Map<String, String> polices = KnoxProviderUtils.getPerAppVpnMap2();
        setPolicy(new KnoxPerAppVpn2Policy(polices));
    }
}
