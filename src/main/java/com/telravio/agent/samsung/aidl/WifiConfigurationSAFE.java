/*
 * Carries a Wi-Fi network configuration (identifiers, five allowed-capability BitSets, key
 * material, priority, status and WEP keys) as a Parcelable. The BitSets travel through Java
 * serialization inside the Parcel, the boolean as an int, and the WEP key array behind a count.
 * writeToParcel and readFromParcel must keep all of this in the same order.
 */
package com.telravio.agent.samsung.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.telravio.agent.samsung.utils.LogUtil;

import java.util.BitSet;

public class WifiConfigurationSAFE implements Parcelable {
	
	private static final String TAG = "WifiConfigurationSAFE";
	public String mBSSID;
	public String mSSID;
	public int mStatus;
	public BitSet mAllowedAuthAlgorithms;
	public BitSet mAllowedGroupCiphers;
	public BitSet mAllowedKeyManagement;
	public BitSet mAllowedPairwiseCiphers;
	public BitSet mAllowedProtocols;
	public String mPreSharedKey;
	public boolean mHiddenSSID;
	public int mNetworkId;
	public int mPriority;
	public String[] mWepKeys;
	public int mWepTxKeyIndex;
	
	public WifiConfigurationSAFE(Parcel in) {
		readFromParcel(in);
	}
	
	public WifiConfigurationSAFE() {
    }
	
	public static final Parcelable.Creator<WifiConfigurationSAFE> CREATOR = 
		new Parcelable.Creator<WifiConfigurationSAFE>() {

		@Override
        public WifiConfigurationSAFE createFromParcel(Parcel source) {
	        return new WifiConfigurationSAFE(source);
        }

		@Override
        public WifiConfigurationSAFE[] newArray(int size) {
	        return new WifiConfigurationSAFE[size];
        }
		
	};
	
	private void readFromParcel(Parcel in) {
		LogUtil.debug(TAG, "readFromParcel-begin");
		
		mBSSID = in.readString();
		mSSID = in.readString();
		// readSerializable returns a Serializable, so each BitSet needs a cast. A null written by
		// the sender comes back as null.
		mAllowedAuthAlgorithms = (BitSet) in.readSerializable();
		mAllowedGroupCiphers = (BitSet) in.readSerializable();
	    mAllowedKeyManagement = (BitSet) in.readSerializable();
	    mAllowedPairwiseCiphers = (BitSet) in.readSerializable();
	    mAllowedProtocols = (BitSet) in.readSerializable();
	    // Any value other than 1 reads as false. The writer sends only 1 or 0.
	    mHiddenSSID = in.readInt() == 1 ? true : false;
	    mNetworkId = in.readInt();
	    mPreSharedKey = in.readString();
	    mPriority = in.readInt();
	    mStatus = in.readInt();
	    // The count lets the reader allocate an array of exactly that length before
	    // readStringArray fills it. With a count of 0, from an empty or null array, mWepKeys stays
	    // null and the next int is the tx key index.
	    int size = in.readInt();
	    if(size > 0) {
	    	mWepKeys = new String[size];
	    	in.readStringArray(mWepKeys);
	    }
	    mWepTxKeyIndex = in.readInt();
	    LogUtil.debug(TAG, "readFromParcel-end");
	}
	
	@Override
    public int describeContents() {
	    return 0;
    }
	
	@Override
    public void writeToParcel(Parcel dest, int flags) {
		LogUtil.debug(TAG, "writeToParcel-begin");
		dest.writeString(mBSSID);
		dest.writeString(mSSID);
		dest.writeSerializable(mAllowedAuthAlgorithms);
		dest.writeSerializable(mAllowedGroupCiphers);
		dest.writeSerializable(mAllowedKeyManagement);
		dest.writeSerializable(mAllowedPairwiseCiphers);
		dest.writeSerializable(mAllowedProtocols);
		dest.writeInt(mHiddenSSID ? 1 : 0);
		dest.writeInt(mNetworkId);
		// mPreSharedKey sits between mNetworkId and mPriority on both sides, not in declaration
		// order, and mStatus follows mPriority.
		dest.writeString(mPreSharedKey);
		dest.writeInt(mPriority);
		dest.writeInt(mStatus);
		// the reader always expects a size, and reads the array only when it is positive
		if(mWepKeys != null && mWepKeys.length > 0) {
			int size = mWepKeys.length;
			dest.writeInt(size);
			dest.writeStringArray(mWepKeys);
		} else {
			dest.writeInt(0);
		}
		dest.writeInt(mWepTxKeyIndex);
		LogUtil.debug(TAG, "writeToParcel-end");
	}

}
