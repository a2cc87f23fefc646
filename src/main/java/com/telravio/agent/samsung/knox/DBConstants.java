/*
 * Holds the string names of database tables and columns for policy, VPN, Wi-Fi, mail, Exchange,
 * container, app and user data, plus a few int codes and one stored value. Every field of an
 * interface is implicitly public static final, so the explicit modifiers on some lines change
 * nothing, and a class that implements the interface can use the names unqualified. The nested
 * interfaces group columns for app and device account rows, and those that extend BaseColumns also
 * inherit the Android _ID and _COUNT names. Several constants hold the same string, such as
 * "status", "name" and "package_name", because different tables reuse the same column name.
 */
package com.telravio.agent.samsung.knox;

import android.provider.BaseColumns;

/**
 * No methods are declared, so a class can implement this interface only to inherit the constants.
 */
public interface DBConstants {
	/**
	 * COL_ID through COL_CORRELATIONID are general column names that this file does not tie to any
	 * one table; the later groups prefix theirs with a table or feature tag.
	 */
	String COL_ID = "id";
	String COL_STATUS = "status";
	String COL_TYPE = "type";
	String COL_POLICY_VALUE = "policyvalue";
	String COL_POLICY_SUBVALUE = "policy_subvalue";
	String COLO_POLICY_SUBVALUE_STATUS = "policy_subvalue_status";
	String COL_DISPLAY_NAME = "displayName";
	String COL_TARGET = "target";
	String COL_VERSION = "version";
	String COL_NAME = "name";
	String COL_USERNAME = "username";
	String COL_PASSWORD = "password";
	String COL_DOMAIN = "domain";
	String COL_PAYLOADDISPLAYNAME="payloaddisplayname";
	public static final String COL_POLICY_RESULT = "policyresult";
	public static final String COL_IDENTIFIER = "identifier";
	/**
	 * Holds the same string as COL_PROTOCOLVERSION further down, so either constant selects the
	 * same column; changing one value without the other would make them name different columns.
	 */
	public static final String COL_PROTOCOL_VERSION = "protocolversion";
	public static final String COL_ACCOUNTID = "accountid";
	public static final String COL_CORRELATIONID = "correlationid";
	
	// GENERIC VPN table
	public static final String TABLE_GENERIC_VPN = "genericvpn";
		// columns
		public static final String COL_GVPN_PROFILE_NAME = "profile_name";
		public static final String COL_GVPN_PROFILE_JSON = "profile_json";
		public static final String COL_GVPN_VENDOR_PKG_NAME = "vendor_pkg_name";
		public static final String COL_GVPN_VPN_MODE_OF_OPERATION = "vpn_mode_of_operation";
		public static final String COL_GVPN_AUTO_RETRY = "auto_retry";
		/**
		 * The user cert and CA cert path values here are the same strings as the enterprise VPN
		 * cert path constants below; they belong to different tables, so the shared names do not
		 * collide.
		 */
		public static final String COL_GVPN_USER_CERT_PATH = "user_cert_path";
		public static final String COL_GVPN_CA_CERT_PATH = "ca_cert_path";
		public static final String COL_GVPN_SERVER_CERT_VALIDATION = "server_cert_validation";
		public static final String COL_GVPN_USER_CERT_PASSWORD = "user_cert_password";
		public static final String COL_GVPN_SERVER_CERT_VALIDATION_CONDITION = "server_cert_validation_condition";
		public static final String COL_GVPN_SERVER_CERT_VALIDATION_FREQUENCY = "server_cert_validation_frequency";
		/**
		 * Equal to COL_STATUS and COL_ENTERPRISE_VPN_STATUS ("status"); the GVPN alias lets
		 * genericvpn code refer to its status column through the table's own prefix.
		 */
		public static final String COL_GVPN_STATUS = "status";
	
	// ENTERPRISE VPN TABLE
	public static final String TABLE_ENTERPRISE_VPN = "enterprise_vpn";
	
