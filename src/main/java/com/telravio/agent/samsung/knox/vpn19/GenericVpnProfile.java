/*
 * Holds one VPN profile and converts it between a database row and a nested JSON document kept in
 * the profile_json column. Flat columns carry the vendor package, retry and server-certificate
 * settings, status, certificate paths and password. The JSON carries a profile attribute section,
 * optional IPSec and SSL sections, and two sections kept as raw JSON text. needCACertificate and
 * needUserCertificate work out from the vendor and VPN type which certificates matter, and equals
 * uses them to add byte comparisons of certificate data. Every nested section implements
 * JsonVpnProfile, so the outer class builds and reads the JSON by calling toJsonProfile and
 * parseFromJson on each one.
 */
package com.telravio.agent.samsung.knox.vpn19;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.telravio.agent.samsung.utils.IOUtils;
import com.telravio.agent.samsung.utils.LogUtil;
import com.telravio.agent.samsung.utils.SqliteUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

/**
 * Fields are public and mutable: callers fill them directly before toContentValues, and the Cursor
 * constructor fills them from a stored row.
 */
public class GenericVpnProfile {
	public static final String VENDOR_PKG_JUNIPER = "net.juniper.junos.pulse.android";
	/**
	 * needCACertificate and needUserCertificate compare vendorPackage against this constant,
	 * ignoring case, and on a match only the vendor section decides.
	 */
	public static final String VENDOR_PKG_CISCO = "com.cisco.anyconnect.vpn.android.samsung43";
	public static final String MOCANA_CLIENT_PACKAGE_NAME = "com.mocana.vpn.android.gui";
	public static final String MOCANA_SERVICE_PACKAGE_NAME = "com.mocana.vpn.android";
	public static final String F5_CLIENT_PACKAGE_NAME = "com.f5.edge.client_ics";
	
	public static final int VPN_MODE_OF_NON_FIPS = 0;
	public static final int VPN_MODE_OF_FIPS = 1;
	private static final String TAG = "GenericVpnProfile";

	/**
	 * The stored JSON looks like {KNOX_VPN_PARAMETERS: {profile_attribute, ipsec?, ssl?, knox,
	 * vendor}}, and the keys below name the children of that inner object.
	 */
	private static final String KEY_VPN_ROOT = "KNOX_VPN_PARAMETERS";
	private static final String KEY_PROFILE_ATTR = "profile_attribute";
	private static final String KEY_SSL = "ssl";
	private static final String KEY_IPSEC = "ipsec";
	private static final String KEY_KNOX = "knox";
	private static final String KEY_VENDOR = "vendor";

	// Generic VPN profile properties
	public long id;
	public String vendorPackage;
	public boolean autoRetry;
	public boolean serverCertValidation;
	/**
	 * Persisted as comma-joined text, so [2, 5] is stored as "2,5"; an empty list comes back as
	 * null after a save and reload.
	 */
	public List<Integer> serverCertValidationCondition;
	public int serverCertValidationFrequency;
	public int vpnModeOfOperation;
	/**
	 * Only the paths are persisted; the file-name fields are derived from them by the Cursor
	 * constructor alone and are not written by toContentValues.
	 */
	public String caCertPath;
	public String userCertPath;
	public String caCertFileName;
	public String userCertFileName;
	public String userCertPassword;

	// VPN parameters
	public String profileName;
	/**
	 * profileAttribute, knoxProfile and vendorProfile start non-null because toJsonProfileText
	 * calls them unconditionally, while ipsecProfile and sslProfile stay null until set or parsed
	 * and are then left out of the JSON.
	 */
	public ProfileAttribute profileAttribute = new ProfileAttribute();
	public IPSecProfile ipsecProfile;
	public SSLProfile sslProfile;
	public KnoxProfile knoxProfile = new KnoxProfile();
	public VendorProfile vendorProfile = new VendorProfile();
	
	//Base64-encoded certificate data; when empty the certificate is read from its path
	public String mUserCertData;
	/**
	 * Neither Base64 field is written by toContentValues or read by the Cursor constructor; they
	 * only feed the certificate comparison in equals.
	 */
	public String mRootCertData;

	public static final int STATUS_NEW = 0;
	public static final int STATUS_COMPLETED = 1;
	public static final int STATUS_DELETED = 2;
	public static final int STATUS_PARTIALLY_APPLIED = 3;
	/**
	 * Starts as STATUS_NEW for profiles built in memory; the Cursor constructor overwrites it with
	 * the stored column.
	 */
	public int status = STATUS_NEW;
	
	public static final int ROUTE_TYPE_SYSTEM = 0;
	public static final int ROUTE_TYPE_PER_APP = 1;

