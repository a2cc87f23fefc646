package com.telravio.agent.samsung.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Package name and usage of an application
 */
public class AppInfoSAFE implements Parcelable {
	//TODO: add a mPackageName getter and setter
    public String mPackageName;
    public double mUsage;
    
    public AppInfoSAFE() {
    }

// ---------------- Methods needed for Parcelable operation: BEGIN ----------------

    public AppInfoSAFE(Parcel in) {
        readFromParcel(in);
    }
    
    public static final Parcelable.Creator<AppInfoSAFE> CREATOR = new Creator<AppInfoSAFE>() {
        @Override
        public AppInfoSAFE createFromParcel(Parcel source) {
            return new AppInfoSAFE(source);
        }

        @Override
        public AppInfoSAFE[] newArray(int size) {
            return new AppInfoSAFE[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is fixed. readFromParcel depends on it, and so does AppInfoLastUsageSAFE,
        // which appends its fields after these two.
        dest.writeString(mPackageName);
        dest.writeDouble(mUsage);
    }

    /**
     * Kept private so the constructor never calls a subclass override.
     */
    private void readFromParcel(Parcel in) {
        mPackageName = in.readString();
        mUsage = in.readDouble();
    }

// ---------------- Methods needed for Parcelable operation: END ----------------

    @Override
    public String toString() {
        // %f prints mUsage with six decimals, e.g. 0.5 as 0.500000.
        return String.format("mPackageName=%s mUsage=%f", mPackageName, mUsage);
    }
}
