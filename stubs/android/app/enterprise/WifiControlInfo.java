/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

import java.util.List;

/** The entries one administrator (by package name) has put on a control list. */
public class WifiControlInfo {
    public String adminPackageName;
    public List<String> entries;
}
