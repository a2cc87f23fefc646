package com.telravio.agent.samsung.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * How to enable/disable the control of certain applications: service package name and blocked application list
 */
public class AppControlInfoSAFE implements Parcelable {
    /** Service package name */
    public String adminPackageName;
    /** List of blocked applications */
    public List<String> entries;

    public AppControlInfoSAFE() {
    }

// ---------------- Methods needed for Parcelable operation: BEGIN ----------------

    public AppControlInfoSAFE(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Parcelable requires this static field; it rebuilds objects from a Parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<AppControlInfoSAFE> CREATOR = new Creator<AppControlInfoSAFE>() {
        @Override
        public AppControlInfoSAFE createFromParcel(Parcel source) {
            return new AppControlInfoSAFE(source);
        }

        @Override
        public AppControlInfoSAFE[] newArray(int size) {
            return new AppControlInfoSAFE[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /** Write to parcel, can't have primitive boolean with a null => using rather byte because of that */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match readFromParcel exactly: package name, then a marker byte, then
        // the list only when the marker is 1.
        dest.writeString(adminPackageName);
        // 1 is for not null, 0 is for null
        if (this.entries != null) {
            // write not null marker
            dest.writeByte((byte) 1);
            dest.writeStringList(this.entries);
        } else {
            // write null marker
            dest.writeByte((byte) 0);
        }
    }

    /** Read from parcel, can't have primitive boolean with a null => using rather byte because of that */
    private void readFromParcel(Parcel in) {
        adminPackageName = in.readString();
        // Any byte other than 1 leaves entries null. A null list stays null, while an empty list
        // written with marker 1 reads back as an empty list.
        boolean isEntriesNotNull = (in.readByte() == 1);
        if (isEntriesNotNull) {
            // we read non-null
            this.entries = new ArrayList<String>();
            in.readStringList(this.entries);
        }
    }

// ---------------- Methods needed for Parcelable operation: END ----------------

    @Override
    public String toString() {
        // The entries list is appended without a label, e.g. "adminPackageName=x [a, b]".
        String out = String.format("adminPackageName=%s ", adminPackageName);
        if (entries != null) {
            out += entries.toString();
        } else {
            out += "entries=null";
        }
        return out;
    }
}
