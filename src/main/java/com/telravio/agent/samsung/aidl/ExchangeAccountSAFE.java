/*
 * Moves account settings between processes as a Parcelable, together with two optional nested
 * HostAuthSAFE records, mHostAuthRecv and mHostAuthSend. CREATOR calls the Parcel constructor,
 * which runs readFromParcel; writeToParcel produces the stream that it reads. The outer class
 * writes its scalar fields first. For each nested record it then writes a presence byte, followed
 * by that record's own fields written inline by HostAuthSAFE.writeToParcel. Reading walks the same
 * path and constructs HostAuthSAFE directly on the same Parcel. Nothing in the stream is tagged,
 * so both sides must keep the same order and value widths, and each nested record must be read
 * exactly where it was written.
 */
package com.telravio.agent.samsung.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.telravio.agent.samsung.utils.LogUtil;

public class ExchangeAccountSAFE implements Parcelable {
	private static final String TAG = "ExchangeAccountSAFE";

    /**
     * Connection details nested inside the account. The outer class reads each one by calling the
     * Parcel constructor at the current position, with only a presence byte in front and no length
     * or type header.
     */
    public static class HostAuthSAFE implements Parcelable {
        public int mPort;
        public int mId;
        public String mAddress;
        public String mDomain;
        public String mLogin;
        public String mPassword;
        public String mProtocol;
        public boolean mUseSSL;
        public boolean mUseTLS;
        public boolean mAcceptAllCertificates;
        
        /**
         * Lets HostAuthSAFE be passed through Binder on its own; the outer class's readFromParcel
         * does not go through it.
         */
        public static final Parcelable.Creator<HostAuthSAFE> CREATOR = new Parcelable.Creator<HostAuthSAFE>() {
            public HostAuthSAFE createFromParcel(Parcel in) {
                return new HostAuthSAFE(in);
            }
     
            public HostAuthSAFE[] newArray(int size) {
                return new HostAuthSAFE[size];
            }
        };
    	
        public HostAuthSAFE(Parcel in) {
            readFromParcel(in);
        }
        
    	public HostAuthSAFE() {
    		
    	}
    	
		/**
		 * Consumes exactly ten values from the current parcel position, in the order writeToParcel
		 * writes them. The parcel is left at whatever follows, which for the outer class is the
		 * next presence byte or the end.
		 */
		private void readFromParcel(Parcel in) {
        	this.mPort = in.readInt();
        	this.mId = in.readInt();
        	this.mAddress = in.readString();
        	this.mDomain = in.readString(); 
        	this.mLogin = in.readString();
        	this.mPassword = in.readString();
        	this.mProtocol = in.readString();
        	// Only a byte of exactly 1 reads as true; any other value, not just 0, gives false.
        	this.mUseSSL = (in.readByte() == (byte)1) ? true : false;
        	this.mUseTLS = (in.readByte() == (byte)1) ? true : false;
        	this.mAcceptAllCertificates = (in.readByte() == (byte)1) ? true : false;
        }
    	
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
        	parcel.writeInt(this.mPort);
        	parcel.writeInt(this.mId);
        	parcel.writeString(this.mAddress);
        	parcel.writeString(this.mDomain);
        	parcel.writeString(this.mLogin);
        	parcel.writeString(this.mPassword);
        	parcel.writeString(this.mProtocol);
        	parcel.writeByte(this.mUseSSL ? (byte)1 : (byte)0);
        	parcel.writeByte(this.mUseTLS? (byte)1 : (byte)0);
        	parcel.writeByte(this.mAcceptAllCertificates ? (byte)1 : (byte)0);			
		}
		
