/*
 * Carries a VPN connection profile between processes as an Android Parcelable, flattening every
 * public field into a Parcel in a fixed sequence and rebuilding it on the other side. CREATOR is
 * what Binder calls to unmarshal; it goes through the Parcel constructor, which hands off to
 * readFromParcel, while writeToParcel is the marshalling half. The two methods share no state
 * beyond the public fields, so the only link between them is the position of each value in the
 * stream. readFromParcel must therefore consume values in the same order and width that
 * writeToParcel emits them. toString builds a one-line summary for logging.
 */
package com.telravio.agent.samsung.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.telravio.agent.samsung.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are public and mutable so callers fill them in directly; the no-arg constructor leaves
 * references null, ints 0 and booleans false until they are set.
 */
public class EnterpriseVPNConnectionSAFE implements Parcelable {
	private static final String TAG = "EnterpriseVPNConnectionSAFE";

	public int mAuthMethod;
	public boolean mBackupServerEnabled;
	public String mBackupVPNServer;
	public String mCertCommonName;
	public byte[] mCertHash;
	public boolean mDeadPeerDetect;
	public List<String> mForwardRoutes;
	public String mGroupName;
	public String mHost;
	public int mIpSecIDType;
	public String mId;
	public int mIKEVersion;
	public boolean mIsDefaultrouteEnabled;
	public boolean mIsUserAuthEnabled;
	public boolean mMobikeEnabled;
	public String mName;
	public int mP1DHGroup;
	public int mP1Mode;
	public String mPassword;
	public boolean mPFS;
	public String mPSK;
	public int mSplitTunnelType;
	public int mSuiteBType;
	public String mType;
	public String mUserName;
	public String mCertAuthMode;
	
	/**
	 * The Parcelable contract requires this static field: the framework looks it up to rebuild
	 * instances, and newArray lets typed arrays of this class be read.
	 */
	public static final Parcelable.Creator<EnterpriseVPNConnectionSAFE> CREATOR = new Parcelable.Creator<EnterpriseVPNConnectionSAFE>() {
        public EnterpriseVPNConnectionSAFE createFromParcel(Parcel in) {
            return new EnterpriseVPNConnectionSAFE(in);
        }
 
        public EnterpriseVPNConnectionSAFE[] newArray(int size) {
            return new EnterpriseVPNConnectionSAFE[size];
        }
    };

    public EnterpriseVPNConnectionSAFE(Parcel in) {
        readFromParcel(in);
    }
    
    public EnterpriseVPNConnectionSAFE() {
    	
    }
	
	/**
	 * Values carry no tags, so one read of the wrong type or width here shifts every field that
	 * follows it.
	 */
	private void readFromParcel(Parcel in) {
		LogUtil.debug(TAG, "readFromParcel-begin");
		
		this.mAuthMethod = in.readInt();
		// Any nonzero byte counts as true, so only 0 reads as false.
		this.mBackupServerEnabled = (in.readByte() == 0) ? false : true;
		this.mBackupVPNServer = in.readString();
		this.mCertCommonName = in.readString();
    	// The hash arrives as an explicit count followed by the array; with a count of 0 nothing
    	// more is read and mCertHash stays null. For example, a 20-byte hash arrives as 20 and
    	// then the array, so a 20-byte buffer is allocated and readByteArray fills it, expecting
    	// the array's own length prefix to match that size.
    	int count = in.readInt();
    	if (count > 0) {
    		this.mCertHash = new byte[count];
    		in.readByteArray(this.mCertHash);
    	}
		this.mDeadPeerDetect = (in.readByte() == 0) ? false : true ;
		// A presence byte of 1 comes before the list; any other value means the sender held null,
		// and the list stays null rather than empty.
		if (in.readByte() == 1) {
			this.mForwardRoutes = new ArrayList<String>();
			in.readStringList(mForwardRoutes);	
		}
		this.mGroupName = in.readString();
		this.mHost = in.readString();
		this.mIpSecIDType = in.readInt();
		this.mId = in.readString();
		this.mIKEVersion = in.readInt();
		this.mIsDefaultrouteEnabled = (in.readByte() == 0) ? false : true ;
		this.mIsUserAuthEnabled = (in.readByte() == 0) ? false : true ;
		this.mMobikeEnabled = (in.readByte() == 0) ? false : true ;
		this.mName = in.readString();		
		this.mP1DHGroup = in.readInt();
		this.mP1Mode = in.readInt();	
		this.mPassword = in.readString();		
		this.mPFS = (in.readByte() == 0) ? false : true;
		this.mPSK = in.readString();	
		this.mSplitTunnelType = in.readInt();
		this.mSuiteBType = in.readInt();
		this.mType = in.readString();	
		this.mUserName = in.readString();	
		this.mCertAuthMode = in.readString();		
		
		LogUtil.debug(TAG, "readFromParcel-end");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		LogUtil.debug(TAG, "writeToParcel-begin");
		
		parcel.writeInt(this.mAuthMethod);
		parcel.writeByte((byte) (this.mBackupServerEnabled ? 1 : 0));
		parcel.writeString(this.mBackupVPNServer);
    	parcel.writeString(this.mCertCommonName);
    	// A null hash and an empty hash both produce a count of 0 and no array, so the reader
    	// cannot tell them apart and returns null for both.
    	int count = (mCertHash == null) ? 0 : mCertHash.length;
    	parcel.writeInt(count);
    	if (count > 0) {
    		parcel.writeByteArray(mCertHash);
    	}
    	parcel.writeInt(this.mDeadPeerDetect ? 1 : 0);
    	// The 1/0 marker tells readFromParcel whether a list follows, so a null list comes back as
    	// null.
    	if (mForwardRoutes != null) {
    		parcel.writeByte((byte)1);
    		parcel.writeStringList(mForwardRoutes);
    	}else {
    		parcel.writeByte((byte)0);
    	}
    	parcel.writeString(this.mGroupName);
    	parcel.writeString(this.mHost);
    	parcel.writeInt(this.mIpSecIDType);
    	parcel.writeString(this.mId);
    	parcel.writeInt(this.mIKEVersion);
    	parcel.writeByte((byte) (this.mIsDefaultrouteEnabled ? 1 : 0));
    	parcel.writeByte((byte) (this.mIsUserAuthEnabled ? 1 : 0));
    	parcel.writeByte((byte) (this.mMobikeEnabled ? 1 : 0));
    	parcel.writeString(this.mName);
    	parcel.writeInt(this.mP1DHGroup);
    	parcel.writeInt(this.mP1Mode);
    	parcel.writeString(this.mPassword);
    	parcel.writeByte((byte) (this.mPFS ? 1 : 0));
    	parcel.writeString(this.mPSK);
    	parcel.writeInt(this.mSplitTunnelType);
    	parcel.writeInt(this.mSuiteBType);
    	parcel.writeString(this.mType);
    	parcel.writeString(this.mUserName);
    	parcel.writeString(this.mCertAuthMode);
    	
		LogUtil.debug(TAG, "writeToParcel-end");
	}
	
