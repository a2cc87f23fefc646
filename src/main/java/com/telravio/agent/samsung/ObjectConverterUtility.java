/*
 * Converts between the Samsung enterprise SDK and Knox objects and the agent's matching SAFE
 * classes, in both directions for some pairs, and converts APN settings to and from JSON text.
 * Each single-object converter builds a fresh target and assigns fields one at a time. Array and
 * list helpers loop over those single converters, and the nested types (Exchange host auth,
 * certificate control lists) call into them the same way. Everything is static and stateless, so
 * calls can come in any order and from any thread. Null handling differs by method: some return
 * null, some dereference the argument directly.
 */
package com.telravio.agent.samsung;

import android.app.enterprise.Account;
import android.app.enterprise.ApnSettings;
import android.app.enterprise.AppControlInfo;
import android.app.enterprise.AppInfo;
import android.app.enterprise.AppInfoLastUsage;
import android.app.enterprise.AppPermissionControlInfo;
import android.app.enterprise.BluetoothControlInfo;
import android.app.enterprise.CertificateInfo;
import android.app.enterprise.EnterpriseVpnConnection;
import android.app.enterprise.HostAuth;
import android.app.enterprise.ManagedAppInfo;
import android.app.enterprise.NetworkStats;
import android.app.enterprise.VpnAdminProfile;
import android.app.enterprise.VpnPolicy;
import android.app.enterprise.WifiAdminProfile;
import android.app.enterprise.WifiControlInfo;
import android.net.wifi.WifiConfiguration;

import com.telravio.agent.samsung.aidl.ApnSettingSAFE;
import com.telravio.agent.samsung.aidl.AppControlInfoSAFE;
import com.telravio.agent.samsung.aidl.AppInfoLastUsageSAFE;
import com.telravio.agent.samsung.aidl.AppInfoSAFE;
import com.telravio.agent.samsung.aidl.AppPermissionControlInfoSAFE;
import com.telravio.agent.samsung.aidl.BluetoothControlInfoSAFE;
import com.telravio.agent.samsung.aidl.CertificateControlInfoSAFE;
import com.telravio.agent.samsung.aidl.CertificateInfoSAFE;
import com.telravio.agent.samsung.aidl.EnterpriseVPNConnectionSAFE;
import com.telravio.agent.samsung.aidl.ExchangeAccountSAFE;
import com.telravio.agent.samsung.aidl.ManagedAppInfoSAFE;
import com.telravio.agent.samsung.aidl.NetworkStatsSAFE;
import com.telravio.agent.samsung.aidl.VpnAdminProfileSAFE;
import com.telravio.agent.samsung.aidl.WifiAdminProfileSAFE;
import com.telravio.agent.samsung.aidl.WifiConfigurationSAFE;
import com.telravio.agent.samsung.aidl.WifiControlInfoSAFE;
import com.telravio.agent.samsung.aidl.X509CertificateSAFE;
import com.telravio.agent.samsung.knox.vpn.EnterpriseVpnKnox;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.EnterprisePremiumVpnConnection;
import com.sec.enterprise.knox.certificate.CertificateControlInfo;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static converters plus a log tag; no instance is ever needed and no value is carried from one
 * call to the next.
 */
public final class ObjectConverterUtility{
	
	/**
	 * Passed to LogUtil as the tag for every debug and error line this class writes.
	 */
	private final static String TAG="ObjectConverterUltility";
	
	/**
	 * Private so the class cannot be instantiated from outside; all callers use the static
	 * methods.
	 */
	private ObjectConverterUtility(){
		
	}
	
	/**
	 * A null input gives null; otherwise only the certificate reference is carried over, so both
	 * objects point at the same certificate object.
	 */
	public static CertificateInfoSAFE convertFrom(CertificateInfo inputCLA){
		LogUtil.debug(TAG, "convertFrom CertificateInfo to CertificateInfoSAFE-begin");
		if(inputCLA == null){
			LogUtil.debug(TAG, "CertificateInfo is null");
			return null;
		}
		
		CertificateInfoSAFE returnCLA = new CertificateInfoSAFE();
		returnCLA.mCertificate = inputCLA.getCertificate();

		LogUtil.debug(TAG, "convertFrom CertificateInfo to CertificateInfoSAFE-end");
		return returnCLA;
		
	}
	
	/**
	 * Public fields are copied directly, and the auth mode goes through the getter because it is
	 * read through an accessor rather than a field; a null input returns null.
	 */
	public static EnterpriseVPNConnectionSAFE convertFrom(EnterpriseVpnConnection inputCLA){
		LogUtil.debug(TAG, "convertFrom EnterpriseVpnConnection to EnterpriseVPNConnectionSAFE-begin");
		if(inputCLA == null){
			LogUtil.debug(TAG, "EnterpriseVpnConnection is null, return");
			return null;
		}

		EnterpriseVPNConnectionSAFE returnCLA = new EnterpriseVPNConnectionSAFE();
		returnCLA.mName = inputCLA.name;
		returnCLA.mHost = inputCLA.host;
		returnCLA.mType = inputCLA.type;
		returnCLA.mCertCommonName = inputCLA.certCommonName;
		returnCLA.mCertHash = inputCLA.certHash;
		returnCLA.mCertAuthMode = inputCLA.getCertAuthMode();
		
		LogUtil.debug(TAG, "convertFrom EnterpriseVpnConnection to EnterpriseVPNConnectionSAFE-end");
		return returnCLA;
		
	}
	