		// columns
		public static final String COL_ENTERPRISE_VPN_STATUS = "status";
		public static final String COL_ENTERPRISE_VPN_NAME = "name";
		public static final String COL_ENTERPRISE_VPN_FORWARD_ROUTES = "forward_routes";
		public static final String COL_ENTERPRISE_VPN_DEAD_PEER_DETECT = "dead_peer_detect";
		public static final String COL_ENTERPRISE_VPN_MOBIKE_ENABLED = "mobike_enabled";
		public static final String COL_ENTERPRISE_VPN_PSK = "psk";
		public static final String COL_ENTERPRISE_VPN_USER_CERT_PATH = "user_cert_path";
		public static final String COL_ENTERPRISE_VPN_USER_CERT_PWD = "user_cert_pwd";
		public static final String COL_ENTERPRISE_VPN_CA_CERT_PATH = "ca_cert_path";
		public static final String COL_ENTERPRISE_VPN_CA_CERT_PWD = "ca_cert_pwd";
		public static final String COL_ENTERPRISE_VPN_IS_SMARTCARD_ENABLED = "is_smartcard_enabled";
		public static final String COL_ENTERPRISE_VPN_IS_USER_AUTH_ENABLED = "is_user_auth_enabled";
		public static final String COL_ENTERPRISE_VPN_TYPE = "type";
		public static final String COL_ENTERPRISE_VPN_TARGET = "target";
		
		
		/**
		 * COL_ENTERPRISE_VPN_ID, _TYPE and _TARGET reuse the generic "id", "type" and "target"
		 * strings of COL_ID, COL_TYPE and COL_TARGET.
		 */
		public static final String COL_ENTERPRISE_VPN_ID = "id";
		public static final String COL_ENTERPRISE_VPN_AUTH_METHOD = "auth_method";
		public static final String COL_ENTERPRISE_VPN_BACKUP_SERVER_ENABLED = "backup_server_enabled";
		public static final String COL_ENTERPRISE_VPN_BACKUP_VPN_SERVER = "backup_vpn_server";
		public static final String COL_ENTERPRISE_VPN_GROUP_NAME = "group_name";
		public static final String COL_ENTERPRISE_VPN_HOST = "host";
		public static final String COL_ENTERPRISE_VPN_IKE_VERSION = "ike_version";
		public static final String COL_ENTERPRISE_VPN_IPSEC_ID_TYPE = "ipsec_id_type";
		public static final String COL_ENTERPRISE_VPN_IS_DEFAULT_ROUTE_ENABLED = "is_default_troute_enabled";			
		public static final String COL_ENTERPRISE_VPN_P1DH_GROUP = "p1dh_group";
		public static final String COL_ENTERPRISE_VPN_P1MODE = "p1mode";
		public static final String COL_ENTERPRISE_VPN_PASSWORD = "password";
		public static final String COL_ENTERPRISE_VPN_PFS = "pfs";				
		public static final String COL_ENTERPRISE_VPN_SPLIT_TUNNEL_TYPE = "split_tunnel_type";
		public static final String COL_ENTERPRISE_VPN_SUITE_B_TYPE = "suite_b_type";		
		public static final String COL_ENTERPRISE_VPN_USER_NAME = "user_name";
		public static final String COL_ENTERPRISE_VPN_CERT_AUTH_MODE = "cert_auth_mode";
		public static final String COL_ENTERPRISE_VPN_CERT_COMMON_NAME = "cert_common_name";
		public static final String COL_ENTERPRISE_VPN_CERT_HASH = "cert_hash";
	
	/**
	 * Table names in this middle part use a _TABLE suffix, while the later ones use a TABLE_
	 * prefix; both kinds are plain table name strings.
	 */
	public static final String WIFI_TABLE = "wifi";
	public static final String COL_SSL = "ssl";
	public static final String COL_TLS = "tls";
	public static final String COL_ACCEPTALLCERTFICATES = "acceptallcertificates";
	public static final String COL_SMARTCARD_AUTH = "smartcardauthentication";
	public static final String COL_SIGNATURE = "signature";
	public static final String COL_USER_CERT = "usercert";
	public static final String COL_CA_CERT = "cacert";
	public static final String COL_OUTER_IDENTITY = "outeridentity";
	public static final String COL_EAP_PROTOCOL_TYPE = "protocoltype";
	public static final String COL_EAP_TYPE = "eaptype";
	public static final String COL_EAP_ERROR_IN_CONFIG = "erroroccuredinconfig";
	public static final String COL_TTLS_AUTHENTICATION = "ttlsinnerauthentication";
	
	public static final String VPN_TABLE = "vpn";
	public static final String COL_VPN_TYPE = "vpntype";
	public static final String COL_VPN_DOMAIN = "domains";
	public static final String COL_VPN_ENCRYPTION = "encryption";
	/**
	 * Unlike the other status columns, this one is "vpnstatus", so it cannot be swapped for
	 * COL_STATUS.
	 */
	public static final String COL_VPN_STATUS = "vpnstatus";
	
