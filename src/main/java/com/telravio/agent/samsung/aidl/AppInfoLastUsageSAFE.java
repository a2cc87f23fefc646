/*
 * Extends the package name and usage record with a last usage value, a last launch time and a
 * monthly launch count, and carries all of it across a Parcel. Writing and reading follow the same
 * order: the base class fields first, then the two longs and the int, so both sides stay in step.
 */
package com.telravio.agent.samsung.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class AppInfoLastUsageSAFE extends AppInfoSAFE implements Parcelable {
    public long mLastAppUsage;
	public long mLastLaunchTime;
	public int mLaunchCountPerMonth;

    public AppInfoLastUsageSAFE() {
    	super();
    }

// ---------------- Methods needed for Parcelable operation: BEGIN ----------------

    public AppInfoLastUsageSAFE(Parcel in) {
    	// super(in) consumes the base fields first, so readFromParcel starts exactly at
    	// mLastAppUsage.
    	super(in);
        readFromParcel(in);
    }

    /**
     * A separate CREATOR is needed so that unparceling yields this subclass rather than the base
     * type with the extra fields left unread.
     */
    public static final Parcelable.Creator<AppInfoLastUsageSAFE> CREATOR = new Creator<AppInfoLastUsageSAFE>() {
        @Override
        public AppInfoLastUsageSAFE createFromParcel(Parcel source) {
            return new AppInfoLastUsageSAFE(source);
        }

        @Override
        public AppInfoLastUsageSAFE[] newArray(int size) {
            return new AppInfoLastUsageSAFE[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /** Write to parcel, after the fields of the base class */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	super.writeToParcel(dest, flags);
    	dest.writeLong(mLastAppUsage);
        dest.writeLong(mLastLaunchTime);
        dest.writeInt(mLaunchCountPerMonth);
    }

    /** Read from parcel, after the fields of the base class */
    private void readFromParcel(Parcel in) {
    	mLastAppUsage = in.readLong();
    	mLastLaunchTime = in.readLong();
    	mLaunchCountPerMonth = in.readInt();
    }

// ---------------- Methods needed for Parcelable operation: END ----------------

    @Override
    public String toString() {
        return String.format("%s mLastAppUsage=%d mLastLaunchTime=%d mLaunchCountPerMonth=%d", super.toString(), mLastAppUsage, mLastLaunchTime, mLaunchCountPerMonth);
    }
}
