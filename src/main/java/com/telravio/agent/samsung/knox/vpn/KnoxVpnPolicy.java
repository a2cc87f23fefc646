/*
 * Holds the list of EnterpriseVpnKnox profiles to apply. The applied state is kept in the
 * provider's VPN changed flag, so it is shared by every instance.
 */
package com.telravio.agent.samsung.knox.vpn;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicy;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;

import java.util.List;

/**
 * This class represents the data of KNOX VPN.
 *
 */
public class KnoxVpnPolicy extends AbstractKnoxPolicy{
    
	/**
	 * Null after the no-argument constructor until setVpnProfiles is called.
	 */
	private List<EnterpriseVpnKnox> vpnProfiles;
    
    /**
     * Constructor
     */
    public KnoxVpnPolicy() {
    }

    public KnoxVpnPolicy(List<EnterpriseVpnKnox> profiles) {
        // Stores the given list reference as is.
        this.vpnProfiles = profiles;
    }

    @Override
    public boolean isPolicyApplied() {
        // Applied exactly when the provider reports no VPN change.
        return !KnoxProviderUtils.isVpnPolicyChanged();
    }

    @Override
    public void setPolicyApplied(boolean applied) {
        KnoxProviderUtils.setVpnPolicyChanged(!applied);
    }

	/**
	 * @return the vpnProfiles
	 */
	public List<EnterpriseVpnKnox> getVpnProfiles() {
		return vpnProfiles;
	}

	/**
	 * @param vpnProfiles the vpnProfiles to set
	 */
	public void setVpnProfiles(List<EnterpriseVpnKnox> vpnProfiles) {
		this.vpnProfiles = vpnProfiles;
	}

}