	/**
	 * The branches are exclusive and checked in order, so a vendor match decides alone even when
	 * the VPN type is IPSec or SSL. For IPSec, authentication types 1, 3, 4 and 5 return true and
	 * type 2, for example, returns false; for SSL only AUTH_TYPE_CERT does. A type whose section
	 * object is null falls through to false.
	 */
	public boolean needCACertificate(){
		boolean needCA = false;
		if(VENDOR_PKG_CISCO.equalsIgnoreCase(vendorPackage)) {
			needCA = vendorProfile.needCertForCisco();
		} else if (IPSecProfile.TYPE.equals(profileAttribute.vpnType) && ipsecProfile != null) {
			// IPSec authentication types that need a CA certificate
			if (ipsecProfile.authenticationType == 1
					|| ipsecProfile.authenticationType == 3
					|| ipsecProfile.authenticationType == 4
					|| ipsecProfile.authenticationType == 5) {
				needCA = true;
			}
		} else if (SSLProfile.TYPE.equals(profileAttribute.vpnType) && sslProfile != null) {
			if (sslProfile.authenticationType == SSLProfile.AUTH_TYPE_CERT) {
				needCA = true;
			}
		}
		
		return needCA;
	}

	/**
	 * Uses the same branch order as needCACertificate, but for IPSec only authentication type 1
	 * needs a user certificate, so type 3 needs a CA certificate alone.
	 */
	public boolean needUserCertificate(){
		boolean needUser = false;
		if (VENDOR_PKG_CISCO.equalsIgnoreCase(vendorPackage)) {
			needUser = vendorProfile.needCertForCisco();
		} else if (IPSecProfile.TYPE.equals(profileAttribute.vpnType) && ipsecProfile != null) {
			if (ipsecProfile.authenticationType == 1) {
				needUser = true;
			}
		} else if (SSLProfile.TYPE.equals(profileAttribute.vpnType) && sslProfile != null) {
			if (sslProfile.authenticationType == SSLProfile.AUTH_TYPE_CERT) {
				needUser = true;
			}
		}
		return needUser;
	}

	public GenericVpnProfile() {
	}

	/**
	 * Reads the cursor's current row and expects every column read below to exist in it.
	 */
	public GenericVpnProfile(Cursor cursor) {
		id = cursor.getLong(cursor.getColumnIndex("_id"));
		profileName = cursor.getString(cursor.getColumnIndex("profile_name"));
		vendorPackage = cursor.getString(cursor.getColumnIndex("vendor_pkg_name"));
		autoRetry = SqliteUtils.intToBool(cursor.getInt(cursor.getColumnIndex("auto_retry")));
		serverCertValidation = SqliteUtils.intToBool(cursor.getInt(cursor.getColumnIndex("server_cert_validation")));
		// A non-numeric piece in the stored text makes Integer.parseInt throw
		// NumberFormatException out of this constructor.
		serverCertValidationCondition = fromStringToIntArray(cursor.getString(cursor.getColumnIndex("server_cert_validation_condition")));
		serverCertValidationFrequency = cursor.getInt(cursor.getColumnIndex("server_cert_validation_frequency"));
		vpnModeOfOperation = cursor.getInt(cursor.getColumnIndex("vpn_mode_of_operation"));
		
		status = cursor.getInt(cursor.getColumnIndex("status"));
		caCertPath = cursor.getString(cursor.getColumnIndex("ca_cert_path"));
		// Keeps what follows the last separator, so /sdcard/certs/ca.pem gives ca.pem.
		caCertFileName = getFileNameFromPath(caCertPath);
		userCertPath = cursor.getString(cursor.getColumnIndex("user_cert_path"));
		userCertFileName = getFileNameFromPath(userCertPath);
		
		LogUtil.debug(TAG,"caCertPath=" + caCertPath + ", caCertFileName="+caCertFileName + ", userCertPath=" + userCertPath+",userCertFileName="+userCertFileName);
				
		userCertPassword = cursor.getString(cursor.getColumnIndex("user_cert_password"));

		// The JSON is parsed last, so on success the name inside profile_attribute replaces the
		// profile_name column read above.
		String jsonProfile = cursor.getString(cursor.getColumnIndex("profile_json"));
		parseFromJson(jsonProfile);
	}