	public static final String PROFILE_TABLE = "profile";
	public static final String COL_PROFILE_TYPE = "profiletype";
	public static final String COL_SERVER = "server";
	public static final String COL_SECUIRTY_TYPE = "securitytype";
	public static final String COL_USERID = "userid";
	public static final String COL_SECRET = "secret";
	public static final String COL_PRESHARED_KEY = "presharedkey";
	public static final String COL_CLIENT_CERT_PATH = "clientcertpath";
	public static final String COL_CLIENT_CERT_PASSWORD = "clientcertpassword";
	public static final String COL_ROOT_CERT_PATH = "rootcertpath";
	public static final String COL_ROOT_CERT_NAME = "rootcertname";
	public static final String COL_OFFPEAKSYNCSCHEDULE = "offpeaksyncschedule";
	public static final String COL_PEAKENDMINUTE = "peakendminute";
	public static final String COL_PEAKDAYS = "peakdays";
	public static final String COL_PEAKSTARTMINUTE = "peakstartminute";
	public static final String COL_PEAKSYNCSCHEDULE = "peaksyncschedule";
	public static final String COL_ROAMINGSYNCSCHEDULE = "roamingsyncSchedule";
	public static final String COL_PERIODCALENDAR = "periodcalendar";
	public static final String COL_RETRIEVALSIZE = "retrievesize";
	public static final String COL_AGENTSERVICENAME = "agentservicename";
	public static final String COL_AGENTPACKNAME = "agentpackname";
	public static final String COL_POLICY_KEY = "policykey";
	public static final String COL_WIPE = "wipe";
	/**
	 * This is a table name, not a column, even though it sits among the profile columns.
	 */
	public static final String TOUCHDOWN_REGISTRATION_TABLE = "registration";
	
