/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

import java.util.ArrayList;
import java.util.List;

/** A VPN profile as an administrator defines it. */
public class VpnAdminProfile {
    public String profileName;
    public String vpnType;
    public String serverName;
    public String userName;
    public String userPassword;
    public String IPSecPreSharedKey;
    public String IPSecCaCertificate;
    public String IPSecUserCertificate;
    public String ipsecIdentifier;
    public String L2TPSecret;
    public boolean L2TPSecretEnable;
    public boolean PPTPEncryptionEnable;
    public List<String> dnsServers = new ArrayList<>();
    public List<String> searchDomains = new ArrayList<>();
    public List<String> forwardRoutes = new ArrayList<>();
}