		@Override
		public String toString() {
			StringBuilder hostAuthBuilder = new StringBuilder();
			hostAuthBuilder.append(" mPort:").append(mPort)
						   .append(" mId:").append(mId)
						   .append(" mAddress:").append(mAddress)
						   .append(" mDomain:").append(mDomain)
						   .append(" mLogin:").append(mLogin)
						   .append(" mPassword:").append(mPassword)
						   .append(" mProtocol:").append(mProtocol)
						   .append(" mUseSSL:").append(mUseSSL)
						   .append(" mUseTLS:").append(mUseTLS)
						   .append(" mAcceptAllCertificates:").append(mAcceptAllCertificates);
			return hostAuthBuilder.toString();
		}
			
	} 
    
    /**
     * Declaration order is unrelated to stream order: mAccountID is declared first but is
     * serialized sixth, after mLogin.
     */
    public long mAccountID;
    public String mEmail;
    public String mServer;
    public String mDomain;
    public String mDisplayName;
    public String mLogin;
    public boolean mSSL;
    public boolean mTLS;
    public boolean mIsDefault;
    public int mNewMessageCount;
    public int mOffPeakSyncSchedule;
    public int mPeakDays;
    public int mPeakEndMinute;
    public int mPeakStartMinute;
    public int mPeakSyncSchedule;
    public String mProtocolVersion;
    public String mRingtoneUri;
    public int mRoamingSyncSchedule;
    public int mSecurityFlags;
    public String mSecuritySyncKey;
    public String mSenderName;
    public String mSignature;
    public int mSyncCalendar;
    public int mSyncContacts;
    public int mSyncInterval;
    public String mSyncKey;
    public int mSyncLookback;
    public boolean mSyncNotes;
    public boolean mSyncTasks;
    public boolean mEmailNotificationVibrateAlways;
    public boolean mEmailNotificationVibrateWhenSilent;
    public int mFlags;
    public HostAuthSAFE mHostAuthRecv;
    public HostAuthSAFE mHostAuthSend;
    
    /**
     * Entry point Binder uses to rebuild the account; it delegates to the Parcel constructor, so
     * unmarshalling always runs readFromParcel.
     */
    public static final Parcelable.Creator<ExchangeAccountSAFE> CREATOR = new Parcelable.Creator<ExchangeAccountSAFE>() {
        public ExchangeAccountSAFE createFromParcel(Parcel in) {
            return new ExchangeAccountSAFE(in);
        }
 
        public ExchangeAccountSAFE[] newArray(int size) {
            return new ExchangeAccountSAFE[size];
        }
    };

    public ExchangeAccountSAFE(Parcel in) {
        readFromParcel(in);
    }
    
    /**
     * Leaves both host records null, which writeToParcel handles by writing a 0 presence byte for
     * each.
     */
    public ExchangeAccountSAFE() {
    	
    }
	
	/**
	 * The two host records come last in the stream, so a new scalar field has to go before the
	 * presence bytes in both this method and writeToParcel.
	 */
	private void readFromParcel(Parcel in) {
		LogUtil.debug(TAG, "readFromParcel-begin");
		
		this.mEmail = in.readString();
		this.mServer = in.readString();
		this.mDomain = in.readString();
		this.mDisplayName = in.readString();	
		this.mLogin = in.readString();
		this.mAccountID = in.readLong();
		// As in HostAuthSAFE, only a byte of exactly 1 means true.
		this.mSSL = (in.readByte() == (byte)1) ? true : false;
		this.mTLS = (in.readByte() == (byte)1) ? true : false;	
		this.mIsDefault = (in.readInt() == 1) ? true : false;
		this.mNewMessageCount = in.readInt();
		this.mOffPeakSyncSchedule = in.readInt();
		this.mPeakDays = in.readInt();
		this.mPeakEndMinute = in.readInt();
		this.mPeakStartMinute = in.readInt();
		this.mPeakSyncSchedule = in.readInt();
    	this.mProtocolVersion = in.readString();
    	this.mRingtoneUri = in.readString();
    	this.mRoamingSyncSchedule = in.readInt();
    	this.mSecurityFlags = in.readInt();
    	this.mSecuritySyncKey = in.readString();
    	this.mSenderName = in.readString();
    	this.mSignature = in.readString();
    	this.mSyncCalendar = in.readInt();
    	this.mSyncContacts = in.readInt();
    	this.mSyncInterval = in.readInt();
    	this.mSyncKey = in.readString();
    	this.mSyncLookback = in.readInt();
    	this.mSyncNotes = (in.readByte() == (byte)1) ? true : false;
    	this.mSyncTasks =  (in.readByte() == (byte)1) ? true : false;
    	this.mEmailNotificationVibrateAlways =  (in.readInt() == (byte)1) ? true : false;
    	this.mEmailNotificationVibrateWhenSilent = (in.readInt() == 1) ? true : false;
    	this.mFlags = in.readInt();
    	
    	// A presence byte of 1 means a HostAuthSAFE follows inline, and the nested constructor
    	// reads its ten values from this same parcel. The second flag is therefore read only after
    	// the first record has been fully consumed; any other byte leaves the field null.
    	if (in.readByte() == (byte)1) {
    		mHostAuthRecv = new HostAuthSAFE(in);  	
    	}
    	
    	if (in.readByte() == (byte)1) {
    		mHostAuthSend = new HostAuthSAFE(in);  	
    	}
		LogUtil.debug(TAG, "readFromParcel-end");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		LogUtil.debug(TAG, "writeToParcel-begin");
		
    	parcel.writeString(this.mEmail);
    	parcel.writeString(this.mServer);
    	parcel.writeString(this.mDomain);
    	parcel.writeString(this.mDisplayName);
    	parcel.writeString(this.mLogin);
    	parcel.writeLong(this.mAccountID);
    	parcel.writeByte((byte) (this.mSSL ? 1 : 0));
    	parcel.writeByte((byte) (this.mTLS ? 1 : 0));
    	parcel.writeByte((byte) (this.mIsDefault ? 1 : 0));
    	parcel.writeInt(this.mNewMessageCount);
    	parcel.writeInt(this.mOffPeakSyncSchedule);
    	parcel.writeInt(this.mPeakDays);
    	parcel.writeInt(this.mPeakEndMinute);
    	parcel.writeInt(this.mPeakStartMinute);
    	parcel.writeInt(this.mPeakSyncSchedule);
    	parcel.writeString(this.mProtocolVersion);
    	parcel.writeString(this.mRingtoneUri);
    	parcel.writeInt(this.mRoamingSyncSchedule);
    	parcel.writeInt(this.mSecurityFlags);
    	parcel.writeString(this.mSecuritySyncKey);
    	parcel.writeString(this.mSenderName);
    	parcel.writeString(this.mSignature);
    	parcel.writeInt(this.mSyncCalendar);
    	parcel.writeInt(this.mSyncContacts);
    	parcel.writeInt(this.mSyncInterval);
    	parcel.writeString(this.mSyncKey);
    	parcel.writeInt(this.mSyncLookback);
    	parcel.writeByte((byte) (this.mSyncNotes ? 1 : 0));
    	parcel.writeByte((byte) (this.mSyncTasks ? 1 : 0));
    	parcel.writeByte((byte) (this.mEmailNotificationVibrateAlways ? 1 : 0));
    	parcel.writeByte((byte) (this.mEmailNotificationVibrateWhenSilent ? 1 : 0)); 
    	parcel.writeInt(this.mFlags);
    	
    	// A null record writes only the 0 byte, so readFromParcel leaves the matching field null;
    	// a present record writes 1 and then delegates to the nested writer with the same flags.
    	if (mHostAuthRecv != null) {
    		parcel.writeByte((byte)1);
    		mHostAuthRecv.writeToParcel(parcel, flags);
    	}else {
    		parcel.writeByte((byte)0);
    	}
    	
    	if (mHostAuthSend != null) {
    		parcel.writeByte((byte)1);
    		mHostAuthSend.writeToParcel(parcel, flags);
    	}else {
    		parcel.writeByte((byte)0);
    	}
    	
		LogUtil.debug(TAG, "writeToParcel-end");
	}
	
	public String toString() {
		// Covers the scalar fields only; the two HostAuthSAFE records are not appended.
		StringBuilder exchangeAccountInfo = new StringBuilder();
		exchangeAccountInfo.append(" mEmail: ").append(this.mEmail)
    					   .append(" mServer: ").append(this.mServer)
    					   .append(" mDomain: ").append(this.mDomain)
    					   .append(" mDisplayName: ").append(this.mDisplayName)
    				       .append(" mLogin: ").append(this.mLogin)
    				       .append("mAccountID: ").append(this.mAccountID)
    				       .append("mSSL: ").append(this.mSSL)
    				       .append("mTLS: ").append(this.mTLS)
    				       .append("mIsDefault: ").append(this.mIsDefault)
    				       .append("mNewMessageCount: ").append(this.mNewMessageCount)
    				       .append(" mOffPeakSyncSchedule: ").append(this.mOffPeakSyncSchedule)
    				       .append(" mPeakDays: ").append(this.mPeakDays)
    				       .append(" mPeakEndMinute: ").append(this.mPeakEndMinute)
    				       .append(" mPeakStartMinute: ").append(this.mPeakStartMinute)
    				       .append(" mPeakSyncSchedule: ").append(this.mPeakSyncSchedule)
    				       .append(" mProtocolVersion: ").append(this.mProtocolVersion)
    				       .append(" mRingtoneUri: ").append(this.mRingtoneUri)
    				       .append(" mRoamingSyncSchedule: ").append(this.mRoamingSyncSchedule)
    				       .append(" mSecurityFlags: ").append(this.mSecurityFlags)
    				       .append(" mSecuritySyncKey: ").append(this.mSecuritySyncKey)
    				       .append(" mSenderName: ").append(this.mSenderName)
    				       .append(" mSignature: ").append(this.mSignature)
    				       .append(" mSyncCalendar: ").append(this.mSyncCalendar)
    				       .append(" mSyncContacts: ").append(this.mSyncContacts)
    				       .append(" mSyncInterval: ").append(this.mSyncInterval)
    				       .append(" mSyncKey: ").append(this.mSyncKey)
    				       .append(" mSyncLookback: ").append(this.mSyncLookback)
    				       .append(" mSyncNotes: ").append(this.mSyncNotes)
    				       .append(" mSyncTasks: ").append(this.mSyncTasks)
    				       .append(" mEmailNotificationVibrateAlways: ").append(this.mEmailNotificationVibrateAlways)
    				       .append(" mEmailNotificationVibrateWhenSilent: ").append(this.mEmailNotificationVibrateWhenSilent)
    				       .append(" mFlags: ").append(this.mFlags);
    	return exchangeAccountInfo.toString();
	}
}
