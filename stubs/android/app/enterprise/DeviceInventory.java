/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

import android.os.Environment;

/** Answers from the device's own storage state. */
public class DeviceInventory {

    public DeviceInventory() {
    }

    /** Free bytes on mounted external storage; 0 when none is mounted. */
    public long getAvailableCapacityExternal() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}
