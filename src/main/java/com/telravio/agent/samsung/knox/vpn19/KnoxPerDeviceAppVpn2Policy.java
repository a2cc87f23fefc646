/*
 * Holds the per-device app VPN 2 policy items and keeps the applied state in KnoxProviderUtils as
 * the inverse of a changed flag, so every instance sees the same value.
 */
package com.telravio.agent.samsung.knox.vpn19;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicy;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.vpn.KnoxPerDeviceAppVpnPolicyItem;

import java.util.List;

public class KnoxPerDeviceAppVpn2Policy extends AbstractKnoxPolicy {
    private List<KnoxPerDeviceAppVpnPolicyItem> polices;

    public static final int GP_STATUS_INIT = 0;
    public static final int GP_STATUS_DELETE = 1;

    /**
     * Leaves the item list null, so getProfilesMapping returns null for an instance built this
     * way.
     */
    public KnoxPerDeviceAppVpn2Policy(){

    }

    public KnoxPerDeviceAppVpn2Policy(List<KnoxPerDeviceAppVpnPolicyItem> polices) {
        this.polices = polices;
    }

    @Override
    public boolean isPolicyApplied() {
        return !KnoxProviderUtils.isPerDeviceAppVpn2PolicyChanged();
    }

    @Override
    public void setPolicyApplied(boolean policyApplied) {
        KnoxProviderUtils.setPerDeviceAppVpn2PolicyChanged(!policyApplied);
    }

    public List<KnoxPerDeviceAppVpnPolicyItem> getProfilesMapping() {
        return this.polices;
    }
}
