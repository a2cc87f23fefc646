/*
 * Holds a map from package name to VPN profile name for per-app VPN. Its applied state is kept in
 * KnoxProviderUtils as the inverse of a per-app VPN changed flag, shared by every instance.
 */
package com.telravio.agent.samsung.knox.vpn;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicy;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;

import java.util.Map;

public class KnoxPerAppVpnPolicy extends AbstractKnoxPolicy {
    
    private Map<String ,String> vpnMap;

    /**
     * Leaves the map null. If this policy is stored, KnoxPerAppVpnPolicyManager.applyPolicy fails
     * inside its try block and sends a failure notification.
     */
    public KnoxPerAppVpnPolicy(){
        
    }
    public KnoxPerAppVpnPolicy(Map<String, String> vpnMap){
        this.vpnMap = vpnMap;
    }
    
    @Override
    public boolean isPolicyApplied() {
        return !KnoxProviderUtils.isPerAppVpnPolicyChanged();
    }

    @Override
    public void setPolicyApplied(boolean policyApplied) {
        KnoxProviderUtils.setPerAppVpnPolicyChanged(!policyApplied);
    }
    
    public Map<String,String> getProfilesMapping(){
        return vpnMap;
    }
    
   
    
}