	/**
	 * Mirror of the SDK-to-SAFE method above, using the same six fields with the auth mode set
	 * through the setter, so a value converted there and passed back here yields an equivalent SDK
	 * object.
	 */
	public static EnterpriseVpnConnection convertFrom(EnterpriseVPNConnectionSAFE inputCLA){
		LogUtil.debug(TAG, "convertFrom EnterpriseVPNConnectionSAFE to EnterpriseVpnConnection-begin");
		if(inputCLA == null){
			LogUtil.debug(TAG, "EnterpriseVPNConnectionSAFE is null");
			return null;
		}
		
		EnterpriseVpnConnection returnCLA = new EnterpriseVpnConnection();
		returnCLA.host = inputCLA.mHost;
		returnCLA.name = inputCLA.mName;
		returnCLA.type = inputCLA.mType;
		returnCLA.certCommonName = inputCLA.mCertCommonName;
		returnCLA.certHash = inputCLA.mCertHash;
		returnCLA.setCertAuthMode(inputCLA.mCertAuthMode);

		LogUtil.debug(TAG, "convertFrom EnterpriseVPNConnectionSAFE to EnterpriseVpnConnection-end");
		return returnCLA;
		
	}

	/**
	 * Each value is assigned, not deep-copied, so any mutable object among them, such as the route
	 * data, is shared between the SDK object and the returned one.
	 */
	public static EnterpriseVpnKnox convertFrom(EnterprisePremiumVpnConnection inputCLA){
		LogUtil.debug(TAG, "convertFrom EnterprisePremiumVpnConnection to EnterpriseVpnKnox-begin");
		if(inputCLA == null){
			LogUtil.debug(TAG, "EnterpriseVpnConnection is null, return");
			return null;
		}

		EnterpriseVpnKnox returnCLA = new EnterpriseVpnKnox();
		// The SDK's fields are copied; the local status, certificate paths and passwords keep
		// their defaults.
		returnCLA.name = inputCLA.name;
		returnCLA.type = inputCLA.type;
		returnCLA.host = inputCLA.host;
		returnCLA.username = inputCLA.username;
		returnCLA.password = inputCLA.password;
		returnCLA.psk = inputCLA.psk;
		returnCLA.groupname = inputCLA.groupname;
		returnCLA.backupVPNServer = inputCLA.backupVPNServer;
		returnCLA.authMethod = inputCLA.authMethod;
		returnCLA.ikeVersion = inputCLA.ikeVersion;
		returnCLA.iPSecIDType = inputCLA.iPSecIDType;
		returnCLA.p1DHGroup = inputCLA.p1DHGroup;
		returnCLA.p1Mode = inputCLA.p1Mode;
		returnCLA.splitTunnelType = inputCLA.splitTunnelType;
		returnCLA.suiteBType = inputCLA.suiteBType;
		returnCLA.backupServerEnabled = inputCLA.backupServerEnabled;
		returnCLA.deadPeerDetect = inputCLA.deadPeerDetect;
		returnCLA.isDefaultrouteEnabled = inputCLA.isDefaultrouteEnabled;
		returnCLA.isUserAuthEnabled = inputCLA.isUserAuthEnabled;
		returnCLA.mobikeEnabled = inputCLA.mobikeEnabled;
		returnCLA.pfs = inputCLA.pfs;
		returnCLA.forwardRoutes = inputCLA.forwardRoutes;
		
		LogUtil.debug(TAG, "convertFrom EnterprisePremiumVpnConnection to EnterpriseVpnKnox-end");
		return returnCLA;
		
	}
	
	/**
	 * Assigning the Knox object to the SDK-typed variable compiles only because EnterpriseVpnKnox
	 * is assignable to EnterprisePremiumVpnConnection; the caller gets back the very instance it
	 * passed in, so changes through either reference are seen by both.
	 */
	public static EnterprisePremiumVpnConnection convertFrom(EnterpriseVpnKnox inputCLA){
		LogUtil.debug(TAG, "convertFrom EnterpriseVpnKnox to EnterprisePremiumVpnConnection-begin");
		if(inputCLA == null){
			LogUtil.debug(TAG, "EnterpriseVpnKnox is null");
			return null;
		}
		
		EnterprisePremiumVpnConnection returnCLA = new EnterprisePremiumVpnConnection();
		returnCLA = inputCLA;

		LogUtil.debug(TAG, "convertFrom EnterpriseVpnKnox to EnterprisePremiumVpnConnection-end");
		return returnCLA;
		
	}

