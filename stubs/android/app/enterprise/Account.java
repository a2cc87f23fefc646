/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

/** A mail (IMAP/POP/EAS) account on the device, as its account policy reports it. */
public class Account {
    public long mId;
    public String mDisplayName;
    public String mEmailAddress;
    public String mSenderName;
    public String mSignature;
    public String mProtocolVersion;
    public String mRingtoneUri;
    public String mSyncKey;
    public String mSecuritySyncKey;
    public boolean mIsDefault;
    public int mFlags;
    public int mSecurityFlags;
    public int mNewMessageCount;
    public int mSyncInterval;
    public int mSyncLookback;
    public int mPeakDays;
    public int mPeakStartMinute;
    public int mPeakEndMinute;
    public int mPeakSyncSchedule;
    public int mOffPeakSyncSchedule;
    public int mRoamingSyncSchedule;
    public boolean mSyncCalendar;
    public boolean mSyncContacts;
    public boolean mSyncTasks;
    public boolean mSyncNotes;
    public boolean mEmailNotificationVibrateAlways;
    public boolean mEmailNotificationVibrateWhenSilent;
    public HostAuth mHostAuthRecv;
    public HostAuth mHostAuthSend;
}
