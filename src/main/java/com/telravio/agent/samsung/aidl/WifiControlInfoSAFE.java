/*
 * Pairs an admin package name with a list of string entries and sends them as a Parcelable. The
 * layout is a string, an int count, then the list only when the count is positive, and reader and
 * writer must follow that same sequence.
 */
package com.telravio.agent.samsung.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.telravio.agent.samsung.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class WifiControlInfoSAFE implements Parcelable {
	
	private static final String TAG = "WifiControlInfoSAFE";
	public String mAdminPackageName;
	public List<String> mEntries; 
	
	
	public WifiControlInfoSAFE(Parcel in) {
		readFromParcel(in);
	}
	
	public WifiControlInfoSAFE() {
	}
	
	public static final Parcelable.Creator<WifiControlInfoSAFE> CREATOR = 
		new Parcelable.Creator<WifiControlInfoSAFE>() {

		@Override
        public WifiControlInfoSAFE createFromParcel(Parcel source) {
	        return new WifiControlInfoSAFE(source);
        }

		@Override
        public WifiControlInfoSAFE[] newArray(int size) {
	        return new WifiControlInfoSAFE[size];
        }
		
	};
	
	private void readFromParcel(Parcel in) {
		LogUtil.debug(TAG, "readFromParcel-begin");
		mAdminPackageName = in.readString();
		// A count of 0 leaves mEntries null, so an empty list on the sending side arrives as null.
		int size = in.readInt();
		if(size > 0) {
			mEntries = new ArrayList<String>();
			in.readStringList(mEntries);
		}
		LogUtil.debug(TAG, "readFromParcel-end");
	}
	
	@Override
    public int describeContents() {
	    return 0;
    }
	
	@Override
    public void writeToParcel(Parcel dest, int flags) {
		LogUtil.debug(TAG, "writeToParcel-begin");
		dest.writeString(mAdminPackageName);
		// This explicit count comes before writeStringList's own length so the reader can tell
		// whether any list follows at all.
		if(mEntries != null && mEntries.size() > 0) {
			int size = mEntries.size();
			dest.writeInt(size);
			dest.writeStringList(mEntries);
		} else {
			dest.writeInt(0);
		}
		LogUtil.debug(TAG, "writeToParcel-end");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("mAdminPackageName: ").append(mAdminPackageName).append("mEntries: ");
		// A null list prints as "null", while an empty one prints nothing after its label.
		if(mEntries != null) {
			for(String s:mEntries) {
				sb.append(s + " ");
			}
		} else {
			sb.append("null");
		}
		return sb.toString();
	}


	
}
