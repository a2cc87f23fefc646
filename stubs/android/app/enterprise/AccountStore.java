/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The mail accounts one account policy keeps, shared by EmailAccountPolicy and
 * ExchangeAccountPolicy. Ids come from a counter; reads hand out copies, as a device does.
 */
abstract class AccountStore {

    private final List<Account> accounts = new ArrayList<>();
    private long lastAccountId;
    private int lastHostAuthId;

    /** Adds an account with empty receive and send settings. */
    Account newAccount(String emailAddress) {
        Account account = new Account();
        account.mId = ++lastAccountId;
        account.mEmailAddress = emailAddress;
        account.mDisplayName = emailAddress;
        account.mHostAuthRecv = new HostAuth();
        account.mHostAuthRecv.mId = ++lastHostAuthId;
        account.mHostAuthSend = new HostAuth();
        account.mHostAuthSend.mId = ++lastHostAuthId;
        accounts.add(account);
        return account;
    }

    Account find(long id) {
        for (Account account : accounts) {
            if (account.mId == id) {
                return account;
            }
        }
        return null;
    }

    /** Applies the change to the account; false if there is no account with that id. */
    boolean edit(long id, Consumer<Account> change) {
        Account account = find(id);
        if (account == null) {
            return false;
        }
        change.accept(account);
        return true;
    }

    Account[] allAccounts() {
        Account[] copies = new Account[accounts.size()];
        for (int i = 0; i < copies.length; i++) {
            copies[i] = snapshot(accounts.get(i));
        }
        return copies;
    }

    public Account getAccountDetails(long id) {
        return snapshot(find(id));
    }

    public boolean deleteAccount(long id) {
        return accounts.remove(find(id));
    }

    public boolean setAccountName(String name, long id) {
        return edit(id, a -> a.mDisplayName = name);
    }

    public boolean setSignature(String signature, long id) {
        return edit(id, a -> a.mSignature = signature);
    }

    public boolean setAlwaysVibrateOnEmailNotification(boolean enable, long id) {
        return edit(id, a -> a.mEmailNotificationVibrateAlways = enable);
    }

    public boolean setSilentVibrateOnEmailNotification(boolean enable, long id) {
        return edit(id, a -> a.mEmailNotificationVibrateWhenSilent = enable);
    }

    /** Makes the account the default one; the others stop being default. */
    public boolean setAsDefaultAccount(long id) {
        if (find(id) == null) {
            return false;
        }
        for (Account account : accounts) {
            account.mIsDefault = account.mId == id;
        }
        return true;
    }

    /** Tells the app that the accounts changed (the system's accounts-changed broadcast). */
    public void sendAccountsChangedBroadcast() {
        broadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
    }

    /** Sends the intent to the app the policies serve. */
    static void broadcast(Intent intent) {
        Context context = EnterpriseDeviceManager.context();
        if (context != null) {
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    private static Account snapshot(Account account) {
        Account copy = copyFields(account);
        if (copy != null) {
            copy.mHostAuthRecv = copyFields(account.mHostAuthRecv);
            copy.mHostAuthSend = copyFields(account.mHostAuthSend);
        }
        return copy;
    }

    /** A new object with the same public field values. */
    @SuppressWarnings("unchecked")
    static <T> T copyFields(T source) {
        if (source == null) {
            return null;
        }
        try {
            T copy = (T) source.getClass().getDeclaredConstructor().newInstance();
            for (Field field : source.getClass().getFields()) {
                int modifiers = field.getModifiers();
                if (!field.isSynthetic() && !Modifier.isStatic(modifiers)
                        && !Modifier.isFinal(modifiers)) {
                    field.set(copy, field.get(source));
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