	/**
	 * Flattens the receiving server's details into top-level fields and also keeps both host auth
	 * records in nested form, so the receive settings appear twice in the result; a null account
	 * gives null.
	 */
	public static ExchangeAccountSAFE convertFrom(Account inputCLA){
		LogUtil.debug(TAG, "convertFrom Account to ExchangeAccountSAFE-begin");
		if(inputCLA == null){
			LogUtil.debug(TAG, "Account is null");
			return null;
		}
		
		ExchangeAccountSAFE returnCLA = new ExchangeAccountSAFE();
		returnCLA.mAccountID = inputCLA.mId;
		returnCLA.mEmail = inputCLA.mEmailAddress;
		returnCLA.mDisplayName = inputCLA.mDisplayName;
		// Without a receiving host auth, server, login, domain, SSL and TLS stay at whatever the
		// new ExchangeAccountSAFE starts with instead of failing on a null dereference.
		if(null != inputCLA.mHostAuthRecv){
			returnCLA.mServer = inputCLA.mHostAuthRecv.mAddress;
			returnCLA.mLogin = inputCLA.mHostAuthRecv.mLogin;
			returnCLA.mDomain = inputCLA.mHostAuthRecv.mDomain;
			returnCLA.mSSL = inputCLA.mHostAuthRecv.mUseSSL;
			returnCLA.mTLS = inputCLA.mHostAuthRecv.mUseTLS;
		}
		returnCLA.mIsDefault = inputCLA.mIsDefault;
		returnCLA.mNewMessageCount = inputCLA.mNewMessageCount;
		returnCLA.mOffPeakSyncSchedule = inputCLA.mOffPeakSyncSchedule;
		returnCLA.mPeakDays = inputCLA.mPeakDays;
		returnCLA.mPeakEndMinute = inputCLA.mPeakEndMinute;
		returnCLA.mPeakStartMinute = inputCLA.mPeakStartMinute;
		returnCLA.mPeakSyncSchedule = inputCLA.mPeakSyncSchedule;
		returnCLA.mProtocolVersion = inputCLA.mProtocolVersion;
		returnCLA.mRingtoneUri = inputCLA.mRingtoneUri;
		returnCLA.mRoamingSyncSchedule = inputCLA.mRoamingSyncSchedule;
		returnCLA.mSecurityFlags = inputCLA.mSecurityFlags;
		returnCLA.mSecuritySyncKey = inputCLA.mSecuritySyncKey;
		returnCLA.mSenderName = inputCLA.mSenderName;
		returnCLA.mSignature = inputCLA.mSignature;
		// Calendar and contacts sync flags are booleans in the SDK but integers here: true becomes
		// 1, false becomes 0.
		returnCLA.mSyncCalendar = inputCLA.mSyncCalendar ? 1:0;
		returnCLA.mSyncContacts = inputCLA.mSyncContacts ? 1:0;
		returnCLA.mSyncInterval = inputCLA.mSyncInterval;
		returnCLA.mSyncKey = inputCLA.mSyncKey;
		returnCLA.mSyncLookback = inputCLA.mSyncLookback;
		returnCLA.mSyncNotes = inputCLA.mSyncNotes;
		returnCLA.mSyncTasks = inputCLA.mSyncTasks;
		returnCLA.mFlags = inputCLA.mFlags;
		returnCLA.mEmailNotificationVibrateAlways = inputCLA.mEmailNotificationVibrateAlways;
		returnCLA.mEmailNotificationVibrateWhenSilent = inputCLA.mEmailNotificationVibrateWhenSilent;
		// Resolves to the HostAuth overload below, which returns null for a missing record, so
		// mHostAuthSend can be null even when mHostAuthRecv is set.
		returnCLA.mHostAuthRecv = ObjectConverterUtility.convertFrom(inputCLA.mHostAuthRecv);
		returnCLA.mHostAuthSend = ObjectConverterUtility.convertFrom(inputCLA.mHostAuthSend);
		
		LogUtil.debug(TAG, "convertFrom Account to ExchangeAccountSAFE-end");
		return returnCLA;
		
	}
	
	/**
	 * Writes no log lines, unlike most converters here; null gives null, and every listed field,
	 * password included, is copied as is.
	 */
	public static ExchangeAccountSAFE.HostAuthSAFE convertFrom(HostAuth inputCLA){
		if(inputCLA == null)	return null;
		
		ExchangeAccountSAFE.HostAuthSAFE returnCLA = new ExchangeAccountSAFE.HostAuthSAFE();
		returnCLA.mAcceptAllCertificates = inputCLA.mAcceptAllCertificates;
		returnCLA.mAddress = inputCLA.mAddress;
		returnCLA.mDomain = inputCLA.mDomain;
		returnCLA.mId = inputCLA.mId;
		returnCLA.mLogin = inputCLA.mLogin;
		returnCLA.mPassword = inputCLA.mPassword;
		returnCLA.mPort = inputCLA.mPort;
		returnCLA.mProtocol = inputCLA.mProtocol;
		returnCLA.mUseSSL = inputCLA.mUseSSL;
		returnCLA.mUseTLS = inputCLA.mUseTLS;
		
		return returnCLA;
	}
	