	public static final String EXCHANGE_ACCOUNT_TABLE = "exchangeaccount";
	public static final String COL_EMAIL = "email";
	public static final String COL_EXCHANGE_TYPE = "exchangetype";
	public static final String COL_PROTOCOLVERSION = "protocolversion";
	public static final String COL_PREVENTAPPSHEET = "preventappsheet";
	public static final String COL_PREVENTMOVE = "preventmove";
	public static final String COL_PASSWORD_CONFIGURED = "passwordconfigured";
	public static final String COL_SYNCCONTACTS = "synccontacts";
	public static final String COL_SYNCCALENDAR = "synccalendar";
	public static final String COL_SYNCTASKS = "synctasks";
	public static final String COL_SYNCNOTES = "syncnotes";
	public static final String COL_HIDDEN = "hidden";
	public static final String COL_REMOVALDISALLOWED = "removalDisallowed";
	public static final String COL_NOTIFY = "notify";
	public static final String COL_PASSEDSYNC = "passedsync";
	public static final String COL_SILENTVIBRATEONEMAILNOTIFICATION = "silentvibrateonemailnotification";
	public static final String COL_ALWAYSVIBRATEONEMAILNOTIFICATION = "alwaysvibrateonemailnotification";
	/**
	 * Each VCOL_POLICIES_STATUS_ name ends in _policy_changed and names one policy area, so a new
	 * area needs its own distinct string; these share the VCOL_ prefix with the user info names
	 * that the comment near the end marks virtual.
	 */
	public static final String VCOL_POLICIES_STATUS_EMAILPERMISSION_POLICY_CHANGED = "emailpermission_policy_changed";
	public static final String VCOL_POLICIES_STATUS_EMAILACCOUNT_POLICY_CHANGED = "emailaccount_policy_changed";
	public static final String VCOL_POLICIES_STATUS_AUDIT_LOG_POLICY_CHANGED = "auditlog_policy_changed";
	public static final String VCOL_POLICIES_STATUS_FIREWALL_POLICY_CHANGED = "firewall_policy_changed";
	public static final String VCOL_POLICIES_STATUS_PREMIUM_VPN_POLICY_CHANGED = "premium_vpn_policy_changed";
	public static final String VCOL_POLICIES_STATUS_BROWSER_POLICY_CHANGED = "browser_policy_changed";
	public static final String VCOL_POLICIES_STATUS_EXCHANGE_POLICY_CHANGED = "exchange_policy_changed";
	public static final String VCOL_POLICIES_STATUS_VPN_POLICY_CHANGED = "vpn_policy_changed";
	public static final String VCOL_POLICIES_STATUS_DEVICE_ACCOUNT_POLICY_CHANGED = "device_account_policy_changed";
	public static final String VCOL_POLICIES_STATUS_TIMA_KEYSTORE_POLICY_CHANGED = "timakeystore_policy_changed";
	public static final String VCOL_POLICIES_STATUS_SSO_POLICY_CHANGED = "sso_policy_changed";
	public static final String VCOL_POLICIES_STATUS_APPLICATION_POLICY_CHANGED = "application_policy_changed";
	public static final String VCOL_POLICIES_STATUS_GENERICVPN_POLICY_CHANGED = "genericvpn_policy_changed";
	public static final String VCOL_POLICIES_STATUS_KNOX_BILLING_CHANGED = "knox_billing_policy_changed";
	public static final String VCOL_POLICIES_STATUS_PERDEVICEAPPVPN_POLICY_CHANGED = "perdeviceappvpn_policy_changed";
	/**
	 * The perdeviceappvpn2 and perappvpn2 keys are separate strings from perdeviceappvpn and
	 * perappvpn, so a change flag set under one key is not seen under the other.
	 */
	public static final String VCOL_POLICIES_STATUS_PERDEVICEAPPVPN2_POLICY_CHANGED = "perdeviceappvpn2_policy_changed";
	public static final String VCOL_POLICIES_STATUS_PERAPPVPN_POLICY_CHANGED = "perappvpn_policy_changed";
	public static final String VCOL_POLICIES_STATUS_PERAPPVPN2_POLICY_CHANGED = "perappvpn2_policy_changed";
	public static final String VCOL_POLICIES_STATUS_ADVANCED_RESTRICTIONS_POLICY_CHANGED = "advancedrestrictions_policy_changed";
	public static final String VCOL_POLICIES_STATUS_GOOGLE_PLAY_POLICY_CHANGED = "googleplay_policy_changed";
	public static final String VCOL_POLICIES_STATUS_MULTI_FACTOR_AUTHENTICATION_POLICY_CHANGED = "multi_factor_authentication_policy_changed";
	public static final String VCOL_POLICIES_STATUS_PASSCODE_POLICY_CHANGED = "passcode_policy_changed";
	public static final String VCOL_POLICIES_STATUS_RESTRICTION_POLICY_CHANGED = "restriction_policy_changed";
	
	
	// tables
	public static final String TABLE_KNOX_EMAIL = "knox_email";
	public static final String TABLE_KNOX_EMAIL_PERMISSION = "knox_email_permission";
	public static final String TABLE_KNOX_ACCOUNT_POLICY = "knox_account_policy";
	public static final String TABLE_KNOX_FIREWALL = "knox_firewall";
	/**
	 * The two per-app VPN tables and the app whitelist table have values without the knox_ prefix
	 * that the email, account, firewall, command and application tables keep; the value, not the
	 * constant name, is the table name actually used.
	 */
	public static final String TABLE_KNOX_PERDEVICEAPPVPN = "per_device_app_vpn";
	public static final String TABLE_KNOX_PERAPPVPN = "per_app_vpn";
	public static final String TABLE_KNOX_COMMAND = "knox_command";
	public static final String TABLE_KNOX_APPLICATION = "knox_application";
	public static final String TABLE_KNOX_APP_WHITELIST = "app_whitelist";
	public static final String TABLE_CONTAINER_CONFIGURATION = "container_configuration";
	
	
	// columns
		// container configuration
		public static final String COL_CONTAINER_NAME = "container_name";
		public static final String COL_CONTAINER_TYPE = "container_type";
		public static final String COL_ACTIVE = "active";
		