	/**
	 * A missing KNOX_VPN_PARAMETERS or profile_attribute key throws JSONException before any field
	 * changes; the exception is logged and the object keeps its old state. A section that fails
	 * after the attribute was assigned keeps the sections already applied, and profileName is then
	 * not updated.
	 */
	public void parseFromJson(String jsonProfile) {
		try {
			JSONObject root = new JSONObject(jsonProfile);
			JSONObject profileJson = root.getJSONObject(KEY_VPN_ROOT);

			// Built in a local and assigned only after parsing, so a failed lookup on the root
			// objects leaves the previous attribute in place.
			ProfileAttribute profileAttr = new ProfileAttribute();
			profileAttr.parseFromJson(profileJson.getJSONObject(KEY_PROFILE_ATTR));
			this.profileAttribute = profileAttr;

			// An absent section leaves the current field untouched rather than clearing it, so an
			// IPSec section set earlier survives a reparse of JSON that has none.
			if(profileJson.has(KEY_IPSEC)) {
				IPSecProfile ipsecProfile = new IPSecProfile();
				ipsecProfile.parseFromJson(profileJson.getJSONObject(KEY_IPSEC));
				this.ipsecProfile = ipsecProfile;
			}

			if(profileJson.has(KEY_SSL)) {
				SSLProfile sslProfile = new SSLProfile();
				sslProfile.parseFromJson(profileJson.getJSONObject(KEY_SSL));
				this.sslProfile = sslProfile;
			}

			if(profileJson.has(KEY_KNOX)) {
				KnoxProfile knoxProfile = new KnoxProfile();
				knoxProfile.parseFromJson(profileJson.getJSONObject(KEY_KNOX));
				this.knoxProfile = knoxProfile;
			}

			if(profileJson.has(KEY_VENDOR)) {
				VendorProfile vendorProfile = new VendorProfile();
				vendorProfile.parseFromJson(profileJson.getJSONObject(KEY_VENDOR));
				this.vendorProfile = vendorProfile;
			}

			// Reached only when no JSONException came earlier; the parsed name then wins, even
			// when it is null because profile_attribute had no name key.
			this.profileName = this.profileAttribute.profileName;
		} catch (JSONException e) {
			LogUtil.warning(TAG, e);
		}
	}

	/**
	 * A JSONException is logged and the partly filled root is returned, so the result is always
	 * JSON text, at worst "{}".
	 */
	public String toJsonProfileText() {
		JSONObject root = new JSONObject();
		try {
			JSONObject profileJson = new JSONObject();
			profileJson.put(KEY_PROFILE_ATTR, profileAttribute.toJsonProfile());
			if (ipsecProfile != null) {
				profileJson.put(KEY_IPSEC, ipsecProfile.toJsonProfile());
			}
			if (sslProfile != null) {
				profileJson.put(KEY_SSL, sslProfile.toJsonProfile());
			}
			profileJson.put(KEY_KNOX, knoxProfile.toJsonProfile());
			profileJson.put(KEY_VENDOR,vendorProfile.toJsonProfile());
			root.put(KEY_VPN_ROOT, profileJson);
		} catch (JSONException e) {
			LogUtil.warning(TAG, e);
		}
		return root.toString();
	}

	/**
	 * Leaves out id, so the caller identifies the row; the file-name fields and the Base64
	 * certificate fields are not stored either.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("profile_name", this.profileName);
		values.put("vendor_pkg_name", this.vendorPackage);
		values.put("auto_retry", SqliteUtils.boolToInt(this.autoRetry));
		values.put("server_cert_validation", SqliteUtils.boolToInt(this.serverCertValidation));
		values.put("server_cert_validation_condition", fromIntArrayToString(this.serverCertValidationCondition));
		values.put("server_cert_validation_frequency", this.serverCertValidationFrequency);
		values.put("vpn_mode_of_operation",this.vpnModeOfOperation);
		
		values.put("status", this.status);
		values.put("ca_cert_path", this.caCertPath);
		values.put("user_cert_path", this.userCertPath);
		values.put("user_cert_password", this.userCertPassword);

		// The name is stored twice, in profile_name and inside profile_attribute, and on reading
		// the JSON copy wins.
		String profileJsonText = toJsonProfileText();
		values.put("profile_json", profileJsonText);

		return values;
	}

	@Override
	public boolean equals(Object o){
		LogUtil.debug(TAG,"equals-->begin");
		boolean isEqual = false;
		if (o != null && o instanceof GenericVpnProfile) {
			GenericVpnProfile vpn = (GenericVpnProfile) o;
			
			// Short-circuit && keeps the costly toJsonProfileText calls last; the condition list
			// is compared through its text form, so a null list and an empty list count as equal.
			isEqual = TextUtils.equals(profileName, vpn.profileName)
					&& TextUtils.equals(vendorPackage, vpn.vendorPackage)
					&& autoRetry == vpn.autoRetry 
					&& serverCertValidation ==vpn.serverCertValidation
					&& TextUtils.equals(fromIntArrayToString(serverCertValidationCondition), fromIntArrayToString(vpn.serverCertValidationCondition))
					&& serverCertValidationFrequency == vpn.serverCertValidationFrequency
					&& vpnModeOfOperation == vpn.vpnModeOfOperation 
					&& TextUtils.equals(caCertPath, vpn.caCertPath)
					&& TextUtils.equals(userCertPath, vpn.userCertPath)
					&& TextUtils.equals(userCertPassword, vpn.userCertPassword)
					&& TextUtils.equals(toJsonProfileText(), vpn.toJsonProfileText());
			
			// Certificate bytes are read, from the Base64 fields when set or otherwise from the
			// stored paths, only after every cheaper check has passed.
			if(isEqual && needCACertificate()){
				isEqual = compareVpnCACert(vpn);
			}
			
			if(isEqual && needUserCertificate()){
				isEqual = compareVpnUserCert(vpn); 
			}
		} 

		LogUtil.debug(TAG,"equals-->end");
			
		return isEqual;
	}

	@Override
	public int hashCode() {
		// Uses only the name, which stays consistent with equals because equal profiles always
		// have equal names. A profile with no name hashes to 0.
		return this.profileName == null ? 0 : this.profileName.hashCode();
	}

	/**
	 * vpnType decides which of the ipsec or ssl sections the certificate checks consult, and it is
	 * compared case-sensitively with IPSecProfile.TYPE and SSLProfile.TYPE.
	 */
	public static class ProfileAttribute implements JsonVpnProfile {
		private static final String KEY_PROFILE_NAME = "profileName";
		private static final String KEY_HOST = "host";
		private static final String KEY_IS_USER_AUTH = "isUserAuthEnabled";
		private static final String KEY_VPN_TYPE = "vpn_type";
		private static final String KEY_VPN_ROUTE_TYPE = "vpn_route_type";
		public String profileName;
		public String host;
		public boolean isUserAuthEnabled;
		public String vpnType;
		public int vpnRouteType;

