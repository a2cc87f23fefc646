/*
 * Applies per-device app VPN policy items. loadPolicy wraps the item list from
 * KnoxProviderUtils.getPerDeviceAppVpnMap in a KnoxPerDeviceAppVpnPolicy, and applyPolicy hands
 * that list to doApplyPolicy, purges the rows marked for deletion and records the result. Nothing
 * runs unless isAllowed passes and the policy is not already marked applied, so a repeated call
 * after success only logs. The private constructor and getInstance keep a single manager.
 */
package com.telravio.agent.samsung.knox.vpn19;

import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.vpn.KnoxPerDeviceAppVpnPolicy;
import com.telravio.agent.samsung.knox.vpn.KnoxPerDeviceAppVpnPolicyItem;
import com.telravio.agent.samsung.utils.LogUtil;

import java.util.List;

public final class KnoxIPSecGenericPerDeviceAppVpnPolicyManager extends AbstractKnoxGenericPerDeviceAppVpnPolicyManager {
    private static KnoxIPSecGenericPerDeviceAppVpnPolicyManager sInstance;
    private static final String TAG = "KnoxIPSecGenericPerDeviceAppVpnPolicyManager";
    private KnoxIPSecGenericPerDeviceAppVpnPolicyManager(){}

    public static KnoxIPSecGenericPerDeviceAppVpnPolicyManager getInstance() {
        if (sInstance == null) {
            sInstance = new KnoxIPSecGenericPerDeviceAppVpnPolicyManager();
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
            // The cast needs loadPolicy to have stored a KnoxPerDeviceAppVpnPolicy; any other
            // stored type throws ClassCastException here.
            KnoxPerDeviceAppVpnPolicy policy = (KnoxPerDeviceAppVpnPolicy) getPolicy();
            List<KnoxPerDeviceAppVpnPolicyItem> policies = policy.getProfilesMapping();
            boolean handleResult = doApplyPolicy(policies);
            // The GP_STATUS_DELETE rows are removed after doApplyPolicy runs, whether or not it
            // succeeded, and before the applied flag is stored.
            KnoxProviderUtils.deleteKnoxPerDeviceAppVpnPoliciesByStatus(KnoxPerDeviceAppVpnPolicy.GP_STATUS_DELETE);
            policy.setPolicyApplied(handleResult);
        }
    }

    @Override
    public void loadPolicy() {
        KnoxPerDeviceAppVpnPolicy polices = new KnoxPerDeviceAppVpnPolicy(KnoxProviderUtils.getPerDeviceAppVpnMap());
        setPolicy(polices);
    }
}
