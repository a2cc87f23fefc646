/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's VPN profiles by name. The agent only reads them, so a fresh device has none and
 * each read of an unknown profile answers null (false for the flags).
 */
public class VpnPolicy {

    /**
     * Nothing in this class ever adds to the map, so every getter answers null or false even for a
     * profile that a Samsung device would hold.
     */
    private final Map<String, VpnAdminProfile> profiles = new HashMap<>();

    public VpnPolicy() {
    }

    /** The named profile, or a blank one (null values, false flags) when there is none. */
    private VpnAdminProfile profile(String name) {
        VpnAdminProfile p = profiles.get(name);
        return p != null ? p : new VpnAdminProfile();
    }

    public String getType(String name) {
        return profile(name).vpnType;
    }

    public String getServerName(String name) {
        return profile(name).serverName;
    }

    public String getUserName(String name) {
        return profile(name).userName;
    }

    public String getUserPassword(String name) {
        return profile(name).userPassword;
    }

    public String getIPSecPreSharedKey(String name) {
        return profile(name).IPSecPreSharedKey;
    }

    public String getIPSecCaCertificate(String name) {
        return profile(name).IPSecCaCertificate;
    }

    public String getIPSecUserCertificate(String name) {
        return profile(name).IPSecUserCertificate;
    }

    public String getIpSecIdentifier(String name) {
        return profile(name).ipsecIdentifier;
    }

    public String getL2TPSecret(String name) {
        return profile(name).L2TPSecret;
    }

    public boolean isL2TPSecretEnabled(String name) {
        return profile(name).L2TPSecretEnable;
    }

    public boolean isPPTPEncryptionEnabled(String name) {
        return profile(name).PPTPEncryptionEnable;
    }

    public List<String> getDnsServers(String name) {
        VpnAdminProfile p = profiles.get(name);
        return p == null ? null : new ArrayList<>(p.dnsServers);
    }

    public List<String> getDnsDomains(String name) {
        VpnAdminProfile p = profiles.get(name);
        return p == null ? null : new ArrayList<>(p.searchDomains);
    }

    public List<String> getForwardRoutes(String name) {
        VpnAdminProfile p = profiles.get(name);
        return p == null ? null : new ArrayList<>(p.forwardRoutes);
    }
}
