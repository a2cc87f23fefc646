/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Entry point to the device's policies. Every instance hands out the same device-wide policy
 * objects, kept in static fields that stay null until first use (set them to null to reset the
 * device).
 */
public class EnterpriseDeviceManager {

    private static DeviceInventory sDeviceInventory;
    private static SecurityPolicy sSecurityPolicy;

    /**
     * The device serves the running application, which the policies look up themselves (see
     * context()), so nothing of the caller's context is kept.
     */
    public EnterpriseDeviceManager(Context context) {
    }

    /**
     * No permission or admin check is made here; the real SDK throws SecurityException from its
     * policy calls when the caller lacks the needed permission.
     */
    public DeviceInventory getDeviceInventory() {
        if (sDeviceInventory == null) {
            sDeviceInventory = new DeviceInventory();
        }
        return sDeviceInventory;
    }

    public SecurityPolicy getSecurityPolicy() {
        if (sSecurityPolicy == null) {
            sSecurityPolicy = new SecurityPolicy();
        }
        return sSecurityPolicy;
    }

    /**
     * The running application, which the policies read device state through and report to. It
     * is looked up on each use, so a context of an earlier app instance is never used.
     */
    static Context context() {
        return ActivityThread.currentApplication();
    }
}
