/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

/** An enterprise VPN connection profile. */
public class EnterpriseVpnConnection {
    public String name;
    public String host;
    public String type;
    public String certCommonName;
    public byte[] certHash;
    private String certAuthMode;

    public String getCertAuthMode() {
        return certAuthMode;
    }

    public void setCertAuthMode(String mode) {
        certAuthMode = mode;
    }
}
