/*
 * Carries one Wi-Fi profile (SSID, security type, PSK, WEP keys, enterprise identities,
 * certificates and private key) as a Parcelable. readFromParcel and writeToParcel move fourteen
 * strings and then one int. Both must keep the same order, since the Parcel holds only values and
 * no field names.
 */
package com.telravio.agent.samsung.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.telravio.agent.samsung.utils.LogUtil;

public class WifiAdminProfileSAFE implements Parcelable {
	private static final String TAG = "WifiAdminProfileSAFE";
	
	public String mAnonymousIdentity;
	public String mCACertificate; //certificate
	
	public String mClientCertification; //clientcert
	
	public String mPassword;
	public String mPhase2;
	public String mPrivateKey;
	public String mPSK;
	public String mSSID;
	public String mSecurity;
	public String mUserIdentity;
	public String mWepKey1;
	public String mWepKey2;
	public String mWepKey3;
	public String mWepKey4;
	/**
	 * Starts at -1 for objects built with the no-argument constructor. A parcelled object takes
	 * whatever int the writer sent instead.
	 */
	public int mWepKeyId = -1;
	
	public WifiAdminProfileSAFE() {
	    
    }
	
	public WifiAdminProfileSAFE(Parcel in) {
		readFromParcel(in);
	}
	
	public static final Parcelable.Creator<WifiAdminProfileSAFE> CREATOR = 
			new Parcelable.Creator<WifiAdminProfileSAFE>() {
		
			@Override
            public WifiAdminProfileSAFE createFromParcel(Parcel in) {
	            return new WifiAdminProfileSAFE(in);
            }
			
			@Override
            public WifiAdminProfileSAFE[] newArray(int size) {
	            return new WifiAdminProfileSAFE[size];
            }
		
	};
	
	/**
	 * mSecurity is read after the four WEP keys, not in declaration order. The writer uses the
	 * same position, so changing it on one side only would hand those strings to the wrong fields.
	 */
	private void readFromParcel(Parcel in) {
		LogUtil.debug(TAG, "readFromParcel-begin");
		
		mAnonymousIdentity = in.readString();
		mCACertificate = in.readString();
		mClientCertification = in.readString();
		mPassword = in.readString();
		mPhase2 = in.readString();
		mPrivateKey = in.readString();
		mPSK = in.readString();
		mSSID = in.readString();
		mUserIdentity = in.readString();
		mWepKey1 = in.readString();
		mWepKey2 = in.readString();
		mWepKey3 = in.readString();
		mWepKey4 = in.readString();
		mSecurity = in.readString();
		mWepKeyId = in.readInt();
		
		LogUtil.debug(TAG, "readFromParcel-end");
	}
	
	@Override
    public int describeContents() {
	    return 0;
    }
	
	@Override
    public void writeToParcel(Parcel dest, int flags) {
		LogUtil.debug(TAG, "writeToParcel-begin");
		
		dest.writeString(mAnonymousIdentity);
		dest.writeString(mCACertificate);
		dest.writeString(mClientCertification);
		dest.writeString(mPassword);
		dest.writeString(mPhase2);
		dest.writeString(mPrivateKey);
		dest.writeString(mPSK);
		dest.writeString(mSSID);
		dest.writeString(mUserIdentity);
		dest.writeString(mWepKey1);
		dest.writeString(mWepKey2);
		dest.writeString(mWepKey3);
		dest.writeString(mWepKey4);
		dest.writeString(mSecurity);
		// The WEP key index is the last value and the only int, so the reader also ends with
		// readInt.
		dest.writeInt(mWepKeyId);
		
		LogUtil.debug(TAG, "writeToParcel-end");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("mAnonymousIdentity: ").append(mAnonymousIdentity)
		.append(" mCACertificate: ").append(mCACertificate)
		.append(" mClientCertification: ").append(mClientCertification)
		.append(" mPassword: ").append(mPassword)
		.append(" mPhase2: ").append(mPhase2)
		.append(" mPrivateKey: ").append(mPrivateKey)
		.append(" mPSK: ").append(mPSK)
		.append("mSecurity: ").append(mSecurity)
		.append("mSSID: ").append(mSSID)
		.append("mUserIdentity: ").append(mUserIdentity)
		.append("mWepKey1: ").append(mWepKey1)
		.append("mWepKey2: ").append(mWepKey2)
		.append("mWepKey3: ").append(mWepKey3)
		.append("mWepKey4: ").append(mWepKey4)
		.append("mWepKeyId: ").append(mWepKeyId);
		
		return sb.toString();
	}
	
	
}
