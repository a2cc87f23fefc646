package com.telravio.agent.samsung.aidl;

import android.appwidget.AppWidgetProviderInfo;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An object containing information of all application widgets
 */
public class AppWidgetsSAFE implements Parcelable {
    /**
     * Null until set or read from a parcel. A null map is sent as a single 0 byte with nothing
     * after it.
     */
    public Map<AppWidgetProviderInfo, ArrayList<Integer>>  mAppWidgets;

    public AppWidgetsSAFE() {
    }

// ---------------- Methods needed for Parcelable operation: BEGIN ----------------

    public AppWidgetsSAFE(Parcel in){
        readFromParcel(in);
    }

    public static final Parcelable.Creator<AppWidgetsSAFE> CREATOR = new Creator<AppWidgetsSAFE>() {
        @Override
        public AppWidgetsSAFE createFromParcel(Parcel source) {
            return new AppWidgetsSAFE(source);
        }

        @Override
        public AppWidgetsSAFE[] newArray(int size) {
            return new AppWidgetsSAFE[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /** Write to parcel, can't have primitive boolean with a null => using rather byte because of that */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 1 is for not null, 0 is for null
        if (mAppWidgets != null) {
            // write not null marker
            dest.writeByte((byte) 1);
            // There is no leading string field here, so the marker byte is the first value in the
            // parcel.
            dest.writeMap(mAppWidgets);
        } else {
            // write null marker
            dest.writeByte((byte) 0);
        }
    }

    /** Read from parcel, can't have primitive boolean with a null => using rather byte because of that */
    private void readFromParcel(Parcel in) {
        // Any byte other than 1 leaves mAppWidgets null and reads nothing further.
        boolean isNonNull = (in.readByte() == 1);
        if (isNonNull){
            mAppWidgets = new HashMap<AppWidgetProviderInfo, ArrayList<Integer>>();
            // The loader given here is used to resolve the classes of keys and values while
            // reading the map.
            in.readMap(mAppWidgets, HashMap.class.getClassLoader());
        }
    }

// ---------------- Methods needed for Parcelable operation: END ----------------
}