	/**
	 * Each profile property is fetched from the policy by a separate getter call keyed by the
	 * profile name. A null name returns null; the policy itself is dereferenced without a check,
	 * so it must be non-null.
	 */
	public static VpnAdminProfileSAFE convertFrom(String key, VpnPolicy inputCLA){
		LogUtil.debug(TAG, "convertFrom from VPNAccountSAFE-begin");
		if(key == null){
			LogUtil.debug(TAG, "profileName is null, return");
			return null;
		}
		
		VpnAdminProfileSAFE returnCLA = new VpnAdminProfileSAFE();
		returnCLA.mProfileName = key;
		returnCLA.mVpnType = inputCLA.getType(key);
		returnCLA.mUserName = inputCLA.getUserName(key);
		returnCLA.mUserPassword = inputCLA.getUserPassword(key);
		returnCLA.mServerName = inputCLA.getServerName(key);
		returnCLA.mIPSecPreSharedKey = inputCLA.getIPSecPreSharedKey(key);
		returnCLA.mIPsecIdentifier = inputCLA.getIpSecIdentifier(key);
		returnCLA.mL2TPSecret = inputCLA.getL2TPSecret(key);
		// NoSuchMethodError is an Error, not an Exception, so it must be caught by that type; when
		// it happens only the CA certificate stays unset, the error is logged, and the remaining
		// getters still run.
		try{
			// the method may be missing on some platform versions
			returnCLA.mIPSecCaCertificate = inputCLA.getIPSecCaCertificate(key);
		}catch(NoSuchMethodError e){
				LogUtil.error(TAG, "getIPSecCaCertificate don't exist");
		}
		returnCLA.mIPSecUserCertificate = inputCLA.getIPSecUserCertificate(key);

		returnCLA.mPPTPEncryptionEnable = inputCLA.isPPTPEncryptionEnabled(key);
		returnCLA.mL2TPSecretEnable = inputCLA.isL2TPSecretEnabled(key);
		returnCLA.mDNSServers = inputCLA.getDnsServers(key);
		returnCLA.mSearchDomains = inputCLA.getDnsDomains(key);
		returnCLA.mForwardRoutes = inputCLA.getForwardRoutes(key);
		
		LogUtil.debug(TAG, "convertFrom from VPNAccountSAFE-end");
		return returnCLA;
	}

	/**
	 * WifiConfiguration's bit sets and WEP key array are assigned by reference, so changing them
	 * through the SAFE object also changes the original configuration.
	 */
	public static WifiConfigurationSAFE convertFrom(WifiConfiguration inputCLA){
		LogUtil.debug(TAG, "convertFrom from WifiConfiguration to WifiConfigurationSAFE-begin");
		if(inputCLA == null){
			LogUtil.debug(TAG, "WifiConfiguration is null, return");
			return null;
		}
		
		WifiConfigurationSAFE returnCLA = new WifiConfigurationSAFE();
		returnCLA.mBSSID = inputCLA.BSSID;
		returnCLA.mSSID = inputCLA.SSID;
		returnCLA.mAllowedAuthAlgorithms = inputCLA.allowedAuthAlgorithms;
		returnCLA.mAllowedGroupCiphers = inputCLA.allowedGroupCiphers;
		returnCLA.mAllowedKeyManagement = inputCLA.allowedKeyManagement;
		returnCLA.mAllowedPairwiseCiphers = inputCLA.allowedPairwiseCiphers;
		returnCLA.mAllowedProtocols = inputCLA.allowedProtocols;
		returnCLA.mHiddenSSID = inputCLA.hiddenSSID;
		returnCLA.mNetworkId = inputCLA.networkId;
		returnCLA.mPreSharedKey = inputCLA.preSharedKey;
		returnCLA.mPriority = inputCLA.priority;
		returnCLA.mStatus = inputCLA.status;
		returnCLA.mWepKeys = inputCLA.wepKeys;
		returnCLA.mWepTxKeyIndex = inputCLA.wepTxKeyIndex;
		
		LogUtil.debug(TAG, "convertFrom to WifiConfiguration to WifiConfigurationSAFE-end");
		return returnCLA;
	}

	/**
	 * The entries collection is shared rather than copied, so the two objects see the same
	 * entries.
	 */
	public static WifiControlInfoSAFE convertFrom(WifiControlInfo inputCLA){
		LogUtil.debug(TAG, "convertFrom from WifiControlInfo to WifiControlInfoSAFE-begin");
		if(inputCLA == null){
			LogUtil.debug(TAG, "WifiControlInfo is null, return..");
			return null;
		}
		
		WifiControlInfoSAFE returnCLA = new WifiControlInfoSAFE();
		returnCLA.mAdminPackageName = inputCLA.adminPackageName;
		returnCLA.mEntries = inputCLA.entries;
		
		LogUtil.debug(TAG, "convertFrom to WifiControlInfo to WifiControlInfoSAFE-end");
		return returnCLA;
	}

	/**
	 * Copies the same fifteen fields that the reverse method below reads, so converting a profile
	 * one way and back gives the same field values.
	 */
	public static WifiAdminProfile convertFrom(WifiAdminProfileSAFE inputCLA){
		LogUtil.debug(TAG, "convertFrom from WifiAdminProfileSAFE to WifiAdminProfile-begin");
		if(inputCLA == null){
			LogUtil.debug(TAG, "WifiAdminProfileSAFE is null, return..");
			return null;
		}
		
		WifiAdminProfile returnCLA = new WifiAdminProfile();
		returnCLA.ssid = inputCLA.mSSID;
		returnCLA.anonymousIdentity = inputCLA.mAnonymousIdentity;
		returnCLA.caCertificate = inputCLA.mCACertificate;
		returnCLA.clientCertification = inputCLA.mClientCertification;
		returnCLA.password = inputCLA.mPassword;
		returnCLA.phase2 = inputCLA.mPhase2;
		returnCLA.privateKey = inputCLA.mPrivateKey;
		returnCLA.psk = inputCLA.mPSK;
		returnCLA.security = inputCLA.mSecurity;
		returnCLA.userIdentity = inputCLA.mUserIdentity;
		returnCLA.wepKey1 = inputCLA.mWepKey1;
		returnCLA.wepKey2 = inputCLA.mWepKey2;
		returnCLA.wepKey3 = inputCLA.mWepKey3;
		returnCLA.wepKey4 = inputCLA.mWepKey4;
		returnCLA.wepKeyId = inputCLA.mWepKeyId;
		
		LogUtil.debug(TAG, "convertFrom from WifiAdminProfileSAFE to WifiAdminProfile-end");
		return returnCLA;
	}