		@Override
		public JSONObject toJsonProfile() {
			JSONObject profile = new JSONObject();
			try {
				profile.put(KEY_PROFILE_NAME, profileName);
				profile.put(KEY_HOST, host);
				profile.put(KEY_IS_USER_AUTH, isUserAuthEnabled);
				profile.put(KEY_VPN_TYPE, vpnType);
				profile.put(KEY_VPN_ROUTE_TYPE, vpnRouteType);
			} catch (JSONException ex) {
				LogUtil.warning(TAG, ex);
			}
			return profile;
		}

		@Override
		public void parseFromJson(JSONObject json) {
			if (json != null) {
				try {
					if (json.has(KEY_PROFILE_NAME)) {
						profileName = json.getString(KEY_PROFILE_NAME);
					}

					if (json.has(KEY_HOST)) {
						host = json.getString(KEY_HOST);
					}

					if (json.has(KEY_IS_USER_AUTH)) {
						isUserAuthEnabled = json.getBoolean(KEY_IS_USER_AUTH);
					}

					if (json.has(KEY_VPN_TYPE)) {
						vpnType = json.getString(KEY_VPN_TYPE);
					}

					if (json.has(KEY_VPN_ROUTE_TYPE)) {
						vpnRouteType = json.getInt(KEY_VPN_ROUTE_TYPE);
					}

				} catch (JSONException e) {
					LogUtil.warning(TAG, e);
				}
			}
		}
	}

	/**
	 * Written as a basic object that is always present, plus advanced and algorithms objects that
	 * appear only when at least one of their fields is set. Boxed fields tell "not set" apart from
	 * a value, so an absent key round-trips as null rather than as a default.
	 */
	public static class IPSecProfile implements JsonVpnProfile {
		public static final String TYPE = "ipsec";

		private static final String KEY_BASIC = "basic";
		private static final String KEY_ADVANCED = "advanced";
		private static final String KEY_ALGORITHMS = "algorithms";
		private static final String KEY_USERNAME = "username";
		private static final String KEY_PASSWORD = "password";
		private static final String KEY_DH_GROUP = "dhGroup";
		private static final String KEY_IDENTITY_TYPE = "identity_type";
		private static final String KEY_IDENTITY = "identity";
		private static final String KEY_AUTH_TYPE = "authentication_type";
		private static final String KEY_PSK = "psk";
		private static final String KEY_P1MODE = "p1Mode";
		private static final String KEY_IKE_VERSION = "ikeVersion";
		private static final String KEY_SPLIT_TUNNEL_TYPE = "splitTunnelType";
		private static final String KEY_FORWARD_ROUTES = "forwardRoutes";
		private static final String KEY_ROUTE = "route";
		private static final String KEY_MOBIKE_ENABLED = "mobikeEnabled";
		private static final String KEY_PFS = "pfs";
		private static final String KEY_DEAD_PEER_DETECT = "deadPeerDetect";
		private static final String KEY_IPSEC_LIFETIME = "ipsec_lifetime";
		private static final String KEY_IKE_LIFETIME = "ike_lifetime";
		private static final String KEY_IPSEC_ENCRYPTION_ALGORITHM = "ipsec_encryption_algorithm";
		private static final String KEY_IPSEC_INTEGRITY_ALGORITHM = "ipsec_integrity_algorithm";
		private static final String KEY_IKE_ENCRYPTION_ALGORITHM = "ike_encryption_algorithm";
		private static final String KEY_IKE_INTEGRITY_ALGORITHM = "ike_integrity_algorithm";

		public String username;
		public String password;
		public int authenticationType;
		public String psk;
		public int ikeVersion;

		public int dhGroup;
		public int p1Mode;
		public int identityType;
		public String identity;

		public int splitTunnelType;
		public List<String> forwardRoutes;

		public Boolean mobikeEnabled;
		public Boolean pfs;
		public Boolean deadPeerDetect;
		public Integer ikeLifetime;
		public Integer ipsecLifetime;

		public Integer ipsecEncryptionAlgorithm;
		public Integer ipsecIntegrityAlgorithm;
		public Integer ikeEncryptionAlgorithm;
		public Integer ikeIntegrityAlgorithm;

