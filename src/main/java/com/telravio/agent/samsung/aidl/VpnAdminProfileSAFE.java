/*
 * Carries one VPN profile (server, credentials, IPSec and L2TP settings, and three string lists)
 * as a Parcelable. writeToParcel and readFromParcel walk the same fixed sequence: ten strings, two
 * flag bytes, then each list behind its own int count. Both sides must keep this order exactly,
 * since the Parcel holds only values.
 */
package com.telravio.agent.samsung.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.telravio.agent.samsung.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class VpnAdminProfileSAFE implements Parcelable {

	private static final String TAG = "VpnAdminProfileSAFE";
	
	public String mIPSecCaCertificate;
	public String mIPSecPreSharedKey;   //VPN_IPSEC_PRE_SHARED_KEY;
	public String mIPSecUserCertificate;     //VPN_IPSEC_USER_CERTIFICATE
	public String mL2TPSecret;              //VPN_L2TP_SECRET
	public String mIPsecIdentifier;          //VPN_IPSEC_IDENTIFIER
	public String mProfileName;             //VPN_PROFILE_NAME;
	public String mServerName;              //VPN_SERVER_NAME;
	public String mUserName;                //VPN_USER_NAME;
	public String mUserPassword;            //VPN_USER_PASSWORD;
	public String mVpnType;                 //VPN_TYPE;
	public boolean mL2TPSecretEnable;
	public boolean mPPTPEncryptionEnable;
	public List<String> mDNSServers;        //VPN_DNS_SERVERS;
	public List<String> mForwardRoutes;      //VPN_FORWARD_ROUTES
	public List<String> mSearchDomains;      //VPN_SEARCH_DOMAINS

	
	/**
	 * Used by CREATOR. A list whose count arrives as 0 is never assigned here and so stays null.
	 */
	public VpnAdminProfileSAFE(Parcel in) {
		readFromParcel(in);
	}
	
	public VpnAdminProfileSAFE() {
    }
	
	public static final Parcelable.Creator<VpnAdminProfileSAFE> CREATOR = 
			new Parcelable.Creator<VpnAdminProfileSAFE>() {
		
			@Override
            public VpnAdminProfileSAFE createFromParcel(Parcel in) {
	            return new VpnAdminProfileSAFE(in);
            }
			
			@Override
            public VpnAdminProfileSAFE[] newArray(int size) {
	            return new VpnAdminProfileSAFE[size];
            }
		
	};
	
	/**
	 * Each list slot starts with a count, and only a positive count is followed by a list. In that
	 * case the reader allocates one and lets readStringList fill it.
	 */
	private void readFromParcel(Parcel in) {
	    LogUtil.debug(TAG, "readFromParcel-begin");
	    
		mIPSecCaCertificate = in.readString();
		mIPSecPreSharedKey = in.readString();
		mIPSecUserCertificate = in.readString();
		mL2TPSecret = in.readString();
		mIPsecIdentifier = in.readString();
		mProfileName = in.readString();
		mServerName = in.readString();
		mUserName = in.readString();
		mUserPassword = in.readString();
		mVpnType = in.readString();
		// Only a byte of exactly 1 reads as true, matching the 1 or 0 the writer sends.
		mL2TPSecretEnable = in.readByte()==1;
		mPPTPEncryptionEnable = in.readByte()==1;
		
		// For example, a DNS list of "a" and "b" arrives as the count 2 followed by the list
		// itself. A count of 0 is followed by nothing, so the next int is already the routes
		// count.
		int size = in.readInt();
		if(size > 0) {
			mDNSServers = new ArrayList<String>();
			in.readStringList(mDNSServers);
		}
		
		size = in.readInt();
		if(size > 0) {
			mForwardRoutes = new ArrayList<String>();
			in.readStringList(mForwardRoutes);
		}
		
		size = in.readInt();
		if(size > 0) {
			mSearchDomains = new ArrayList<String>();
			in.readStringList(mSearchDomains);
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
		
		dest.writeString(mIPSecCaCertificate);
		dest.writeString(mIPSecPreSharedKey);
		dest.writeString(mIPSecUserCertificate);
		dest.writeString(mL2TPSecret);
		dest.writeString(mIPsecIdentifier);
		dest.writeString(mProfileName);
		dest.writeString(mServerName);
		dest.writeString(mUserName);
		dest.writeString(mUserPassword);
		dest.writeString(mVpnType);
		dest.writeByte((byte) (mL2TPSecretEnable?1:0));
		dest.writeByte((byte) (mPPTPEncryptionEnable?1:0));

		// Null and empty lists are both sent as count 0, so after a round trip an empty list comes
		// back as null.
		int size = 0;
		if(mDNSServers != null && mDNSServers.size() > 0) {
			size = mDNSServers.size();
			dest.writeInt(size);
			dest.writeStringList(mDNSServers);
		} else {
			dest.writeInt(size);
		}
		
		if(mForwardRoutes != null && mForwardRoutes.size() > 0) {
			// size is reused from the DNS branch but set again before each write, so no earlier
			// value ends up in this count.
			size = mForwardRoutes.size();
			dest.writeInt(size);
			dest.writeStringList(mForwardRoutes);
		} else {
			dest.writeInt(0);
		}
		
		if(mSearchDomains != null && mSearchDomains.size() > 0) {
			size = mSearchDomains.size();
			dest.writeInt(size);
			dest.writeStringList(mSearchDomains);
		} else {
			dest.writeInt(0);
		}
		LogUtil.debug(TAG, "writeToParcel-end");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// The L2TP secret and pre-shared key appear only as present or absent. The other listed
		// fields are printed as stored.
		sb.append("mProfileName: ").append(mProfileName).append(" mVpnType: ").append(mVpnType)
		.append(" mUserName: ").append(mUserName).append(" mServer: ").append(mServerName)
		.append(" mPPTPEncryptionEnable: ").append(mPPTPEncryptionEnable).append(" mL2TPSecret: ").append(mL2TPSecret != null ? "is not null" : "null")
		.append(" mIPSecPreSharedKey: ").append(mIPSecPreSharedKey != null ? "is not null" : "null")
		.append(" mL2TPSecretEnable: ").append(mL2TPSecretEnable).append(" mIPSecCaCertificate: ").append(mIPSecCaCertificate)
		.append(" mIPSecUserCertificate: ").append(mIPSecUserCertificate).append(" mIPsecIdentifier: ").append(mIPsecIdentifier)
		.append(" mDNSServers: ");
		
		// A null list prints nothing after its label, the same as an empty one. Each entry is
		// followed by a space.
		if(mDNSServers != null) {
			for(String s:mDNSServers) {
				sb.append(s + " ");
			}
		}
		
		sb.append(" mForwardRoutes: ");
		
		if(mForwardRoutes != null) {
		    for(String s:mForwardRoutes) {
			    sb.append(s + " ");
		    }
		}
		
		sb.append(" mSearchDomains: ");
		
		if(mSearchDomains != null) {
		    for(String s:mSearchDomains) {
			    sb.append(s + " ");
		    }
		}
		
		return sb.toString();
	}
	
	
}