		// email
		public static final String COL_KNOX_EMAIL_NAME = "name";
		public static final String COL_KNOX_EMAIL_EMAIL_ADDRESS= "email_address";
		public static final String COL_KNOX_EMAIL_SENDER = "sender";
		public static final String COL_KNOX_EMAIL_SIGNATURE = "signature";
		public static final String COL_KNOX_EMAIL_IS_DEFAULT = "is_default";
		public static final String COL_KNOX_EMAIL_INCOMING_PROTOCOL = "incoming_protocol";
		public static final String COL_KNOX_EMAIL_INCOMING_SERVER_ADDRESS = "incoming_server_address";
		public static final String COL_KNOX_EMAIL_INCOMING_SERVER_PORT = "incoming_server_port";
		public static final String COL_KNOX_EMAIL_INCOMING_SERVER_LOGIN = "incoming_server_login";
		public static final String COL_KNOX_EMAIL_INCOMING_SERVER_PASSWORD = "incoming_server_password";
		public static final String COL_KNOX_EMAIL_INCOMING_SERVER_USE_SSL = "incoming_server_use_ssl";
		public static final String COL_KNOX_EMAIL_INCOMING_SERVER_USE_TLS = "incoming_server_use_tls";
		/**
		 * Incoming and outgoing servers each have their own SSL, TLS and accept-all-certificates
		 * columns, so each direction is set on its own; these strings differ from the wifi
		 * COL_SSL, COL_TLS and COL_ACCEPTALLCERTFICATES values.
		 */
		public static final String COL_KNOX_EMAIL_INCOMING_SERVER_ACCEPT_ALL_CERTIFICATES = "incoming_server_accept_all_certificate";
		public static final String COL_KNOX_EMAIL_OUTGOING_SERVER_ADDRESS = "outgoing_server_address";
		public static final String COL_KNOX_EMAIL_OUTGOING_SERVER_PORT = "outgoing_server_port";
		public static final String COL_KNOX_EMAIL_OUTGOING_SERVER_LOGIN = "outgoing_server_login";
		public static final String COL_KNOX_EMAIL_OUTGOING_SERVER_PASSWORD = "outgoing_server_password";
		public static final String COL_KNOX_EMAIL_OUTGOING_SERVER_USE_SSL = "outgoing_server_use_ssl";
		public static final String COL_KNOX_EMAIL_OUTGOING_SERVER_USE_TLS = "outgoing_server_use_tls";
		public static final String COL_KNOX_EMAIL_OUTGOING_SERVER_ACCEPT_ALL_CERTIFICATES = "outgoing_server_accept_all_certificate";
		public static final String COL_KNOX_EMAIL_OUTGOING_PROTOCOL = "outgoing_protocol";
		public static final String COL_KNOX_EMAIL_IS_NOTIFY = "is_notify";
		public static final String COL_KNOX_EMAIL_ALWAYS_VIBRATE = "always_vibrate";
		public static final String COL_KNOX_EMAIL_SILENT_VIBRATE = "silent_vibrate";
		/**
		 * "account_id" is a different string from COL_ACCOUNTID ("accountid"), so the two
		 * constants cannot be swapped for each other.
		 */
		public static final String COL_KNOX_EMAIL_ACCOUNT_ID = "account_id";
		public static final String COL_KNOX_EMAIL_STATUS = "status";
		public static final String COL_KNOX_EMAIL_TARGET = "target";
		
		// email permission
		public static final String COL_KNOX_EMAIL_PERMISSION_TYPE = "permisson_type";
		public static final String COL_KNOX_EMAIL_PERMISSION_VALUE = "permission_value";
		
		/**
		 * Unlike the names around it, this is a data value rather than a table or column name; its
		 * constant name ties it to a partition key, and MobileAppColumns below declares a
		 * partition key column.
		 */
		public static final String VAL_OF_PARTITION_KEY_FOR_GLOBAL_MOBILE_APPS = "global";
		
		// mobile app columns
		public interface AppColumns extends BaseColumns {
			/**
			 * NAME, ICON, DESCRIPTION and ROW_KEY are inherited by WebAppColumns and
			 * MobileAppColumns, so they are the columns that both kinds of app row have in common.
			 */
			String NAME = "name";
			String ICON = "icon";
			String DESCRIPTION = "description";
			String ROW_KEY = "rowkey";
		}
		
		/**
		 * IS_PASSWORD_SET is the only password-related name in this interface; it declares no
		 * column for the password itself.
		 */
		public interface WebAppColumns extends AppColumns {
			String USERNAME = "username";
			String IS_PASSWORD_SET = "is_password_set";
			String URL = "url";
			String WEB_APP_TYPE = "web_app_type";
		}
		
		/**
		 * TYPE and STATUS reuse the "type" and "status" strings found in many tables above; here
		 * they are reached as MobileAppColumns.TYPE and MobileAppColumns.STATUS.
		 */
		public interface MobileAppColumns extends AppColumns {
			String VERSION_NAME = "version_name";
			String VERSION_CODE = "version_code";
			String PACKAGE_NAME = "package_name";
			String PARTITON_KEY = "patition_key";
			String TYPE = "type";
			String STATUS = "status";
			String RECOMMENDED = "recommended";
		}
		
