/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

/** Usage of one application with its last use and launch counts. */
public class AppInfoLastUsage extends AppInfo {
    public long mLastAppUsage;
    public long mLastLaunchTime;
    public int mLaunchCountPerMonth;
}
