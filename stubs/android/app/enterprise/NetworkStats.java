/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

/** Traffic of one app uid over mobile and Wi-Fi. */
public class NetworkStats {
    public int uid;
    public long mobileRxBytes;
    public long mobileTxBytes;
    public long wifiRxBytes;
    public long wifiTxBytes;
}
