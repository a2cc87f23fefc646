/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

/** One access point name entry. */
public class ApnSettings {
    public long id;
    public String name;
    public String apn;
    public String mcc;
    public String mnc;
    public String type;
    public String server;
    public int port;
    public String proxy;
    public String mmsc;
    public String mmsProxy;
    public String mmsPort;
    public String user;
    public String password;
    public int authType;
}
