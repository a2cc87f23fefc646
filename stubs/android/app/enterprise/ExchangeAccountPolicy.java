/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's (or a container's) Exchange ActiveSync accounts. A created account is reported
 * to the app with the broadcast edm.intent.action.EXCHANGE_ACCOUNT_ADD_RESULT.
 */
public class ExchangeAccountPolicy extends AccountStore {

    private final Map<Long, byte[]> clientCerts = new HashMap<>();
    private final Map<Long, String> clientCertPasswords = new HashMap<>();

    public ExchangeAccountPolicy() {
    }

    /** The device id the device reports to Exchange servers (its ANDROID_ID). */
    public String getDeviceId() {
        Context context = EnterpriseDeviceManager.context();
        return context == null ? null : Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the new account's id, or -1 without an address or server. The login is the
     * domain and user joined by a backslash, or the user alone without a domain. syncInterval
     * is the peak-time schedule. serverPathPrefix, syncCalendarAge, retrievalSize,
     * periodCalendar and isNotify are not part of what Account reports.
     */
    public long addNewAccount(String displayName, String emailAddress, String user, String domain,
            int syncLookback, int syncInterval, boolean isDefault, String senderName,
            String protocolVersion, String signature, boolean vibrateAlways,
            boolean vibrateWhenSilent, String serverAddress, boolean useSSL, boolean useTLS,
            boolean acceptAllCertificates, String password, String serverPathPrefix,
            int peakStartMinute, int peakEndMinute, int peakDays, int offPeakSyncSchedule,
            int roamingSyncSchedule, int syncCalendarAge, int retrievalSize, int periodCalendar,
            boolean isNotify, int syncContacts, int syncCalendar, byte[] certData,
            String certPassword) {
        if (TextUtils.isEmpty(emailAddress) || TextUtils.isEmpty(serverAddress)) {
            return -1;
        }
        Account a = newAccount(emailAddress);
        if (displayName != null) {
            a.mDisplayName = displayName;
        }
        a.mSenderName = senderName;
        a.mProtocolVersion = protocolVersion;
        a.mSignature = signature;
        a.mSyncLookback = syncLookback;
        a.mSyncInterval = syncInterval;
        a.mPeakSyncSchedule = syncInterval;
        a.mOffPeakSyncSchedule = offPeakSyncSchedule;
        a.mRoamingSyncSchedule = roamingSyncSchedule;
        a.mPeakDays = peakDays;
        a.mPeakStartMinute = peakStartMinute;
        a.mPeakEndMinute = peakEndMinute;
        a.mSyncContacts = syncContacts == 1;
        a.mSyncCalendar = syncCalendar == 1;
        a.mEmailNotificationVibrateAlways = vibrateAlways;
        a.mEmailNotificationVibrateWhenSilent = vibrateWhenSilent;
        HostAuth h = a.mHostAuthRecv;
        h.mProtocol = "eas";
        h.mAddress = serverAddress;
        h.mDomain = domain;
        h.mLogin = domain == null || domain.trim().isEmpty() ? user : domain + "\\" + user;
        h.mPassword = password;
        h.mUseSSL = useSSL;
        h.mUseTLS = useTLS;
        h.mAcceptAllCertificates = acceptAllCertificates;
        // ActiveSync sends through the same server.
        HostAuth send = copyFields(h);
        send.mId = a.mHostAuthSend.mId;
        a.mHostAuthSend = send;
        if (isDefault) {
            setAsDefaultAccount(a.mId);
        }
        setClientAuthCert(certData, certPassword, a.mId);

        // The result is broadcast before this method returns and is always 0; the real SDK reports
        // the outcome only once the account's set-up with the server has finished, which can fail.
        Intent result = new Intent("edm.intent.action.EXCHANGE_ACCOUNT_ADD_RESULT");
        result.putExtra("result", 0);
        result.putExtra("account_id", a.mId);
        result.putExtra("email_id", emailAddress);
        result.putExtra("server_host", serverAddress);
        broadcast(result);
        return a.mId;
    }

    public Account[] getAllEASAccounts() {
        return allAccounts();
    }

    /**
     * Drops an account still waiting for the user to finish its set-up. Every account the
     * stand-in adds is complete at once, so there is never one to drop.
     */
    public void removePendingAccount(String emailAddress, String user, String domain,
            String serverAddress) {
    }

    /** Sets (null data clears) the client certificate the account authenticates with. */
    public void setClientAuthCert(byte[] certData, String password, long id) {
        if (find(id) == null) {
            return;
        }
        if (certData == null) {
            clientCerts.remove(id);
            clientCertPasswords.remove(id);
        } else {
            clientCerts.put(id, certData);
            clientCertPasswords.put(id, password);
        }
    }

    @Override
    public boolean deleteAccount(long id) {
        setClientAuthCert(null, null, id);
        return super.deleteAccount(id);
    }

    public boolean setSSL(boolean enable, long id) {
        return edit(id, a -> a.mHostAuthRecv.mUseSSL = a.mHostAuthSend.mUseSSL = enable);
    }

    public boolean setAcceptAllCertificates(boolean accept, long id) {
        return edit(id, a -> a.mHostAuthRecv.mAcceptAllCertificates
                = a.mHostAuthSend.mAcceptAllCertificates = accept);
    }

    public boolean setPastDaysToSync(int days, long id) {
        return edit(id, a -> a.mSyncLookback = days);
    }

    public boolean setDataSyncs(boolean calendar, boolean contacts, boolean tasks, boolean notes,
            long id) {
        return edit(id, a -> {
            a.mSyncCalendar = calendar;
            a.mSyncContacts = contacts;
            a.mSyncTasks = tasks;
            a.mSyncNotes = notes;
        });
    }

    public boolean setSyncPeakTimings(int peakDays, int peakStartMinute, int peakEndMinute,
            long id) {
        return edit(id, a -> {
            a.mPeakDays = peakDays;
            a.mPeakStartMinute = peakStartMinute;
            a.mPeakEndMinute = peakEndMinute;
        });
    }

    /** Peak, off-peak and roaming schedules; the peak one is also the sync interval. */
    public boolean setSyncSchedules(int peak, int offPeak, int roaming, long id) {
        return edit(id, a -> {
            a.mPeakSyncSchedule = a.mSyncInterval = peak;
            a.mOffPeakSyncSchedule = offPeak;
            a.mRoamingSyncSchedule = roaming;
        });
    }
}
