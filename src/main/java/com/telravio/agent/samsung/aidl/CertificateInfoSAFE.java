package com.telravio.agent.samsung.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.security.cert.Certificate;

/**
 * A parcelable object containing the certification
 */
public class CertificateInfoSAFE implements Parcelable {
	/**
	 * Certification
	 */
    public Certificate mCertificate;

	/**
	 * Constructor
	 */
    public CertificateInfoSAFE() {
    }

// ---------------- Methods needed for Parcelable operation: BEGIN ----------------

    public CertificateInfoSAFE(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<CertificateInfoSAFE> CREATOR = new Creator<CertificateInfoSAFE>() {
        @Override
        public CertificateInfoSAFE createFromParcel(Parcel source) {
            return new CertificateInfoSAFE(source);
        }

        @Override
        public CertificateInfoSAFE[] newArray(int size) {
            return new CertificateInfoSAFE[size];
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
        if (mCertificate != null) {
            // write not null marker
            dest.writeByte((byte) 1);
            // The certificate goes through Java serialization, so its concrete class must be
            // loadable on the reading side.
            dest.writeSerializable(mCertificate);
        } else {
            // write null marker
            dest.writeByte((byte) 0);
        }
    }

    /** Read from parcel, can't have primitive boolean with a null => using rather byte because of that */
    private void readFromParcel(Parcel in) {
        // Any byte other than 1 leaves mCertificate null and reads nothing further.
        boolean isNonNull = (in.readByte() == 1);
        if (isNonNull){
            // The cast throws ClassCastException if the serialized object is not a Certificate.
            mCertificate = (Certificate) in.readSerializable();
        }
    }

// ---------------- Methods needed for Parcelable operation: END ----------------

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("mCertificate: ");
        // A null certificate prints as "mCertificate: null" instead of throwing.
        if (mCertificate != null) {
            builder.append(mCertificate.toString());
        } else {
            builder.append("null");
        }

        return builder.toString();
    }
}