	/**
	 * Logging summary. The hash and the pre-shared key are reported only as null or not null, and
	 * each route is followed by a space.
	 */
	public String toString() {
		// mGroupName and mPassword are not part of the summary, and mName appears under the label
		// "name".
		StringBuilder enterpriseVPNConnectionInfo = new StringBuilder();
    	enterpriseVPNConnectionInfo.append("mAuthMethod: ").append(mAuthMethod)
    								.append(" mBackupServerEnabled: ").append(mBackupServerEnabled)
    								.append(" mBackupVPNServer: ").append(mBackupVPNServer)
    								.append(" mCertCommonName: ").append(mCertCommonName)
    								.append(" mCertHash: ") ;
    	if (mCertHash != null) {
    		enterpriseVPNConnectionInfo.append("is not null");
    	}else {
    		enterpriseVPNConnectionInfo.append("null");
    	}
    	enterpriseVPNConnectionInfo.append(" mDeadPeerDetect: ").append(mDeadPeerDetect)
    							   .append(" mForwardRoutes: ");
    	if (mForwardRoutes != null) {
    		for(String route: mForwardRoutes) {
    			enterpriseVPNConnectionInfo.append(route + " ");
    		}
		}else {
			enterpriseVPNConnectionInfo.append("null");
		}
    	enterpriseVPNConnectionInfo.append(" mHost: ").append(mHost)
    							   .append(" mIpSecIDType: ").append(mIpSecIDType)
    							   .append(" mId: ").append(mId)
    							   .append(" mIKEVersion: ").append(mIKEVersion)
    							   .append(" mIsDefaultrouteEnabled: ").append(mIsDefaultrouteEnabled)
    							   .append(" mIsUserAuthEnabled: ").append(mIsUserAuthEnabled)
    							   .append(" mMobikeEnabled: ").append(mMobikeEnabled)
    							   .append(" name: ").append(mName)
    							   .append(" mP1DHGroup: ").append(mP1DHGroup)
    							   .append(" mP1Mode: ").append(mP1Mode)
    							   .append(" mPFS: ").append(mPFS)
    							   .append(" mPSK: ").append(mPSK != null ? "is not null" : "null")
    							   .append(" mSplitTunnelType: ").append(mSplitTunnelType)
    							   .append(" mSuiteBType: ").append(mSuiteBType)
    							   .append(" mType: ").append(mType)
    							   .append(" mUserName: ").append(mUserName)
    							   .append(" mCertAuthMode: ").append(mCertAuthMode);
    							   
    	
		return enterpriseVPNConnectionInfo.toString();
	}
}
