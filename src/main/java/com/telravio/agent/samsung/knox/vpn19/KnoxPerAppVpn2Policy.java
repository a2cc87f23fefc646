/*
 * Holds a package-to-profile map for per-app VPN 2 policy but keeps its applied state outside the
 * object, as the inverse of a changed flag in KnoxProviderUtils, so every instance reads and
 * writes the same stored state.
 */
package com.telravio.agent.samsung.knox.vpn19;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicy;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;

import java.util.Map;

public class KnoxPerAppVpn2Policy extends AbstractKnoxPolicy {
    private Map<String, String> vpnMap;

    public KnoxPerAppVpn2Policy() {

    }

    public KnoxPerAppVpn2Policy(Map<String, String> vpnMap) {
        this.vpnMap = vpnMap;
    }

    @Override
    public boolean isPolicyApplied() {
        return !KnoxProviderUtils.isPerAppVpn2PolicyChanged();
    }

    @Override
    public void setPolicyApplied(boolean policyApplied) {
        KnoxProviderUtils.setPerAppVpn2PolicyChanged(!policyApplied);
    }

    public Map<String, String> getProfilesMapping() {
        return this.vpnMap;
    }
}
