/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

import java.util.HashSet;
import java.util.Set;

/** Mail permissions; per address, forwarding and HTML mail are allowed until forbidden. */
public class EmailPolicy {

    private boolean accountAdditionAllowed = true;
    private final Set<String> forwardingForbidden = new HashSet<>();
    private final Set<String> htmlForbidden = new HashSet<>();

    public EmailPolicy() {
    }

    public boolean allowAccountAddition(boolean allow) {
        // Only the flag is stored; unlike the real policy, it never stops the user from adding
        // mail accounts, and addNewAccount in EmailAccountPolicy does not check it.
        accountAdditionAllowed = allow;
        return true;
    }

    public boolean isAccountAdditionAllowed() {
        return accountAdditionAllowed;
    }

    public boolean setAllowEmailForwarding(String address, boolean allow) {
        return set(forwardingForbidden, address, allow);
    }

    public boolean getAllowEmailForwarding(String address) {
        return !forwardingForbidden.contains(address);
    }

    public boolean setAllowHtmlEmail(String address, boolean allow) {
        return set(htmlForbidden, address, allow);
    }

    public boolean getAllowHtmlEmail(String address) {
        return !htmlForbidden.contains(address);
    }

    private static boolean set(Set<String> forbidden, String address, boolean allow) {
        if (address == null) {
            return false;
        }
        if (allow) {
            forbidden.remove(address);
        } else {
            forbidden.add(address);
        }
        return true;
    }
}
