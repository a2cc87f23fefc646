/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

import android.text.TextUtils;

/** The device's (or a container's) IMAP/POP mail accounts. */
public class EmailAccountPolicy extends AccountStore {

    public EmailAccountPolicy() {
    }

    /** Returns the new account's id, or -1 without an address or incoming server. */
    public long addNewAccount(String emailAddress, String inProtocol, String inServerAddress,
            int inPort, String inLogin, String inPassword, String outProtocol,
            String outServerAddress, int outPort, String outLogin, String outPassword,
            boolean outUseSSL, boolean outUseTLS, boolean outAcceptAllCertificates,
            boolean inUseSSL, boolean inUseTLS, boolean inAcceptAllCertificates,
            String signature, boolean isNotify) {
        if (TextUtils.isEmpty(emailAddress) || TextUtils.isEmpty(inServerAddress)) {
            return -1;
        }
        // isNotify (new-mail notification) is not part of what Account reports.
        Account account = newAccount(emailAddress);
        account.mSignature = signature;
        set(account.mHostAuthRecv, inProtocol, inServerAddress, inPort, inLogin, inPassword,
                inUseSSL, inUseTLS, inAcceptAllCertificates);
        set(account.mHostAuthSend, outProtocol, outServerAddress, outPort, outLogin, outPassword,
                outUseSSL, outUseTLS, outAcceptAllCertificates);
        return account.mId;
    }

    private static void set(HostAuth h, String protocol, String address, int port, String login,
            String password, boolean useSSL, boolean useTLS, boolean acceptAllCertificates) {
        h.mProtocol = protocol;
        h.mAddress = address;
        h.mPort = port;
        h.mLogin = login;
        h.mPassword = password;
        h.mUseSSL = useSSL;
        h.mUseTLS = useTLS;
        h.mAcceptAllCertificates = acceptAllCertificates;
    }

    public Account[] getAllEmailAccounts() {
        return allAccounts();
    }

    /** The id of the account with that incoming login, server and protocol, or -1. */
    public long getAccountId(String login, String serverAddress, String protocol) {
        for (Account account : allAccounts()) {
            HostAuth h = account.mHostAuthRecv;
            if (TextUtils.equals(h.mLogin, login) && TextUtils.equals(h.mAddress, serverAddress)
                    && TextUtils.equals(h.mProtocol, protocol)) {
                return account.mId;
            }
        }
        return -1;
    }

    /**
     * Drops an account still waiting for the user to finish its set-up. Every account the
     * stand-in adds is complete at once, so there is never one to drop.
     */
    public void removePendingAccount(String emailAddress, String protocol, String serverAddress) {
    }

    /** Returns the account's id, or -1 if there is none. */
    public long setEmailAddress(String emailAddress, long id) {
        return edit(id, a -> a.mEmailAddress = emailAddress) ? id : -1;
    }

    public boolean setSenderName(String senderName, long id) {
        return edit(id, a -> a.mSenderName = senderName);
    }

    public boolean setInComingProtocol(String protocol, long id) {
        return edit(id, a -> a.mHostAuthRecv.mProtocol = protocol);
    }

    /** Returns the account's id, or -1 if there is none. */
    public long setInComingServerAddress(String address, long id) {
        return edit(id, a -> a.mHostAuthRecv.mAddress = address) ? id : -1;
    }

    public boolean setInComingServerPort(int port, long id) {
        return edit(id, a -> a.mHostAuthRecv.mPort = port);
    }

    public boolean setInComingServerSSL(boolean enable, long id) {
        return edit(id, a -> a.mHostAuthRecv.mUseSSL = enable);
    }

    public boolean setInComingServerAcceptAllCertificates(boolean accept, long id) {
        return edit(id, a -> a.mHostAuthRecv.mAcceptAllCertificates = accept);
    }

    /** Returns the account's id, or -1 if there is none. */
    public long setOutGoingServerAddress(String address, long id) {
        return edit(id, a -> a.mHostAuthSend.mAddress = address) ? id : -1;
    }

    public boolean setOutGoingServerPort(int port, long id) {
        return edit(id, a -> a.mHostAuthSend.mPort = port);
    }

    public boolean setOutGoingServerSSL(boolean enable, long id) {
        return edit(id, a -> a.mHostAuthSend.mUseSSL = enable);
    }

    public boolean setOutGoingServerAcceptAllCertificates(boolean accept, long id) {
        return edit(id, a -> a.mHostAuthSend.mAcceptAllCertificates = accept);
    }
}
