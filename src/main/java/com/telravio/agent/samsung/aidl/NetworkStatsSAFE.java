/*
 * Holds per-app traffic counters (mobile and Wi-Fi bytes in each direction, tied to a UID) as a
 * Parcelable so they can be passed across process boundaries. writeToParcel and readFromParcel
 * must move the five fields in the same order and with the same types, four longs around one int,
 * because a Parcel carries only values and no field names.
 */
package com.telravio.agent.samsung.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class NetworkStatsSAFE implements Parcelable {
    public long mobileRxBytes;       // total bytes received over mobile connections.
    public long mobileTxBytes;       // total bytes sent over mobile connections.
    public int uid;                  // UID of the app
    public long wifiRxBytes ;        // total bytes received over Wi-Fi connections.
    public long wifiTxBytes ;        // total bytes sent over Wi-Fi connections.

    public NetworkStatsSAFE () {

    }

    public NetworkStatsSAFE(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The framework calls createFromParcel to rebuild an instance on the receiving side, and it
     * only hands the Parcel to the Parcel constructor.
     */
    public static final Creator<NetworkStatsSAFE> CREATOR = new Creator<NetworkStatsSAFE>() {
        @Override
        public NetworkStatsSAFE createFromParcel(Parcel in) {
            return new NetworkStatsSAFE(in);
        }

        @Override
        public NetworkStatsSAFE[] newArray(int size) {
            return new NetworkStatsSAFE[size];
        }
    };

    /**
     * The order is mobile rx, mobile tx, uid, wifi rx, wifi tx. Reading uid as a long or moving it
     * would shift every later value.
     */
    private void readFromParcel(Parcel in) {
        mobileRxBytes = in.readLong();
        mobileTxBytes = in.readLong();
        uid = in.readInt();
        wifiRxBytes = in.readLong();
        wifiTxBytes = in.readLong();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mobileRxBytes);
        dest.writeLong(mobileTxBytes);
        dest.writeInt(uid);
        dest.writeLong(wifiRxBytes);
        dest.writeLong(wifiTxBytes);
    }

    @Override
    public String toString() {
        return String.format("mobileRxBytes=%d mobileTxBytes=%d uuid=%s wifiRxBytes=%d wifiTxBytes=%d", mobileRxBytes, mobileTxBytes, uid, wifiRxBytes, wifiTxBytes);
    }
}
