/*
 * Plain record pairing a package name with a VPN name and a status value.
 */
package com.telravio.agent.samsung.knox.vpn;

public class KnoxPerDeviceAppVpnPolicyItem {
    public String packageName;
    public String vpnName;
    public static final int GP_STATUS_INIT = 0;
    public static final int GP_STATUS_DELETE = 1;
    /**
     * The no-argument constructor leaves status at 0, which equals GP_STATUS_INIT.
     */
    public int status;
    
    public KnoxPerDeviceAppVpnPolicyItem(){
        
    }
    
    public KnoxPerDeviceAppVpnPolicyItem(String packageName, String vpnName, int status){
        this.packageName = packageName;
        this.vpnName = vpnName;
        this.status = status;
    }
}