	/**
	 * The reverse of the method above; null in gives null out, and strings and keys are carried
	 * over unchanged.
	 */
	public static WifiAdminProfileSAFE convertFrom(WifiAdminProfile inputCLA){
		LogUtil.debug(TAG, "convertFrom from WifiAdminProfile to WifiAdminProfileSAFE-begin");
		if(inputCLA == null){
			LogUtil.debug(TAG, "WifiAdminProfile is null, return..");
			return null;
		}
		
		WifiAdminProfileSAFE returnCLA = new WifiAdminProfileSAFE();
		returnCLA.mSSID = inputCLA.ssid;
		returnCLA.mSecurity = inputCLA.security;
		returnCLA.mAnonymousIdentity = inputCLA.anonymousIdentity;
		returnCLA.mCACertificate = inputCLA.caCertificate;
		returnCLA.mClientCertification = inputCLA.clientCertification;
		returnCLA.mPassword = inputCLA.password;
		returnCLA.mPhase2 = inputCLA.phase2;
		returnCLA.mPrivateKey = inputCLA.privateKey;
		returnCLA.mPSK = inputCLA.psk;
		returnCLA.mUserIdentity = inputCLA.userIdentity;
		returnCLA.mWepKey1 = inputCLA.wepKey1;
		returnCLA.mWepKey2 = inputCLA.wepKey2;
		returnCLA.mWepKey3 = inputCLA.wepKey3;
		returnCLA.mWepKey4 = inputCLA.wepKey4;
		returnCLA.mWepKeyId = inputCLA.wepKeyId;

		LogUtil.debug(TAG, "convertFrom from WifiAdminProfile to WifiAdminProfileSAFE-end");
		return returnCLA;
	}

	/**
	 * Rebuilds the SDK profile from the SAFE copy that convertFrom(String, VpnPolicy) produces; a
	 * null SAFE returns null.
	 */
	public static VpnAdminProfile convertFrom(VpnAdminProfileSAFE inputCLA){
		LogUtil.debug(TAG, "convertFrom from VpnAdminProfileSAFE to VpnAdminProfile-begin");
		if(inputCLA == null){
			LogUtil.debug(TAG, "VpnAdminProfileSAFE is null, return..");
			return null;
		}
		
		VpnAdminProfile returnCLA = new VpnAdminProfile();
		// Null DNS, route or search domain lists are skipped, so those fields keep whatever the
		// new VpnAdminProfile set rather than being overwritten with null.
		if(inputCLA.mDNSServers!=null)returnCLA.dnsServers = inputCLA.mDNSServers;
		if(inputCLA.mForwardRoutes!=null)returnCLA.forwardRoutes = inputCLA.mForwardRoutes;
		if(inputCLA.mSearchDomains!=null)returnCLA.searchDomains = inputCLA.mSearchDomains;
		returnCLA.IPSecCaCertificate = inputCLA.mIPSecCaCertificate; 
		returnCLA.ipsecIdentifier = inputCLA.mIPsecIdentifier;
		returnCLA.IPSecPreSharedKey = inputCLA.mIPSecPreSharedKey;
		returnCLA.IPSecUserCertificate = inputCLA.mIPSecUserCertificate;
		returnCLA.L2TPSecret = inputCLA.mL2TPSecret;
		returnCLA.L2TPSecretEnable = inputCLA.mL2TPSecretEnable;
		returnCLA.PPTPEncryptionEnable = inputCLA.mPPTPEncryptionEnable;
		returnCLA.profileName = inputCLA.mProfileName;
		returnCLA.serverName = inputCLA.mServerName;
		returnCLA.userName = inputCLA.mUserName;
		returnCLA.userPassword = inputCLA.mUserPassword;
		returnCLA.vpnType = inputCLA.mVpnType;
		LogUtil.debug(TAG, "convertFrom from VpnAdminProfileSAFE to VpnAdminProfile-end");
		return returnCLA;
	}
	
	/**
	 * Converts an SDK AppInfoLastUsage object to AppInfoLastUsageSAFE.
	 * @param inputCLA
	 * @return
	 */
	public static AppInfoLastUsageSAFE convertFrom(AppInfoLastUsage inputCLA){
		// There is no null guard here: a null argument fails with NullPointerException at the
		// first field read, so callers must pass a non-null object.
		LogUtil.debug(TAG, "convertFrom AppInfoLastUsageSAFE-->Begin");
		AppInfoLastUsageSAFE returnCLA = new AppInfoLastUsageSAFE();		
		returnCLA.mPackageName = inputCLA.mPackageName;
		returnCLA.mUsage = inputCLA.mUsage;
		returnCLA.mLastAppUsage = inputCLA.mLastAppUsage;
		returnCLA.mLastLaunchTime = inputCLA.mLastLaunchTime;
		returnCLA.mLaunchCountPerMonth = inputCLA.mLaunchCountPerMonth;
		LogUtil.debug(TAG, "convertFrom AppInfoLastUsageSAFE-->End");
		return returnCLA;
	}
	
