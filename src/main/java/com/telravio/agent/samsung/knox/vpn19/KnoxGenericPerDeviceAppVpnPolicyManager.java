/*
 * Singleton manager for the generic per-device-app VPN policy. loadPolicy wraps the provider's
 * per-device-app mapping in a KnoxPerDeviceAppVpn2Policy. When allowed and not already applied,
 * applyPolicy applies its items through the inherited doApplyPolicy, then purges rows marked
 * GP_STATUS_DELETE and records the result as the applied flag.
 */
package com.telravio.agent.samsung.knox.vpn19;

import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.vpn.KnoxPerDeviceAppVpnPolicyItem;
import com.telravio.agent.samsung.utils.LogUtil;

import java.util.List;

public final class KnoxGenericPerDeviceAppVpnPolicyManager extends AbstractKnoxGenericPerDeviceAppVpnPolicyManager {

    private static final String TAG = "KnoxGenericPerDeviceAppVpnPolicyManager";
    private static KnoxGenericPerDeviceAppVpnPolicyManager sInstance = null;

    private KnoxGenericPerDeviceAppVpnPolicyManager() {
    };

    /**
     * Created lazily on the first call; the private constructor makes this the only way to obtain
     * an instance.
     */
    public static KnoxGenericPerDeviceAppVpnPolicyManager getInstance() {
        if (sInstance == null) {
            sInstance = new KnoxGenericPerDeviceAppVpnPolicyManager();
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
            // The cast relies on loadPolicy having set a KnoxPerDeviceAppVpn2Policy first.
            KnoxPerDeviceAppVpn2Policy policy = (KnoxPerDeviceAppVpn2Policy) getPolicy();
            List<KnoxPerDeviceAppVpnPolicyItem> policies = policy.getProfilesMapping();
            boolean result =  doApplyPolicy(policies);
            //clean obsolete policy
            KnoxProviderUtils.deleteKnoxPerDeviceAppVpnPoliciesByStatus2(KnoxPerDeviceAppVpn2Policy.GP_STATUS_DELETE);
            policy.setPolicyApplied(result);
        }
    }

    @Override
    public void loadPolicy() {
        KnoxPerDeviceAppVpn2Policy polices = new KnoxPerDeviceAppVpn2Policy(KnoxProviderUtils.getPerDeviceAppVpnMap2());
        setPolicy(polices);
    }
}
