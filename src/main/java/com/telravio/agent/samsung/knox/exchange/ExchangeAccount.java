/*
 * Holds the settings of one Exchange email account: server, credentials, certificate options, peak
 * and off-peak sync schedules, and which kinds of data to sync. Every field is public and starts
 * from a class default. A caller can fill an instance by hand after the no-arg constructor, or
 * build one from a provider Cursor row. The Cursor constructor copies each column it finds by name
 * and keeps the default for any column the row lacks, then fetches the user password from
 * KnoxProviderUtils rather than from the row. Nothing here validates values; they are stored as
 * read.
 */
package com.telravio.agent.samsung.knox.exchange;

import android.database.Cursor;

import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.utils.LogUtil;

public class ExchangeAccount {
    /**
     * Status codes for an account; this class never assigns them itself, since mStatus is copied
     * as a raw int from the "status" column.
     */
    public static final int STATUS_UNKNOWN = 1;
    public static final int STATUS_NEW = 2;
    public static final int STATUS_COMPLETE = 4;
    public static final int STATUS_DELETE = 8;
    public static final int STATUS_UPDATE = 16;
    public static final int STATUS_DUPLICATE = 18;
    public static final int STATUS_PENDING = 32;
    /**
     * Target codes, not referenced elsewhere in this class.
     */
    public static final int TARGET_TOUCHDOWN = 0;
    public static final int TARGET_SAFE = 1;
    public static final int TARGET_KNOX = 2;
    private static final String TAG = "ExchangeAccount";
    private static final String PROTOCAL_VERSION_DEFAULT = "12.1";
    private static final int SYNC_CONTACT_DEFAULT = 1;
    private static final int SYNC_CALENDAR_DEFAULT = 1;
    /**
     * Peak window defaults in minutes from midnight: 480 / 60 = 8, so peak starts at 08:00, and
     * 1020 / 60 = 17, so it ends at 17:00.
     */
    private static final int PEAK_START_TIME_DEFAULT = 480;
    private static final int PEAK_END_TIME_DEFAULT = 1020;
    /**
     * Default peak-day bit mask; 62 is binary 111110, so bits 1 through 5 are set and bit 0 is
     * clear.
     */
    private static final int PEAK_DAYS_DEFAULT = 62;
    private static final int SYNC_INTERVAL_DEFAULT = -2;
    private static final int OFF_PEAK_SYNC_SCHEDULE_DEFAULT = -2;
    private static final int ROAMING_SYNC_SCHEDULE_DEFAULT = 0;
    private static final int RETRIVAL_SIZE = 3;
    private static final int PERIOD_CALENDAR = 4;
    /**
     * Id value callers can use to mean no matching account; the Cursor constructor leaves
     * mAccountID at 0, not this value, when the "accountid" column is absent.
     */
    public static final long ACCOUNT_NOT_FOUND_ID = -1;
    public String mUserID;
    public String mEmail;//Mail address to identify the Email account.
    /**
     * Starts empty so a no-arg instance has a non-null password; the Cursor constructor overwrites
     * it with KnoxProviderUtils.getUserPassword().
     */
    public String mPassowrd = "";
    public String mServer;
    public String mDomain;
    public int mPeakDays = PEAK_DAYS_DEFAULT;
    public int mRetrivalSize = RETRIVAL_SIZE;
    public int mPeriodCalendar = PERIOD_CALENDAR;
    public int mMailNumberOfPastDaysToSync;
    public int mPeakStartMinute = PEAK_START_TIME_DEFAULT;//Minute of the day.
    public int mPeakEndMinute = PEAK_END_TIME_DEFAULT;//Minute of the day.
    public int mPeakSyncSchedule = SYNC_INTERVAL_DEFAULT; //Schedule of retrieval during the peak time for email account.
    public int mOffPeakSyncSchedule = OFF_PEAK_SYNC_SCHEDULE_DEFAULT; //Schedule of retrieval during the off-peak time for email account.
    public int mRoamingSyncSchedul = ROAMING_SYNC_SCHEDULE_DEFAULT;
    public String mCorrelationID;
    public String mPayloadDisplayName;
    public boolean mSSL;
    public int mStatus;
    public boolean mActive;
    public long mAccountID; 
    public String mClientCertPath;
    public String mClientCertPassword = "";
    public boolean mAcceptAllCertificates;
    public String mTarget;
    public boolean mUseSmartCardAuth;
    public String mProtocolVersion = PROTOCAL_VERSION_DEFAULT;
    public boolean mTLS = true;
    public String mSignature;
    public int mSyncCalendar = SYNC_CALENDAR_DEFAULT;//Sync calendar
    public int mSyncContacts = SYNC_CONTACT_DEFAULT;//Sync contacts
    public boolean mSyncTasks;//Sync tasks
    public boolean mSyncNotes;//Sync notes
    /**
     * Stored as the ordinal of ExchangeType, so 0 means NORMAL and 1 means CERT; the Cursor
     * constructor copies the "exchangetype" int without checking it.
     */
    public int mExchangeType = ExchangeType.NORMAL.ordinal();//Normal or certificate.
    public boolean mEmailNotificationVibrateAlways;
    public boolean mEmailNotificationVibrateWhenSilent;
    public boolean mIsDefaultAccount;
    public boolean mIsNotify;
    
