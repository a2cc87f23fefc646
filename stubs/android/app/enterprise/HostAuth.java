/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

/** Server settings of one direction (receive or send) of a mail account. */
public class HostAuth {
    public int mId;
    public String mProtocol;
    public String mAddress;
    public int mPort;
    public String mLogin;
    public String mPassword;
    public String mDomain;
    public boolean mUseSSL;
    public boolean mUseTLS;
    public boolean mAcceptAllCertificates;
}