	/**
	 * Converts an array of SDK AppInfoLastUsage objects to AppInfoLastUsageSAFE objects.
	 * @param appLastUsages
	 * @return
	 */
	public static AppInfoLastUsageSAFE[] convertFrom(AppInfoLastUsage[] appLastUsages){
		LogUtil.debug(TAG, "convertFrom AppInfoLastUsageSAFE array-->Begin");
		if(appLastUsages==null){
			LogUtil.debug(TAG, "appInfoArray is null");
			return null;
		}
		LogUtil.debug(TAG, "appInfoArray.length="+appLastUsages.length);
		// The result has the input's length and index order, so for three usages slots 0, 1 and 2
		// are filled from elements 0, 1 and 2; a null element fails inside the single-object
		// converter.
		AppInfoLastUsageSAFE[] appLastUsuageSAFE=new AppInfoLastUsageSAFE[appLastUsages.length];
		LogUtil.debug(TAG, "appInfoSAFE.length="+appLastUsuageSAFE.length);
		for (int i = 0; i < appLastUsages.length; i++) {
			appLastUsuageSAFE[i] = convertFrom(appLastUsages[i]);
		}
		LogUtil.debug(TAG, "convertFrom AppInfoLastUsageSAFE array-->End");
		return appLastUsuageSAFE;
	}
	
	/**
	 * The argument must be non-null; the entries reference is shared with the SDK object rather
	 * than copied.
	 */
	public static AppControlInfoSAFE convertFrom(AppControlInfo apci){
		AppControlInfoSAFE acpi=new AppControlInfoSAFE();	
		acpi.adminPackageName = apci.adminPackageName;
		acpi.entries = apci.entries;
		return acpi;
	}
	
	/**
	 * Get AppControlInfoSAFEList from SDK format 
	 * @param appControlInfo
	 * @return
	 */
	public static List<AppControlInfoSAFE> convertFromAppControlInfo(List<AppControlInfo> appControlInfo) {
		// A null list gives null and an empty list gives a new empty list; otherwise each element
		// is converted in order, and a null element fails inside the single-object converter.
		List<AppControlInfoSAFE> appControlInfoSAFEList =null;
		if(appControlInfo==null){
			return null;
		}else{
			appControlInfoSAFEList = new ArrayList<AppControlInfoSAFE>();			
			for (int i = 0; i < appControlInfo.size(); i++) {
				AppControlInfoSAFE appControlSAFE =  convertFrom(appControlInfo.get(i));
				appControlInfoSAFEList.add(appControlSAFE);
			}
		}
		return appControlInfoSAFEList;
	}
	
	/**
	 * Copies the per-uid mobile and Wi-Fi receive and transmit byte counters; the argument must
	 * not be null.
	 */
	public static NetworkStatsSAFE convertFrom(NetworkStats networkStats){
		NetworkStatsSAFE networkStatsSAFE=new NetworkStatsSAFE();	
		networkStatsSAFE.mobileRxBytes = networkStats.mobileRxBytes;
		networkStatsSAFE.mobileTxBytes = networkStats.mobileTxBytes;
		networkStatsSAFE.wifiRxBytes = networkStats.wifiRxBytes;
		networkStatsSAFE.wifiTxBytes = networkStats.wifiTxBytes;
		networkStatsSAFE.uid = networkStats.uid;
		return networkStatsSAFE;
	}
	
	/**
	 * Get NetworkStatsSAFE format from SDK format 
	 * @param networkStats
	 * @return
	 */
	public static List<NetworkStatsSAFE> convertFromNetworkStats(List<NetworkStats> networkStats) {
		// Same pattern as the other list helpers: null in gives null, and the output keeps the
		// input order with one entry per element.
		List<NetworkStatsSAFE> networkStatsSAFE =null;
		if(networkStats==null){
			return null;
		}else{
			networkStatsSAFE = new ArrayList<NetworkStatsSAFE>();			
			for (int i = 0; i < networkStats.size(); i++) {
				NetworkStatsSAFE networkSAFE =  convertFrom(networkStats.get(i));
				networkStatsSAFE.add(networkSAFE);
			}
		}
		return networkStatsSAFE;
	}	
	
	/**
	 * The argument must not be null; install and uninstall counts, disable flags, disable cause
	 * and its metadata, package and source flags are all copied directly.
	 */
	public static ManagedAppInfoSAFE convertFrom(ManagedAppInfo manageAppInfo){
		ManagedAppInfoSAFE maanagedAppInfoSafe =new ManagedAppInfoSAFE();
		maanagedAppInfoSafe.mAppDisabled = manageAppInfo.mAppDisabled;
		maanagedAppInfoSafe.mAppInstallationDisabled = manageAppInfo.mAppInstallationDisabled;
		maanagedAppInfoSafe.mAppInstallCount = manageAppInfo.mAppInstallCount;
		maanagedAppInfoSafe.mAppUninstallationDisabled=  manageAppInfo.mAppUninstallationDisabled;
		maanagedAppInfoSafe.mAppUninstallCount =  manageAppInfo.mAppUninstallCount;
		maanagedAppInfoSafe.mControlStateDisableCause =  manageAppInfo.mControlStateDisableCause;
		maanagedAppInfoSafe.mIsEnterpriseApp =  manageAppInfo.mIsEnterpriseApp;
		maanagedAppInfoSafe.mIsInstallSourceMDM = manageAppInfo.mIsInstallSourceMDM;
		maanagedAppInfoSafe.mAppPkg = manageAppInfo.mAppPkg;
		maanagedAppInfoSafe.mControlStateDisableCauseMetadata = manageAppInfo.mControlStateDisableCauseMetadata;
		return maanagedAppInfoSafe;
	}
	
