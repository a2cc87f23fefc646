/*
 * Wraps one X509Certificate in a Parcelable by writing it through Java serialization. The concrete
 * certificate class must therefore be serializable and loadable on the receiving side.
 */
package com.telravio.agent.samsung.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.security.cert.X509Certificate;

public class X509CertificateSAFE implements Parcelable {
	
	public X509Certificate mCertificate;

	public X509CertificateSAFE(Parcel in) {
		readFromParcel(in);
	}
	
	public X509CertificateSAFE() {
    }
	
	public static final Parcelable.Creator<X509CertificateSAFE> CREATOR = 
			new Parcelable.Creator<X509CertificateSAFE>() {

		@Override
		public X509CertificateSAFE createFromParcel(Parcel in) {
			return new X509CertificateSAFE(in);
		}

		@Override
		public X509CertificateSAFE[] newArray(int size) {
			return new X509CertificateSAFE[size];
		}
		
	};
	
	private void readFromParcel(Parcel in) {
		// The cast assumes the writer sent an X509Certificate or null. This single value is the
		// whole parcelled content.
		mCertificate = (X509Certificate) in.readSerializable();
	}
	
	@Override
    public int describeContents() {
	    return 0;
    }
	
	@Override
    public void writeToParcel(Parcel dest, int flags) {
		// A null certificate is written as null too, so the reader always finds one value here.
		dest.writeSerializable(mCertificate);
	}

}
