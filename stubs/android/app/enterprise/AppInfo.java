/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

/** Usage figure of one application. */
public class AppInfo {
    public String mPackageName;
    public double mUsage;
}