		/**
		 * Mixes column name strings with int codes; because it extends BaseColumns, its _ID sits
		 * alongside LIST, TYPE and STATUS as the row's identifier column.
		 */
		public interface DeviceAccountPolicyColumns extends BaseColumns{
			public static final String LIST = "list";
			public static final String TYPE = "type";
			/**
			 * TYPE column codes: 1 means TYPE_BLACK_LIST and 2 means TYPE_WHITE_LIST. For example,
			 * a row with TYPE 2 and STATUS 2 is a white list entry whose status is success.
			 */
			public static final int TYPE_BLACK_LIST = 1;
			public static final int TYPE_WHITE_LIST = 2;
			public static final String STATUS = "status";
			/**
			 * STATUS codes 1 to 4 (new, success, fail, delete) are distinct from each other but
			 * overlap the TYPE codes, so each code must be compared against the constant for its
			 * own column.
			 */
			public static final int STATUS_NEW = 1;
			public static final int STATUS_SUCCESS = 2;
			public static final int STATUS_FAIL = 3;
			public static final int STATUS_DELETE = 4;
		}
		
		/**
		 * Tables.WEBAPP and Tables.MOBILEAPP hold table names; unlike the top-level constants,
		 * they need the Tables qualifier even inside a class that implements DBConstants.
		 */
		public interface Tables {
			public static final String WEBAPP = "webapp";
			public static final String MOBILEAPP = "mobileapp";
		}
		
	// FIREWALL
			public static final String COL_KNOX_FIREWALL_POLICY_TYPE = "policy_type";
			public static final String COL_KNOX_FIREWALL_POLICY_VALUE =  "policy_value";

	// COMMAND
		public static final String COL_KNOX_COMMAND_TIME_CREATED = "time_created";
		/**
		 * This is the plain "type" string, equal to COL_TYPE, MobileAppColumns.TYPE and
		 * DeviceAccountPolicyColumns.TYPE.
		 */
		public static final String COL_KNOX_COMMAND_TYPE = "type";
		public static final String COL_KNOX_COMMAND_PARAMETER = "command_parameter";
		
		/**
		 * The per-device and per-app VPN tables use identical package_name and vpn_name strings;
		 * only the per-device table has a policy_status constant.
		 */
		public static final String COL_KNOX_PERDEVICEAPPVPN_PACKAGE_NAME = "package_name";
		public static final String COL_KNOX_PERDEVICEAPPVPN_VPN_NAME = "vpn_name";
		public static final String COL_KNOX_PERDEVICEAPPVPN_VPN_POLICY_STATUS = "policy_status";
		
		public static final String COL_KNOX_PERAPPVPN_PACKAGE_NAME = "package_name";
		public static final String COL_KNOX_PERAPPVPN_VPN_NAME = "vpn_name";
	
	// APPLICATION MANAGEMENT
		public static final String COL_KNOX_APPLICATION_POLICY_TYPE = "policy_type";
		/**
		 * Application policy columns reuse the firewall strings "policy_type" and "policy_value",
		 * and "policy_status" matches COL_KNOX_PERDEVICEAPPVPN_VPN_POLICY_STATUS.
		 */
		public static final String COL_KNOX_APPLICATION_POLICY_VALUE = "policy_value";
		public static final String COL_KNOX_APPLICATION_POLICY_STATUS = "policy_status";
		
	// APP WHITE LIST
		public static final String COL_KNOX_APP_WHITELIST_PACKAGE_NAME = "package_name";
		public static final String COL_KNOX_APP_WHITELIST_APP_NAME = "app_name";
		/**
		 * The whitelist status column is "status" as well; whitelist rows also keep a source
		 * column beside the package and app names.
		 */
		public static final String COL_KNOX_APP_WHITELIST_STATUS = "status";
		public static final String COL_KNOX_APP_WHITELIST_SOURCE = "source";
		
	// USER INFO COLUMNS - virtual
		public static final String VCOL_USERINFO_USERNAME = "username";
		/**
		 * VCOL_USERINFO_USERNAME holds the same "username" string as COL_USERNAME and
		 * WebAppColumns.USERNAME; the other user info names appear nowhere else in this file.
		 */
		public static final String VCOL_USERINFO_COMPANY = "company";
		public static final String VCOL_USERINFO_CUSTOMER_ICON= "customer_icon";
		public static final String VCOL_USERINFO_CUSTOMER_ID = "customer_id";
		public static final String VCOL_USERINFO_USER_PASSWORD = "user_password";
}
