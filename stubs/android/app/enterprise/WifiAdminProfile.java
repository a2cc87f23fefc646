/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

/** A Wi-Fi network as an administrator defines it. */
public class WifiAdminProfile {
    public String ssid;
    public String security;
    public String psk;
    public String password;
    public String userIdentity;
    public String anonymousIdentity;
    public String phase2;
    public String caCertificate;
    public String clientCertification;
    public String privateKey;
    public String wepKey1;
    public String wepKey2;
    public String wepKey3;
    public String wepKey4;
    public int wepKeyId;
}
