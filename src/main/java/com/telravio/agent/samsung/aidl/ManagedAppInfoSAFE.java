/*
 * Carries eight int values and two strings, mAppPkg among them, across processes as a Parcelable.
 * CREATOR builds instances through the Parcel constructor, which calls readFromParcel.
 * writeToParcel emits the same ten values in the same order with no tags, so a new field must be
 * added at the same position in both methods. toString formats all ten fields on one line for
 * logging.
 */
package com.telravio.agent.samsung.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ManagedAppInfoSAFE implements Parcelable {

	/**
	 * The int fields are passed through unchanged as ints, so any value, not only 0 or 1, survives
	 * a round trip.
	 */
	public int mAppDisabled;
	public int mAppInstallCount;
	public int mAppInstallationDisabled;
	public String mAppPkg;
	public int mAppUninstallCount;
	public int mAppUninstallationDisabled;
	public int mControlStateDisableCause;
	public String mControlStateDisableCauseMetadata;
	public int mIsEnterpriseApp;
	public int mIsInstallSourceMDM;
	
	public static final Parcelable.Creator<ManagedAppInfoSAFE> CREATOR = new Parcelable.Creator<ManagedAppInfoSAFE>() {
        public ManagedAppInfoSAFE createFromParcel(Parcel in) {
            return new ManagedAppInfoSAFE(in);
        }
 
        public ManagedAppInfoSAFE[] newArray(int size) {
            return new ManagedAppInfoSAFE[size];
        }
    };
    
    public ManagedAppInfoSAFE() {
    	
    }
    
    public ManagedAppInfoSAFE(Parcel in) {
        readFromParcel(in);
    }
  
	/**
	 * Reads the ten values in exactly the order writeToParcel writes them; either string may come
	 * back null.
	 */
	private void readFromParcel(Parcel in) {
		mAppDisabled = in.readInt();
		mAppInstallCount = in.readInt();
		mAppInstallationDisabled = in.readInt();
		mAppPkg = in.readString();
		mAppUninstallCount = in.readInt();
		mAppUninstallationDisabled = in.readInt();
    	mControlStateDisableCause = in.readInt();
    	mControlStateDisableCauseMetadata = in.readString();
    	mIsEnterpriseApp = in.readInt();
    	mIsInstallSourceMDM = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
    	parcel.writeInt(mAppDisabled);
    	parcel.writeInt(mAppInstallCount);
    	parcel.writeInt(mAppInstallationDisabled);
    	parcel.writeString(mAppPkg);
    	parcel.writeInt(mAppUninstallCount);
    	parcel.writeInt(mAppUninstallationDisabled);
    	parcel.writeInt(mControlStateDisableCause);
    	parcel.writeString(mControlStateDisableCauseMetadata);
    	parcel.writeInt(mIsEnterpriseApp);
    	parcel.writeInt(mIsInstallSourceMDM);
	}
	
	public String toString() {
		// String.format prints a null string field as the text null and formats the %d values with
		// the default locale.
		return String.format("mAppDisabled=%d  mAppInstallCount=%d  mAppInstallationDisabled=%d mAppPkg=%s" +
							 " mAppUninstallCount=%d, mAppUninstallationDisabled=%d, mControlStateDisableCause=%d," +
					         " mControlStateDisableCauseMetadata=%s, mIsEnterpriseApp=%d, mIsInstallSourceMDM=%d",  
							  mAppDisabled, mAppInstallCount, mAppInstallationDisabled, mAppPkg,
							  mAppUninstallCount, mAppUninstallationDisabled,
							  mControlStateDisableCause, mControlStateDisableCauseMetadata,
							  mIsEnterpriseApp, mIsInstallSourceMDM);
	}
}
