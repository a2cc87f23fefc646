/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

/** Control state of one managed application (the int flags are 1 for yes, 0 for no). */
public class ManagedAppInfo {
    public String mAppPkg;
    public int mAppDisabled;
    public int mAppInstallationDisabled;
    public int mAppUninstallationDisabled;
    public int mAppInstallCount;
    public int mAppUninstallCount;
    public int mIsEnterpriseApp;
    public int mIsInstallSourceMDM;
    public int mControlStateDisableCause;
    public String mControlStateDisableCauseMetadata;
}
