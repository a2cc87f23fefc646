package com.telravio.agent.samsung.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A parcelable object containing administrator package name and a list of certificates
 */
public class CertificateControlInfoSAFE implements Parcelable {
	/**
	 * The administrator's package name
	 */
    public String adminPackageName;
    /**
     * The list of {@link X509CertificateSAFE} objects
     */
    public List<X509CertificateSAFE> entries;

	/**
	 * Constructor
	 */
    public CertificateControlInfoSAFE() {
    }

// ---------------- Methods needed for Parcelable operation: BEGIN ----------------

    public CertificateControlInfoSAFE(Parcel in){
        readFromParcel(in);
    }

    public static final Parcelable.Creator<CertificateControlInfoSAFE> CREATOR = new Creator<CertificateControlInfoSAFE>() {
        @Override
        public CertificateControlInfoSAFE createFromParcel(Parcel source) {
            return new CertificateControlInfoSAFE(source);
        }

        @Override
        public CertificateControlInfoSAFE[] newArray(int size) {
            return new CertificateControlInfoSAFE[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No null marker is written. The list is written with writeTypedList and read back with
        // X509CertificateSAFE.CREATOR, so both sides must use that element type.
        dest.writeString(adminPackageName);
        dest.writeTypedList(entries);
    }

    private void readFromParcel(Parcel in) {
        adminPackageName = in.readString();
		// readTypedList fills an existing list, so one is created first. After reading, entries is
		// never null.
		if (entries == null) {
			entries = new ArrayList<X509CertificateSAFE>();
		}
        in.readTypedList(entries, X509CertificateSAFE.CREATOR);
    }

// ---------------- Methods needed for Parcelable operation: END ----------------
}
