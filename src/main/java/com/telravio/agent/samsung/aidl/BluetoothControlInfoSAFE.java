package com.telravio.agent.samsung.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A parcelable object containing administrator package name and a list of privilege entries
 */
public class BluetoothControlInfoSAFE implements Parcelable {
	/**
	 * The administrator's package name
	 */
    public String mAdminPackageName;
    
    /**
     * The list of privilege entries
     */
    public List<String> mEntries;

	/**
	 * Constructor
	 */
    public BluetoothControlInfoSAFE() {
    }

// ---------------- Methods needed for Parcelable operation: BEGIN ----------------

    public BluetoothControlInfoSAFE(Parcel in){
        readFromParcel(in);
    }

    public static final Parcelable.Creator<BluetoothControlInfoSAFE> CREATOR = new Creator<BluetoothControlInfoSAFE>() {
        @Override
        public BluetoothControlInfoSAFE createFromParcel(Parcel source) {
            return new BluetoothControlInfoSAFE(source);
        }

        @Override
        public BluetoothControlInfoSAFE[] newArray(int size) {
            return new BluetoothControlInfoSAFE[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /** Write to parcel, can't have primitive boolean with a null => using rather byte because of that */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match readFromParcel: package name, a marker byte, then the list only when
        // the marker is 1.
        dest.writeString(mAdminPackageName);
        // 1 is for not null, 0 is for null
        if (mEntries != null) {
            // write not null marker
            dest.writeByte((byte) 1);
            dest.writeStringList(mEntries);
        } else {
            // write null marker
            dest.writeByte((byte) 0);
        }
    }

    /** Read from parcel, can't have primitive boolean with a null => using rather byte because of that */
    private void readFromParcel(Parcel in) {
        mAdminPackageName = in.readString();
        // Any byte other than 1 leaves mEntries null. An empty list is sent with marker 1 and
        // comes back as an empty list.
        boolean isNonNull = (in.readByte() == 1);
        if (isNonNull){
            // A fresh list on every read, so earlier contents are never carried over.
            mEntries = new ArrayList<String>();
            in.readStringList(mEntries);
        }
    }

// ---------------- Methods needed for Parcelable operation: END ----------------

    @Override
    public String toString() {
        // The list is appended without a label, e.g. "adminPackageName=x [a, b]". A missing list
        // prints as "entries=null".
        String out = String.format("adminPackageName=%s ", mAdminPackageName);
        if (mEntries != null) {
            out += mEntries.toString();
        } else {
            out += "entries=null";
        }
        return out;
    }
}