	/**
	 * Get ManagedAppInfoSAFE format from SDK format 
	 * @param managedAppInfo
	 * @return
	 */
	public static ManagedAppInfoSAFE[] convertFrom(ManagedAppInfo[] managedAppInfo) {
		// Allocates an array of the same length and fills each index from the matching input
		// element; null gives null and an empty array gives an empty array.
		ManagedAppInfoSAFE[] managedAppSAFE =null;
		if(managedAppInfo==null){
			return null;
		}else{
			managedAppSAFE = new ManagedAppInfoSAFE[managedAppInfo.length];			
			for (int i = 0; i < managedAppInfo.length; i++) {
				ManagedAppInfoSAFE managedAppInfoSafeobj =  convertFrom(managedAppInfo[i]);
				managedAppSAFE[i]=managedAppInfoSafeobj ;
			}
		}
		return managedAppSAFE;
	}
	
	/**
	 * Only the package name and usage are carried over; the argument must not be null.
	 */
	public static AppInfoSAFE convertFrom(AppInfo appInfo){
		AppInfoSAFE appInfoSAFE=new AppInfoSAFE();	
		appInfoSAFE.mPackageName = appInfo.mPackageName;
		appInfoSAFE.mUsage = appInfo.mUsage;
		return appInfoSAFE;
	}
	
	/**
	 * Get AppInfoSAFEList from SDK format 
	 * @param appInfo
	 * @return
	 */
	public static List<AppInfoSAFE> convertFromAppInfo(List<AppInfo> appInfo) {
		// Null gives null; the output keeps input order with one converted entry per element.
		List<AppInfoSAFE> appInfoSAFE =null;
		if(appInfo==null){
			return null;
		}else{
			appInfoSAFE = new ArrayList<AppInfoSAFE>();			
			for (int i = 0; i < appInfo.size(); i++) {
				AppInfoSAFE appSAFE =  convertFrom(appInfo.get(i));
				appInfoSAFE.add(appSAFE);
			}
		}
		return appInfoSAFE;
	}	
	
	/**
	 * @param apci MDM object
	 * @return AppPermissionControlInfoSAFE
	 */
	public static AppPermissionControlInfoSAFE convertFrom(AppPermissionControlInfo apci){
		// Like the AppControlInfo converter: admin package is copied and the entries are shared by
		// reference; the argument must be non-null.
		AppPermissionControlInfoSAFE apciSAFE =new AppPermissionControlInfoSAFE();	
		apciSAFE.adminPackageName = apci.adminPackageName;
		apciSAFE.entries = apci.entries;
		return apciSAFE;
	}
	
	/**
	 * @param apcip MDM object list
	 * @return AppPermissionControlInfoSAFE list
	 */
	public static List<AppPermissionControlInfoSAFE> covnertFromAPCIP(List<AppPermissionControlInfo> apcip){
		// Null gives null; each permission control entry is converted in order by the overload
		// above.
		List<AppPermissionControlInfoSAFE> apcipSAFE =null;
		if(apcip==null){
			return null;
		}else{
			apcipSAFE = new ArrayList<AppPermissionControlInfoSAFE>();			
			for (int i = 0; i < apcip.size(); i++) {
				AppPermissionControlInfoSAFE acpic =  convertFrom(apcip.get(i));
				apcipSAFE.add(acpic);
			}
		}
		return apcipSAFE;
	}

	/**
	 * @param src SDK object list
	 * @return List<BluetoothControlInfoSAFE>
	 */
	public static List<BluetoothControlInfoSAFE> convertFrom(List<BluetoothControlInfo> src){
		// Unlike the other control-info converters, the entries are copied into a new ArrayList,
		// so later changes to the SDK list do not reach the SAFE one.
		List<BluetoothControlInfoSAFE> dest = null;
		if(src==null){
			return null;
		}else{
			dest = new ArrayList<BluetoothControlInfoSAFE>();
			
			for (BluetoothControlInfo info : src) {
				BluetoothControlInfoSAFE infoSAFE = new BluetoothControlInfoSAFE();
				infoSAFE.mAdminPackageName = info.adminPackageName;
				// The ArrayList copy constructor throws NullPointerException when info.entries is
				// null, so each element needs a non-null entry list.
				infoSAFE.mEntries = new ArrayList<String>(info.entries);
				dest.add(infoSAFE);
			}
		}
		return dest;
	}
	
	/**
	 * @param src List<X509Certificate>
	 * @return List<X509CertificateSAFE>
	 */
	public static List<X509CertificateSAFE> convertToX509CertificateSAFE(List<X509Certificate> src) {
		// A null list gives null; each certificate is wrapped in a new SAFE holder but not copied,
		// so both lists refer to the same certificate objects.
		List<X509CertificateSAFE> dest = null;
		if (src != null) {
			dest = new ArrayList<X509CertificateSAFE>();

			for (X509Certificate cert : src) {
				X509CertificateSAFE certSAFE = new X509CertificateSAFE();
				certSAFE.mCertificate = cert;
				dest.add(certSAFE);
			}
		}
		return dest;
	}
	
