/*
 * Holds a list of package-to-VPN items for device-wide per-app VPN. Its applied state is kept in
 * KnoxProviderUtils as the inverse of a per-device app VPN changed flag, shared by every instance.
 */
package com.telravio.agent.samsung.knox.vpn;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicy;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;

import java.util.List;

public class KnoxPerDeviceAppVpnPolicy extends AbstractKnoxPolicy {
    
    private List<KnoxPerDeviceAppVpnPolicyItem> polices;
    /**
     * Same codes and values as those on KnoxPerDeviceAppVpnPolicyItem.
     */
    public static final int GP_STATUS_INIT = 0;
    public static final int GP_STATUS_DELETE = 1;

    public KnoxPerDeviceAppVpnPolicy(){
        
    }
    public KnoxPerDeviceAppVpnPolicy(List<KnoxPerDeviceAppVpnPolicyItem> polices){
        this.polices = polices;
    }
    
    @Override
    public boolean isPolicyApplied() {
        return !KnoxProviderUtils.isPerDeviceAppVpnPolicyChanged();
    }

    @Override
    public void setPolicyApplied(boolean policyApplied) {
        KnoxProviderUtils.setPerDeviceAppVpnPolicyChanged(!policyApplied);
    }
    
    public List<KnoxPerDeviceAppVpnPolicyItem> getProfilesMapping(){
        return polices;
    }
    
   
    
}