    /**
     * Account kinds whose ordinal() is what mExchangeType stores, so reordering the constants
     * changes what a stored value means.
     */
    public enum ExchangeType {
	    NORMAL, CERT, 
    };
    
    /**
     * Leaves every field at its declared default; callers set fields directly afterward.
     */
    public ExchangeAccount() {
	LogUtil.debug(TAG, "ExchangeAccount-Begin");
	LogUtil.debug(TAG, "ExchangeAccount-End");
    }
    
    /**
     * Builds the account from the row the cursor currently points at; the caller must position the
     * cursor on a row first, and this constructor neither moves nor closes it. Field initializers
     * have already run, so each lookup below overrides a default only when its column exists.
     */
    public ExchangeAccount(Cursor cursor) {
	LogUtil.debug(TAG, "ExchangeAccount cursor-Begin");
	// getColumnIndex returns -1 for a column not in the result set, so each idx > -1 test skips
	// absent columns and the field keeps its earlier value.
	int idx = cursor.getColumnIndex("userid");
	if (idx > -1) {
	    this.mUserID = cursor.getString(idx);
            }
	idx = cursor.getColumnIndex("email");
	if (idx > -1) {
	    this.mEmail = cursor.getString(idx);
            }
	idx = cursor.getColumnIndex("server");
	if (idx > -1) {
	    this.mServer = cursor.getString(idx);
            }
	idx = cursor.getColumnIndex("domain");
	if (idx > -1) {
	    this.mDomain = cursor.getString(idx);
            }
	idx = cursor.getColumnIndex("passedsync");
	if (idx > -1) {
	    this.mMailNumberOfPastDaysToSync = cursor.getInt(idx);
            }
	idx = cursor.getColumnIndex("correlationid");
	if (idx > -1) {
	    this.mCorrelationID = cursor.getString(idx);
            }
	idx = cursor.getColumnIndex("payloaddisplayname");
	if (idx > -1) {
	    this.mPayloadDisplayName = cursor.getString(idx);
            }
	idx = cursor.getColumnIndex("ssl");
	if (idx > -1) {
	    // Integer flags become booleans by sign: 1 gives true, while 0 or any negative value gives
	    // false. The same rule holds for every boolean column below.
	    this.mSSL = cursor.getInt(idx)>0 ? true : false;
            }
	idx = cursor.getColumnIndex("status");
	if (idx > -1) {
	    this.mStatus = cursor.getInt(idx);
            }
	idx = cursor.getColumnIndex("active");
	if (idx > -1) {
	    this.mActive = cursor.getInt(idx)>0 ? true : false;
            }
	idx = cursor.getColumnIndex("accountid");
	if (idx > -1) {
	    // Read with getLong, unlike the int columns, to match the long account id field.
	    this.mAccountID = cursor.getLong(idx);
            }
        idx = cursor.getColumnIndex("clientcertpath");
        if (idx > -1) {
            this.mClientCertPath = cursor.getString(idx);
        }
        idx = cursor.getColumnIndex("clientcertpassword");
        if (idx > -1) {
            this.mClientCertPassword = cursor.getString(idx);
        }
        idx = cursor.getColumnIndex("exchangetype");
        if (idx > -1) {
            // A value outside 0..1 is kept as is; nothing maps it back onto ExchangeType here.
            this.mExchangeType = cursor.getInt(idx);
        }
	idx = cursor.getColumnIndex("target");
	if (idx > -1) {
	    this.mTarget = cursor.getString(idx);
            }
	idx = cursor.getColumnIndex("protocolversion");
	if (idx > -1) {
	    this.mProtocolVersion = cursor.getString(idx);
            }
	idx = cursor.getColumnIndex("tls");
	if (idx > -1) {
	    this.mTLS = cursor.getInt(idx)>0 ? true : false;
            }
	idx = cursor.getColumnIndex("signature");
	if (idx > -1) {
	    this.mSignature = cursor.getString(idx);
            }
	idx = cursor.getColumnIndex("alwaysvibrateonemailnotification");
	if (idx > -1) {
	    this.mEmailNotificationVibrateAlways = cursor.getInt(idx)>0 ? true : false;
            }
	idx = cursor.getColumnIndex("silentvibrateonemailnotification");
	if (idx > -1) {
	    this.mEmailNotificationVibrateWhenSilent = cursor.getInt(idx)>0 ? true : false;
            }
	idx = cursor.getColumnIndex("acceptallcertificates");
	if (idx > -1) {
	    this.mAcceptAllCertificates = cursor.getInt(idx)>0 ? true : false;
            }
	idx = cursor.getColumnIndex("notify");
	if (idx > -1) {
	    this.mIsNotify = cursor.getInt(idx)>0 ? true : false;
            }
	idx = cursor.getColumnIndex("peakdays");
	if (idx > -1) {
	    this.mPeakDays = cursor.getInt(idx);//Bit mask for the days of the week that the peak time applies.
            }
	idx = cursor.getColumnIndex("peakstartminute");
	if (idx > -1) {
	    this.mPeakStartMinute = cursor.getInt(idx);//Minute of the day.
            }
	idx = cursor.getColumnIndex("peakendminute");
	if (idx > -1) {
	    this.mPeakEndMinute = cursor.getInt(idx);//Minute of the day.
            }
	idx = cursor.getColumnIndex("peaksyncschedule");
	if (idx > -1) {
	    this.mPeakSyncSchedule = cursor.getInt(idx);//Schedule of retrieval during the peak time for email account.
            }
	idx = cursor.getColumnIndex("offpeaksyncschedule");
	if (idx > -1) {
	    this.mOffPeakSyncSchedule = cursor.getInt(idx);
            }
	idx = cursor.getColumnIndex("roamingsyncSchedule");
	if (idx > -1) {
	    this.mRoamingSyncSchedul = cursor.getInt(idx);
            }
	idx = cursor.getColumnIndex("synccalendar");
	if (idx > -1) {
	    this.mSyncCalendar = cursor.getInt(idx);
            }
	idx = cursor.getColumnIndex("synccontacts");
	if (idx > -1) {
	    this.mSyncContacts = cursor.getInt(idx);
            }
	idx = cursor.getColumnIndex("synctasks");
	if (idx > -1) {
	    this.mSyncTasks = cursor.getInt(idx)>0 ? true : false;//Sync tasks.
            }
	idx = cursor.getColumnIndex("syncnotes");
	if (idx > -1) {
	    this.mSyncNotes = cursor.getInt(idx)>0 ? true : false;//Sync notes.
            }
	idx = cursor.getColumnIndex("target");
	if (idx > -1) {
	    this.mTarget = cursor.getString(idx);
            }
	idx = cursor.getColumnIndex("retrievesize");
	if (idx > -1) {
	    this.mRetrivalSize = cursor.getInt(idx);
            }
	idx = cursor.getColumnIndex("periodcalendar");
	if (idx > -1) {
	    this.mPeriodCalendar = cursor.getInt(idx);
            }
	idx = cursor.getColumnIndex("active");
	if (idx > -1) {
	    this.mIsDefaultAccount = cursor.getInt(idx)>0 ? true : false;
            }
	// Last column read; after it the password comes from KnoxProviderUtils instead of the cursor.
	idx = cursor.getColumnIndex("smartcardauthentication");
	if (idx > -1) {
	    this.mUseSmartCardAuth = cursor.getInt(idx)>0 ? true : false;
            }
	
	//Get the user password.
	mPassowrd = KnoxProviderUtils.getUserPassword();
	
	// Logs the parsed fields for debugging with both passwords printed as fixed asterisks, so the
	// password values never go into the log.
	LogUtil.debug(TAG, "mUserID: " + this.mUserID + " mEmail: " + this.mEmail + " mServer: " + this.mServer + 
		" mMailNumberOfPastDaysToSync: " + this.mMailNumberOfPastDaysToSync + 
		" mCorrelationID: " + this.mCorrelationID + " mPassowrd: ******" +
		" mPayloadDisplayName: " + this.mPayloadDisplayName + " mSSL: " + this.mSSL + 
		" mStatus: " + this.mStatus + " mActive: " + this.mActive + " mDomain: " + this.mDomain + 
		" mClientCertPath:" + this.mClientCertPath + " mAccountID: " + this.mAccountID + 
		" mExchangeType: " +  this.mExchangeType + " mClientCertPath: " +  this.mClientCertPath + 
		" mClientCertPassword: ******" +
		" mTarget: " + this.mTarget  + " mUseSmartCardAuth: " +  this.mUseSmartCardAuth);
	
	LogUtil.debug(TAG, "ExchangeAccount cursor-End");
    }
}