	/**
	 * @param src List<X509CertificateSAFE>
	 * @return List<X509Certificate>
	 */
	public static List<X509Certificate> convertToX509Certificate(List<X509CertificateSAFE> src) {
		// The reverse of the wrapper above; a null holder in the list fails with
		// NullPointerException when its certificate is read.
		List<X509Certificate> dest = null;
		if (src != null) {
			dest = new ArrayList<X509Certificate>();
			for (X509CertificateSAFE cert : src) {
				dest.add(cert.mCertificate);
			}
		}
		return dest;
	}
	
	/**
	 * @param src CertificateControlInfo
	 * @return CertificateControlInfoSAFE
	 */
	public static CertificateControlInfoSAFE convertToCertCrtlInfoSAFE(CertificateControlInfo src) {
		// A null input gives null; the certificate list is converted with
		// convertToX509CertificateSAFE, so a null entries list stays null.
		CertificateControlInfoSAFE dest = null;
		if (src != null) {
			dest = new CertificateControlInfoSAFE();
			dest.adminPackageName = src.adminPackageName;
			dest.entries = convertToX509CertificateSAFE(src.entries);
		}
		return dest;
	}
	
	/**
	 * @param src CertificateControlInfoSAFE
	 * @return CertificateControlInfo
	 */
	public static CertificateControlInfo convertToCertCrtlInfo(CertificateControlInfoSAFE src) {
		// Mirror of the SAFE builder above, unwrapping each certificate back into a plain
		// X509Certificate list.
		CertificateControlInfo dest = null;
		if (src != null) {
			dest = new CertificateControlInfo();
			dest.adminPackageName = src.adminPackageName;
			dest.entries = convertToX509Certificate(src.entries);
		}
		return dest;
	}
	
	/**
	 * @param src List<CertificateControlInfo>
	 * @return List<CertificateControlInfoSAFE>
	 */
	public static List<CertificateControlInfoSAFE> convertToCertCrtlInfoSAFEList(List<CertificateControlInfo> src) {
		// A null element is kept as null in the output because the single converter returns null
		// for it, so this list never fails on null elements.
		List<CertificateControlInfoSAFE> dest = null;
		if (src != null) {
			dest = new ArrayList<CertificateControlInfoSAFE>();
			for (CertificateControlInfo ccis : src) {
				dest.add(convertToCertCrtlInfoSAFE(ccis));
			}
		}
		return dest;
	}
	
	/**
	 * @param apn: APN in JSON string format
	 * @return ApnSettings object
	 */
	public static ApnSettings convertJSONStringToAPN(String apn){
		// Any JSONException, from bad syntax or from a missing required key, is caught and turned
		// into a null return, so callers get either a fully filled object or null.
		ApnSettings out = null;
		try{
			JSONObject src = new JSONObject(apn);
			out = new ApnSettings();
			
			// A missing id falls back to ApnSettingSAFE.DEFAULT_ID.
			out.id =  src.optLong("id",ApnSettingSAFE.DEFAULT_ID);
			// name, apn, MCC and MNC are required: getString throws when one is absent, which
			// sends control to the catch block and returns null.
			out.name =  src.getString("name");
			out.apn =  src.getString("apn");
			out.mcc =  src.getString("MCC");
			out.mnc =  src.getString("MNC");
			// The optional string keys default to an empty string, and port and authType default
			// to -1. For example, {"name":"n","apn":"a","MCC":"001","MNC":"01"} gives port -1,
			// authType -1 and server "".
			out.server =  src.optString("server");
			out.port =  src.optInt("port",-1);
			out.proxy =  src.optString("proxy");
			out.mmsc =  src.optString("mmsc");
			out.mmsPort =  src.optString("mmsPort");
			out.mmsProxy =  src.optString("mmsProxy");
			out.authType =  src.optInt("authType",-1);
			out.type =  src.optString("type");
			out.user =  src.optString("user");
			out.password =  src.optString("password");			
		}catch(JSONException e){
			// Drops the partly filled object so a parse failure never returns half-set fields.
			out = null;
			LogUtil.error(TAG, "getAPNFromJSONString: " + e);
		}
		return out;
	}
	
	/**
	 * @param apn: APN object
	 * @return APN in JSON string format
	 */
	public static String convertAPNtoJSONString(ApnSettings apn){
		// The keys written here match those read by convertJSONStringToAPN, so its output can be
		// parsed back when name, apn, MCC and MNC are non-null.
		JSONObject out = new JSONObject();
		// The braceless if covers only the try statement; the return still runs, so a null APN
		// yields the text of an empty object, "{}".
		if(apn!=null)
		try {
			// put with a null value removes the key in org.json, so null fields are left out of
			// the output rather than written as null.
			out.put("id", apn.id);
			out.put("name", apn.name);
			out.put("apn", apn.apn);
			out.put("MCC", apn.mcc);
			out.put("MNC", apn.mnc);
			out.put("server", apn.server);
			out.put("port", apn.port);
			out.put("proxy", apn.proxy);
			out.put("mmsc", apn.mmsc);
			out.put("mmsPort", apn.mmsPort);
			out.put("mmsProxy", apn.mmsProxy);
			out.put("authType", apn.authType);
			out.put("type", apn.type);
			out.put("user", apn.user);
			out.put("password", apn.password);
		} catch (JSONException e) {
			// If a put fails, the keys added before the failure are kept and still returned as a
			// string.
			LogUtil.error(TAG, "getAPNtoJSONString: " + e);
		}	
		return out.toString();
	}
}