		@Override
		public JSONObject toJsonProfile() {
			JSONObject root = new JSONObject();
			try {
				JSONObject basic = new JSONObject();
				// JSONObject.put with a null value removes the key, so null strings such as
				// username, password, psk or identity are simply absent, and parseFromJson then
				// leaves those fields unchanged.
				basic.put(KEY_USERNAME, username);
				basic.put(KEY_PASSWORD, password);
				basic.put(KEY_AUTH_TYPE, authenticationType);
				basic.put(KEY_PSK, psk);
				basic.put(KEY_IKE_VERSION, ikeVersion);
				basic.put(KEY_DH_GROUP, dhGroup);
				basic.put(KEY_P1MODE, p1Mode);
				basic.put(KEY_IDENTITY_TYPE, identityType);
				basic.put(KEY_IDENTITY, identity);
				basic.put(KEY_SPLIT_TUNNEL_TYPE, splitTunnelType);
				basic.put(KEY_FORWARD_ROUTES, getRouteArray());

				JSONObject advanced = new JSONObject();
				if (mobikeEnabled != null) {
					advanced.put(KEY_MOBIKE_ENABLED, mobikeEnabled);
				}
				if (pfs != null) {
					advanced.put(KEY_PFS, pfs);
				}
				if (ikeLifetime != null) {
					advanced.put(KEY_IKE_LIFETIME, ikeLifetime);
				}
				if (ipsecLifetime != null) {
					advanced.put(KEY_IPSEC_LIFETIME, ipsecLifetime);
				}
				if (deadPeerDetect != null) {
					advanced.put(KEY_DEAD_PEER_DETECT, deadPeerDetect);
				}

				JSONObject algorithms = new JSONObject();
				if (ipsecEncryptionAlgorithm != null) {
					algorithms.put(KEY_IPSEC_ENCRYPTION_ALGORITHM, ipsecEncryptionAlgorithm);
				}
				if (ipsecIntegrityAlgorithm != null) {
					algorithms.put(KEY_IPSEC_INTEGRITY_ALGORITHM, ipsecIntegrityAlgorithm);
				}
				if (ikeEncryptionAlgorithm != null) {
					algorithms.put(KEY_IKE_ENCRYPTION_ALGORITHM, ikeEncryptionAlgorithm);
				}
				if (ikeIntegrityAlgorithm != null) {
					algorithms.put(KEY_IKE_INTEGRITY_ALGORITHM, ikeIntegrityAlgorithm);
				}

				root.put(KEY_BASIC, basic);
				// An empty advanced object is omitted; on parsing, optJSONObject then returns null
				// and the nullable fields keep their values.
				if (advanced.keys().hasNext()) {
					root.put(KEY_ADVANCED, advanced);
				}

				if (algorithms.keys().hasNext()) {
					root.put(KEY_ALGORITHMS, algorithms);
				}
			} catch (JSONException ex) {
				LogUtil.warning(TAG, ex);
			}
			return root;
		}

		@Override
		public void parseFromJson(JSONObject root) {
			if (root != null && root.length() > 0) {
				try {
					JSONObject basic = root.optJSONObject(KEY_BASIC);
					if (basic != null) {
						if (basic.has(KEY_USERNAME)) {
							username = basic.getString(KEY_USERNAME);
						}

						if (basic.has(KEY_PASSWORD)) {
							password = basic.getString(KEY_PASSWORD);
						}

						if (basic.has(KEY_AUTH_TYPE)) {
							authenticationType = basic.getInt(KEY_AUTH_TYPE);
						}

						if (basic.has(KEY_PSK)) {
							psk = basic.getString(KEY_PSK);
						}

						if (basic.has(KEY_IKE_VERSION)) {
							ikeVersion = basic.getInt(KEY_IKE_VERSION);
						}

						if (basic.has(KEY_DH_GROUP)) {
							dhGroup = basic.getInt(KEY_DH_GROUP);
						}

						if (basic.has(KEY_P1MODE)) {
							p1Mode = basic.getInt(KEY_P1MODE);
						}

						if (basic.has(KEY_IDENTITY_TYPE)) {
							identityType = basic.getInt(KEY_IDENTITY_TYPE);
						}

						if (basic.has(KEY_IDENTITY)) {
							identity = basic.getString(KEY_IDENTITY);
						}

						if (basic.has(KEY_SPLIT_TUNNEL_TYPE)) {
							splitTunnelType = basic.getInt(KEY_SPLIT_TUNNEL_TYPE);
						}

						// Replaced with a fresh list whenever basic exists, so the list is empty
						// rather than null when forwardRoutes is missing.
						forwardRoutes = getRouteList(basic);
					}

					JSONObject advanced = root.optJSONObject(KEY_ADVANCED);
					if (advanced != null) {
						if (advanced.has(KEY_MOBIKE_ENABLED)) {
							mobikeEnabled = advanced.getBoolean(KEY_MOBIKE_ENABLED);
						}

						if (advanced.has(KEY_PFS)) {
							pfs = advanced.getBoolean(KEY_PFS);
						}

						if (advanced.has(KEY_IKE_LIFETIME)) {
							ikeLifetime = advanced.getInt(KEY_IKE_LIFETIME);
						}

						if (advanced.has(KEY_IPSEC_LIFETIME)) {
							ipsecLifetime = advanced.getInt(KEY_IPSEC_LIFETIME);
						}

						if (advanced.has(KEY_DEAD_PEER_DETECT)) {
							deadPeerDetect = advanced.getBoolean(KEY_DEAD_PEER_DETECT);
						}
					}

					JSONObject algorithms = root.optJSONObject(KEY_ALGORITHMS);
					if (algorithms != null) {
						if (algorithms.has(KEY_IPSEC_ENCRYPTION_ALGORITHM)) {
							ipsecEncryptionAlgorithm = algorithms.getInt(KEY_IPSEC_ENCRYPTION_ALGORITHM);
						}

						if (algorithms.has(KEY_IPSEC_INTEGRITY_ALGORITHM)) {
							ipsecIntegrityAlgorithm = algorithms.getInt(KEY_IPSEC_INTEGRITY_ALGORITHM);
						}

						if (algorithms.has(KEY_IKE_ENCRYPTION_ALGORITHM)) {
							ikeEncryptionAlgorithm = algorithms.getInt(KEY_IKE_ENCRYPTION_ALGORITHM);
						}

						if (algorithms.has(KEY_IKE_INTEGRITY_ALGORITHM)) {
							ikeIntegrityAlgorithm = algorithms.getInt(KEY_IKE_INTEGRITY_ALGORITHM);
						}
					}
				} catch (JSONException e) {
					LogUtil.warning(TAG, e);
				}
			}
		}

