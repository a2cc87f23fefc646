/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox;

import java.util.List;

/** The settings of one premium (IPsec) VPN connection, identified by its type and name. */
public class EnterprisePremiumVpnConnection {

    public String name;
    public String type;
    public String host;
    public String username;
    public String password;
    public String psk;
    public String groupname;
    public String backupVPNServer;
    public int authMethod;
    public int ikeVersion;
    public int iPSecIDType;
    public int p1DHGroup;
    public int p1Mode;
    public int splitTunnelType;
    public int suiteBType;
    public boolean backupServerEnabled;
    public boolean deadPeerDetect;
    public boolean isDefaultrouteEnabled;
    public boolean isUserAuthEnabled;
    public boolean mobikeEnabled;
    public boolean pfs;
    public List<String> forwardRoutes;

    public EnterprisePremiumVpnConnection() {
    }
}
