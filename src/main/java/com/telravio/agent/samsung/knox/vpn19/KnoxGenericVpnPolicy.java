/*
 * Holds generic VPN profiles, while its applied state lives outside the object as an inverted
 * "changed" flag in KnoxProviderUtils, so every instance reads and writes the same state. The
 * profile list is plain data, set by the constructor or the setter.
 */
package com.telravio.agent.samsung.knox.vpn19;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicy;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;

import java.util.List;

public class KnoxGenericVpnPolicy extends AbstractKnoxPolicy {

    private List<GenericVpnProfile> vpnProfiles;

    public KnoxGenericVpnPolicy(){

    }

    public KnoxGenericVpnPolicy(List<GenericVpnProfile> vpnProfiles) {
        this.vpnProfiles = vpnProfiles;
    }

    @Override
    public boolean isPolicyApplied() {
        // Applied means the provider reports no pending change; setPolicyApplied(true) stores
        // changed as false, and setPolicyApplied(false) marks it changed again.
        return !KnoxProviderUtils.isGenericVpnPolicyChanged();
    }

    @Override
    public void setPolicyApplied(boolean isPolicyApplied) {
        KnoxProviderUtils.setGenericVpnPolicyChanged(!isPolicyApplied);
    }

    public List<GenericVpnProfile> getVpnProfiles() {
        return vpnProfiles;
    }

    public void setVpnProfiles(List<GenericVpnProfile> vpnProfiles) {
        this.vpnProfiles = vpnProfiles;
    }
}
