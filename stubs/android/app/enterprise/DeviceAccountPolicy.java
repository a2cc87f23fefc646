/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per account type, the accounts the user may (white list) or may not (black list) add. The
 * supported types are those of the device's account authenticators.
 */
public class DeviceAccountPolicy {

    private final Map<String, List<String>> additionBlackLists = new HashMap<>();
    private final Map<String, List<String>> additionWhiteLists = new HashMap<>();

    public DeviceAccountPolicy() {
    }

    public List<String> getSupportedAccountTypes() {
        List<String> types = new ArrayList<>();
        Context context = EnterpriseDeviceManager.context();
        if (context != null) {
            for (AuthenticatorDescription d : AccountManager.get(context).getAuthenticatorTypes()) {
                types.add(d.type);
            }
        }
        return types;
    }

    /**
     * The lists are only stored here; unlike the real SDK, they never stop an account from being
     * added on the device.
     */
    public boolean addAccountsToAdditionBlackList(String type, List<String> accounts) {
        return add(additionBlackLists, type, accounts);
    }

    public boolean clearAccountsFromAdditionBlackList(String type) {
        additionBlackLists.remove(type);
        return true;
    }

    public boolean addAccountsToAdditionWhiteList(String type, List<String> accounts) {
        return add(additionWhiteLists, type, accounts);
    }

    public boolean clearAccountsFromAdditionWhiteList(String type) {
        additionWhiteLists.remove(type);
        return true;
    }

    private static boolean add(Map<String, List<String>> lists, String type,
            List<String> accounts) {
        if (type == null || accounts == null) {
            return false;
        }
        List<String> held = lists.computeIfAbsent(type, k -> new ArrayList<>());
        for (String account : accounts) {
            if (!held.contains(account)) {
                held.add(account);
            }
        }
        return true;
    }
}