		/**
		 * A null list gives an empty array, so the forwardRoutes key is always written.
		 */
		private JSONArray getRouteArray() throws JSONException {
			JSONArray array = new JSONArray();
			if (forwardRoutes != null) {
				for (String route : forwardRoutes) {
					JSONObject object = new JSONObject();
					object.put(KEY_ROUTE, route);
					array.put(object);
				}
			}

			return array;
		}

		/**
		 * Entries without a route key are skipped. A non-object entry throws JSONException, and
		 * the caller's catch then leaves forwardRoutes as it was, because the assignment never
		 * happens.
		 */
		private List<String> getRouteList(JSONObject basic) throws JSONException {
			List<String> list = new ArrayList<String>();
			if (basic.has(KEY_FORWARD_ROUTES)) {
				JSONArray array = basic.getJSONArray(KEY_FORWARD_ROUTES);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					if (object.has(KEY_ROUTE)) {
						list.add(object.getString(KEY_ROUTE));
					}
				}
			}

			return list;
		}
	}

	/**
	 * Uses the same basic/algorithms layout as IPSecProfile with fewer keys; authenticationType
	 * AUTH_TYPE_CERT makes both certificate checks return true.
	 */
	public static class SSLProfile implements JsonVpnProfile {
		public static final String TYPE = "ssl";
		public static final int AUTH_TYPE_CERT = 1;
		private static final String KEY_BASIC = "basic";
		private static final String KEY_ALGORITHMS = "algorithms";
		private static final String KEY_USERNAME = "username";
		private static final String KEY_PASSWORD = "password";
		private static final String KEY_AUTH_TYPE = "authentication_type";
		private static final String KEY_SPLIT_TUNNEL_TYPE = "splitTunnelType";
		private static final String KEY_FORWARD_ROUTES = "forwardRoutes";
		private static final String KEY_ROUTE = "route";
		private static final String KEY_SSL_ALGORITHM = "ssl_algorithm";

		public String username;
		public String password;
		public int authenticationType;

		public int splitTunnelType;
		public List<String> forwardRoutes;

		public Integer sslAlgorithm;

		@Override
		public JSONObject toJsonProfile() {
			JSONObject root = new JSONObject();
			try {
				JSONObject basic = new JSONObject();
				basic.put(KEY_USERNAME, username);
				basic.put(KEY_PASSWORD, password);
				basic.put(KEY_AUTH_TYPE, authenticationType);
				basic.put(KEY_SPLIT_TUNNEL_TYPE, splitTunnelType);
				// Uses the same {"route": value} wrapping as the IPSec section, and an empty array
				// when the list is null.
				basic.put(KEY_FORWARD_ROUTES, getRouteArray());

				JSONObject algorithms = new JSONObject();
				if (sslAlgorithm != null) {
					algorithms.put(KEY_SSL_ALGORITHM, sslAlgorithm);
				}

				root.put(KEY_BASIC, basic);

				// The algorithms object is written only when sslAlgorithm is set, so a null
				// sslAlgorithm round-trips as null.
				if (algorithms.keys().hasNext()) {
					root.put(KEY_ALGORITHMS, algorithms);
				}
			} catch (JSONException ex) {
				LogUtil.warning(TAG, ex);
			}
			return root;
		}

		@Override
		public void parseFromJson(JSONObject root) {
			if (root != null && root.length() > 0) {
				try {
					JSONObject basic = root.optJSONObject(KEY_BASIC);
					if (basic != null) {
						if (basic.has(KEY_USERNAME)) {
							username = basic.getString(KEY_USERNAME);
						}

						if (basic.has(KEY_PASSWORD)) {
							password = basic.getString(KEY_PASSWORD);
						}

						if (basic.has(KEY_AUTH_TYPE)) {
							authenticationType = basic.getInt(KEY_AUTH_TYPE);
						}

						if (basic.has(KEY_SPLIT_TUNNEL_TYPE)) {
							splitTunnelType = basic.getInt(KEY_SPLIT_TUNNEL_TYPE);
						}

						// Like the IPSec section, a present basic object always yields a fresh
						// list, which is empty when the key is missing.
						forwardRoutes = getRouteList(basic);
					}

					JSONObject algorithms = root.optJSONObject(KEY_ALGORITHMS);
					// sslAlgorithm changes only when algorithms is present and holds the key;
					// otherwise it keeps its current value.
					if (algorithms != null && algorithms.has(KEY_SSL_ALGORITHM)) {
						sslAlgorithm = algorithms.getInt(KEY_SSL_ALGORITHM);
					}
				} catch (JSONException e) {
					LogUtil.warning(TAG, e);
				}
			}
		}

		private JSONArray getRouteArray() throws JSONException {
			JSONArray array = new JSONArray();
			if (forwardRoutes != null) {
				for (String route : forwardRoutes) {
					JSONObject object = new JSONObject();
					object.put(KEY_ROUTE, route);
					array.put(object);
				}
			}

			return array;
		}

		private List<String> getRouteList(JSONObject basic) throws JSONException {
			List<String> list = new ArrayList<String>();
			if (basic.has(KEY_FORWARD_ROUTES)) {
				JSONArray array = basic.getJSONArray(KEY_FORWARD_ROUTES);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					if (object.has(KEY_ROUTE)) {
						list.add(object.getString(KEY_ROUTE));
					}
				}
			}

			return list;
		}
	}

	/**
	 * Keeps its section as raw JSON text without interpreting it: parsing stores the text, and
	 * serialising parses it again.
	 */
	public static class KnoxProfile implements JsonVpnProfile {
		public String profileContent;

		@Override
		public JSONObject toJsonProfile() {
			// Empty or unparsable text yields an empty object, so the section key is always
			// written; the parse failure is only logged at debug level.
			if (!TextUtils.isEmpty(profileContent)) {
				try {
					return new JSONObject(profileContent);
				} catch (JSONException e) {
					LogUtil.debug(TAG,e);
				}
			}

			return new JSONObject();
		}

		@Override
		public void parseFromJson(JSONObject json) {
			if (json != null) {
				profileContent = json.toString();
			}
		}
	}

	/**
	 * Stores its section as raw JSON text like KnoxProfile, and adds lookups that read certificate
	 * settings out of that text on each call.
	 */
	public static class VendorProfile implements JsonVpnProfile{
	    public static final String KEY_VENDOR_ROOT_FOR_CISCO = "AnyConnectVPNConnection";
	    public static final String KEY_CERT_ALIAS = "certAlias";
	    public static final String KEY_USECERT_FOR_CISCO = "usecert";
	    public static final String KEY_CERT_ALIAS_FOR_CISCO = "certcommonname";
	    public String profileContent;
	    
	    public VendorProfile(){
	    	
	    }
	    
	    public VendorProfile (String profileContent){
	    	this.profileContent = profileContent;
	    }
	    
	    @Override
		public JSONObject toJsonProfile() {
			if (!TextUtils.isEmpty(profileContent)) {
				try {
					return new JSONObject(profileContent);
				} catch (JSONException e) {
					LogUtil.debug(TAG,e);
				}
			}

			return new JSONObject();
		}

		@Override
		public void parseFromJson(JSONObject json) {
			if (json != null) {
				profileContent = json.toString();
			}
		}
		
		/**
		 * Scans the top-level keys for certAlias, which gives the same result as a direct lookup.
		 * Returns "" when the text is null, the key is absent, or the text doesn't parse.
		 */
		public String getJuniperCertAlias(){
			String alias = "";
			if(profileContent != null){
				try {
					JSONObject root =  new JSONObject(profileContent);
					Iterator<?> keys = root.keys();
				    while( keys.hasNext() ){
				        String key = String.valueOf(keys.next());
				        if(KEY_CERT_ALIAS.equals(key)){
				            alias = (String)root.get(key);
				            break;
				        }
				    }
				} catch (JSONException e) {
					LogUtil.error(TAG, e);
				}
			}
			
			return alias;
		}

		/**
		 * Reads the certcommonname string from the nested object under the vendor root key. A
		 * missing object or key throws JSONException, which is logged at error level, and the
		 * method returns "".
		 */
		public String getCiscoCertAlias(){
			String alias = "";
			if(profileContent != null){
				try {
					JSONObject root =  new JSONObject(profileContent);
					if(root != null){
						JSONObject data = root.getJSONObject(KEY_VENDOR_ROOT_FOR_CISCO);
						if(data != null){
							alias = (String)data.get(KEY_CERT_ALIAS_FOR_CISCO);
						}
					}
				} catch (JSONException e) {
					LogUtil.error(TAG, e);
				}
			}
			
			return alias;
		}
		
		/**
		 * Reads the usecert flag from the same nested object and returns false when the text is
		 * null or the object or key is missing. It is private, but the outer class reaches it for
		 * both certificate decisions.
		 */
		private boolean needCertForCisco(){
			boolean needCert = false;
			if(profileContent != null){
				try {
					JSONObject root =  new JSONObject(profileContent);
					if(root != null){
						JSONObject data = root.getJSONObject(KEY_VENDOR_ROOT_FOR_CISCO);
						if(data != null){
							needCert = (Boolean)data.get(KEY_USECERT_FOR_CISCO);
						}
					}
				} catch (JSONException e) {
					LogUtil.error(TAG, e);
				}
			}
			
			return needCert;
		}
	}

	/**
	 * Both operations work on one section's JSON object, and the parseFromJson implementations
	 * here keep existing values for absent keys rather than resetting them.
	 */
	interface JsonVpnProfile {
		public JSONObject toJsonProfile();
		public void parseFromJson(JSONObject json);
	}
	
	/**
	 * Joins with commas, e.g. [1, 2, 3] gives "1,2,3". Null or empty gives "", which
	 * fromStringToIntArray turns back into null.
	 */
	private String fromIntArrayToString(List<Integer> intArray) {
		if(intArray == null || intArray.isEmpty())
			return "";
		StringBuffer buffer = new StringBuffer();
		// The loop stops before the last element, which is appended without a comma, so there is
		// no trailing separator.
		for (int i = 0; i < intArray.size() - 1; i++) {
			buffer.append(String.valueOf(intArray.get(i)) + ",");
		}
		buffer.append(intArray.get(intArray.size() - 1));
		return buffer.toString();
	}

	/**
	 * Splits on commas and parses each piece, so "1,2,3" gives [1, 2, 3]. Spaces such as "1, 2"
	 * make parseInt throw NumberFormatException, and empty or null text gives null.
	 */
	private List<Integer> fromStringToIntArray(String str) {
		if(TextUtils.isEmpty(str))
			return null;
		String[] strArray = str.split(",");
		List<Integer> intArray = new ArrayList<Integer>();
		for (String s : strArray) {
			intArray.add(Integer.parseInt(s));
		}
		return intArray;
	}
	
	/**
	 * Arrays.equals counts two null arrays as equal, so profiles whose data comes back null on
	 * both sides pass this check.
	 */
	private boolean compareVpnCACert(GenericVpnProfile vpn){
		boolean isEqual = false;
		byte[] destCertData = getCACertData(vpn);
		byte[] srcCertData = getCACertData(this);
			
		isEqual = Arrays.equals(destCertData, srcCertData);
		LogUtil.debug(TAG,"compareVpnUserCert : " + isEqual);
		return isEqual;
	}
	
	private boolean compareVpnUserCert(GenericVpnProfile vpn){
		boolean isEqual = false;
		byte[] destCertData = getUserCertData(vpn);
		byte[] srcCertData = getUserCertData(this);
		isEqual = Arrays.equals(destCertData, srcCertData);
		LogUtil.debug(TAG,"compareVpnUserCert : " + isEqual);
		return isEqual;
	}
	
	/**
	 * Prefers the in-memory Base64 text and reads the file at userCertPath only when that text is
	 * null or empty; it uses only vpn's fields, so it serves both sides of the comparison.
	 */
	private byte[] getUserCertData(GenericVpnProfile vpn){
		byte[] userCertData = null;
		if (TextUtils.isEmpty(vpn.mUserCertData)) {
			userCertData = IOUtils.readBytes(vpn.userCertPath);
		} else {
			userCertData = Base64.decode(vpn.mUserCertData);
		}
		return userCertData;
	}
	
	/**
	 * Follows the same rule for the CA certificate: mRootCertData first, then the file at
	 * caCertPath.
	 */
	private byte[] getCACertData(GenericVpnProfile vpn){
		byte[] caCertData = null;
		if (TextUtils.isEmpty(vpn.mRootCertData)) {
			caCertData = IOUtils.readBytes(vpn.caCertPath);
		} else {
			caCertData = Base64.decode(vpn.mRootCertData);
		}
		return caCertData;
	}
	
	/**
	 * Uses the platform separator. With no separator the whole path is returned, so ca.pem stays
	 * ca.pem; a trailing separator yields ""; and a null path gives null.
	 */
	private String getFileNameFromPath(String path){
		String fileName = null;
		if(path != null){
			int pos = path.lastIndexOf(File.separator);
			if(pos > -1){
				fileName = path.substring(pos + 1);
			}else{
				fileName = path;
			}
		}
		
		return fileName;
	}
}
