package com.telravio.agent.samsung.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * How to enable/disable the control of certain applications: service package name and blocked application list
 */
public class AppPermissionControlInfoSAFE implements Parcelable {
    /** Service package name */
    public String adminPackageName;
    /** List of blocked applications */
    public List<String> entries;

    public AppPermissionControlInfoSAFE() {
    }

// ---------------- Methods needed for Parcelable operation: BEGIN ----------------

    public AppPermissionControlInfoSAFE(Parcel in){
        readFromParcel(in);
    }

    public static final Parcelable.Creator<AppPermissionControlInfoSAFE> CREATOR = new Creator<AppPermissionControlInfoSAFE>() {
        @Override
        public AppPermissionControlInfoSAFE createFromParcel(Parcel source) {
            return new AppPermissionControlInfoSAFE(source);
        }

        @Override
        public AppPermissionControlInfoSAFE[] newArray(int size) {
            return new AppPermissionControlInfoSAFE[size];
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
        dest.writeString(adminPackageName);
        // 1 is for not null, 0 is for null
        if (entries != null) {
            // write not null marker
            dest.writeByte((byte) 1);
            dest.writeStringList(entries);
        } else {
            // write null marker
            dest.writeByte((byte) 0);
        }
    }

    /** Read from parcel, can't have primitive boolean with a null => using rather byte because of that */
    private void readFromParcel(Parcel in) {
        adminPackageName = in.readString();
        // Any byte other than 1 leaves entries null. An empty list is sent with marker 1 and comes
        // back as an empty list, not null.
        boolean isNonNull = (in.readByte() == 1);
        if (isNonNull){
            // A new list is made on each read, so a previous value is never merged into.
            entries = new ArrayList<String>();
            in.readStringList(entries);
        }
    }

// ---------------- Methods needed for Parcelable operation: END ----------------
}
