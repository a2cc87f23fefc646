/*
 * Broadcasts status updates for Knox policies and commands as intents that carry a key name, an
 * integer status and, when non-empty, a map of per-item boolean results. Every notify overload
 * ends in the three-argument int version, which builds the intent and sends it through the
 * application object returned by SamsungAgent.getApp(). The boolean overloads turn a single result
 * into applied or failed. The count overload chooses between applied, failed and partially
 * applied. The remaining string constants name commands, profiles and profile settings, and their
 * values can be passed as the key; three further constants belong to a separate install-finished
 * broadcast.
 */
package com.telravio.agent.samsung.knox;

import android.content.Intent;

import com.telravio.agent.samsung.SamsungAgent;

import java.util.HashMap;

/**
 * Helper class to broadcast policy and command notifications
 * <ul>
 * <li>Action: "com.telravio.directcontrol.ACTION_MDM_NOTIFICATION_UPDATE"
 * <li>Extras: {@link KnoxNotificationUtils#EXTRA_ID}, {@link KnoxNotificationUtils#EXTRA_STATUS}
 * and {@link KnoxNotificationUtils#EXTRA_DETAILS} (optional)
 * </ul>
 *
 */
public final class KnoxNotificationUtils {
    /**
     * Receivers must register for this exact string to get any update sent by notify, since every
     * overload sends its intent with this action.
     */
    public static final String ACTION_MDM_NOTIFICATION_UPDATE = "com.telravio.directcontrol.ACTION_MDM_NOTIFICATION_UPDATE";
    
    /**
     * Present the policy ID
     */
    private static final String EXTRA_ID = "extra_id";
    
    /**
     * Present the policy status
     */
    private static final String EXTRA_STATUS = "extra_status";
    
    /**
     * Present the policy details
     */
    private static final String EXTRA_DETAILS = "extra_details";
    
    /**
     * Private so the class cannot be instantiated; all members are static and are used through the
     * class name.
     */
    private KnoxNotificationUtils() {
    }

    /**
     * Status for pending policy
     */
    public static final int STATUS_PENDING = 0;
    
    /**
     * Status for successful policy execution
     */
    public static final int STATUS_APPLIED = 1;
    
    /**
     * Status for partially successful policy execution
     */
    public static final int STATUS_PARTIALLY_APPLIED = 2;
    
    /**
     * Status for unsuccessful policy execution
     */
    public static final int STATUS_FAILED_TO_APPLIED = 3;  
    
    /**
     * Notification by policy or command key name
     * @param key Policy or command key name
     * @param value Notification status
     * @param details Detail information
     */
    public static void notify(String key, int value, HashMap<String, Boolean> details) {
        // A new intent is built on each call, so extras from one notification never carry over
        // into the next.
        final Intent broadcastIntent = new Intent(ACTION_MDM_NOTIFICATION_UPDATE);
        // The key is put in as given, so a null key is sent as a null extra rather than being left
        // out.
        broadcastIntent.putExtra(EXTRA_ID, key);
        broadcastIntent.putExtra(EXTRA_STATUS, value);
        // A null or empty map leaves the details extra out entirely, so receivers must treat a
        // missing extra as having no details. A non-empty HashMap is stored through the
        // Serializable form of putExtra.
        if (details != null && details.size() > 0) {
            broadcastIntent.putExtra(EXTRA_DETAILS, details);
        }
        // Relies on SamsungAgent.getApp() returning a usable context when notify runs.
        // sendBroadcast returns without waiting for any receiver to handle the intent.
        SamsungAgent.getApp().sendBroadcast(broadcastIntent);
    }
    
    /**
     * Sends a status with no details extra by passing null to the full version.
     */
    public static void notify(String key, int value) {
        notify(key, value, null);
    }

    /**
     * Maps true to STATUS_APPLIED (1) and false to STATUS_FAILED_TO_APPLIED (3), so this overload
     * can never report pending or partial.
     */
    public static void notify(String key, boolean result) {
        notify(key, result ? STATUS_APPLIED : STATUS_FAILED_TO_APPLIED);
    }
    
    /**
     * Same mapping as the two-argument boolean overload, but keeps the details map.
     */
    public static void notify(String key, boolean result, HashMap<String, Boolean> details) {
        notify(key, result ? STATUS_APPLIED : STATUS_FAILED_TO_APPLIED, details);
    }   
    
    /**
     * Chooses the status from the counts. With 5 keys, 5 successes give applied, 0 give failed and
     * 3 give partially applied. The equality test comes first, so 0 keys with 0 successes give
     * applied, not failed. successCount is not compared against the total in any other way, so 6
     * successes out of 5 fall to partially applied.
     */
    public static void notify(String key, int totalKeyCount, int successCount, HashMap<String, Boolean> details) {
        if (successCount == totalKeyCount) {
            notify(key, true, details);
        } else if (successCount == 0) {
            notify(key, false, details);
        } else {
            notify(key, STATUS_PARTIALLY_APPLIED, details);
        }
    }    

    /*
     Constants for commands
     */
    public static final String COMMAND_LOCK_CONTAINER = "lock_container";
    /**
     * Command keys are plain strings of the same kind as the profile keys below; what reaches the
     * broadcast is the string value, not the field name.
     */
    public static final String COMMAND_UNLOCK_CONTAINER = "unlock_container";
    public static final String COMMAND_KNOX_RESET_CONTAINER_PASSWORD = "reset_container_password";
    public static final String COMMAND_KNOX_INSTALL_APP = "knox_install_app";
    public static final String COMMAND_KNOX_UNINSTALL_APP = "knox_uninstall_app";
    public static final String COMMAND_KNOX_REAUTHENTICATE_SSO = "knox_reauthenticate_sso";
    public static final String COMMAND_KNOX_START_APP = "knox_start_app";
    public static final String COMMAND_KNOX_STOP_APP = "knox_stop_app";
    public static final String COMMAND_KNOX_WRITE_DATA = "knox_write_data";
    
    /*
     Constants for Profiles
     */
    
    /**
     * Exchange configuration profile
     */
    public static final String PROFILE_KNOX_EXCHANGE = "knox_exchange";  
    
    /**
     * Password policy profile
     */
    public static final String PROFILE_KNOX_PASSCODE = "knox_passcode";    
    /**
     * Each passcode setting key starts with the passcode profile key followed by a suffix that
     * names the setting.
     */
    public static final String PROFILE_KNOX_PASSCODE_PWD_EXPIRED = "knox_passcode_pwd_expired";
    public static final String PROFILE_KNOX_PASSCODE_MAX_ATTEMPT = "knox_passcode_max_attempt";
    public static final String PROFILE_KNOX_PASSCODE_LOCK_DELAY = "knox_passcode_lock_delay";
    public static final String PROFILE_KNOX_PASSCODE_MIN_COMPLEX_CHAR = "knox_passcode_min_complex_char";
    public static final String PROFILE_KNOX_PASSCODE_MAX_CHAR_OCCUR = "knox_passcode_max_char_occur";
    public static final String PROFILE_KNOX_PASSCODE_MAX_CHAR_SEQ_LEN = "knox_passcode_max_char_seq_len";
    public static final String PROFILE_KNOX_PASSCODE_MAX_NUM_SEQ_LEN = "knox_passcode_max_num_seq_len";
    public static final String PROFILE_KNOX_PASSCODE_MIN_CHAR_CHANGE_LEN = "knox_passcode_min_char_change_len";
    public static final String PROFILE_KNOX_PASSCODE_PWD_HISTORY = "knox_passcode_pwd_history";
    public static final String PROFILE_KNOX_PASSCODE_MIN_LENGTH = "knox_passcode_min_length";
    public static final String PROFILE_KNOX_PASSCODE_FORBIDDEN_STRING = "knox_passcode_forbidden_string";
    public static final String PROFILE_KNOX_PASSCODE_PWD_QUALITY = "knox_passcode_pwd_quality";
    public static final String PROFILE_KNOX_PASSCODE_VISIBILITY = "knox_passcode_visibility";
    
    /**
     * Restriction policies profile
     */
    public static final String PROFILE_KNOX_RESTRICTION = "knox_restriction";     
    /**
     * Each restriction setting key starts with the restriction profile key, knox_restriction.
     */
    public static final String PROFILE_KNOX_RESTRICTION_ALLOW_SHARELIST = "knox_restriction_allow_sharelist";
    public static final String PROFILE_KNOX_RESTRICTION_ALLOW_CAMERA = "knox_restriction_allow_camera";
    public static final String PROFILE_KNOX_RESTRICTION_USE_SECUREKEYPAD = "knox_restriction_use_securekeypad";
    public static final String PROFILE_KNOX_RESTRICTION_SET_SCREEN_CAPTURE = "knox_restriction_set_screen_capture";
    public static final String PROFILE_KNOX_RESTRICTION_SET_ALLOW_MOVE_FILES_TO_CONTAINER = "knox_restriction_set_allow_move_files_to_container";
    public static final String PROFILE_KNOX_RESTRICTION_SET_ALLOW_MOVE_FILES_TO_OWNER = "knox_restriction_set_allow_move_files_to_owner";
    /**
     * Receivers match on the string value, which reads set_allow_change_data_sync and
     * set_disallow_change_data_sync, not on the field names.
     */
    public static final String PROFILE_KNOX_RESTRICTION_ALLOW_CHNAGE_DATA_SYNC = "knox_restriction_set_allow_change_data_sync";
    public static final String PROFILE_KNOX_RESTRICTION_DISALLOW_CHNAGE_DATA_SYNC = "knox_restriction_set_disallow_change_data_sync";
    
    /**
     * Browser policies profile
     */
    public static final String PROFILE_KNOX_BROWSER = "knox_browser";     
    public static final String PROFILE_KNOX_BROWSER_AUTOFILL = "knox_browser_autofill";
    public static final String PROFILE_KNOX_BROWSER_COOKIE = "knox_browser_cookie";
    public static final String PROFILE_KNOX_BROWSER_FORCE_WARNING = "knox_browser_force_warning";
    public static final String PROFILE_KNOX_BROWSER_JAVSCRIPT = "knox_browser_javascript";
    public static final String PROFILE_KNOX_BROWSER_POPUP = "knox_browser_popup";
    public static final String PROFILE_KNOX_BROWSER_SMARTCARD = "knox_browser_smardcard";
    
    /**
     * Firewall profile
     */
    public static final String PROFILE_KNOX_FIREWALL = "knox_firewall";  
    /**
     * Each firewall rule key starts with the firewall profile key.
     */
    public static final String PROFILE_KNOX_FIREWALL_ALLOW_RULES = "knox_firewall_allow_rules";
    public static final String PROFILE_KNOX_FIREWALL_DENY_RULES = "knox_firewall_deny_rules";
    public static final String PROFILE_KNOX_FIREWALL_REROUTE_RULES = "knox_firewall_reroute_rules";
    public static final String PROFILE_KNOX_FIREWALL_REDIRECT_EX_RULES = "knox_firewall_redirect_ex_rules";
    public static final String PROFILE_KNOX_FIREWALL_URL_FILTERING = "knox_firewall_url_filtering";
    public static final String PROFILE_KNOX_FIREWALL_URL_FILTERING_REPORT = "knox_firewall_url_filtering_report";
    
    /**
     * Knox application profile
     */
    public static final String PROFILE_KNOX_APPLICATION = "knox_application";  
    public static final String PROFILE_KNOX_APPLICATION_ALLOW_MOVE_APP_TO_CONTAINER = "knox_application_allow_move_app_to_container";
    public static final String PROFILE_KNOX_APPLICATION_DATA_CLEARABLE_WHITELIST = "knox_application_data_clearable_whitelist";
    public static final String PROFILE_KNOX_APPLICATION_DATA_CLEARABLE_BLACKLIST = "knox_application_data_clearable_blacklist";
    public static final String PROFILE_KNOX_APPLICATION_CACHE_CLEARABLE_WHITELIST = "knox_application_cache_clearable_whitelist";
    public static final String PROFILE_KNOX_APPLICATION_CACHE_CLEARABLE_BLACKLIST = "knox_application_cache_clearable_blacklist";   
    public static final String PROFILE_KNOX_APPLICATION_ADD_HOME_SHORTCUT = "knox_application_add_home_shortcut";
    /**
     * This key and PROFILE_KNOX_APPLICATION_APP_INSTALL_WHITELIST have different string values, so
     * they are separate keys and cannot stand in for each other.
     */
    public static final String PROFILE_KNOX_APPLICATION_INSTALL_APP_WHITELIST = "knox_application_install_app_whitelist";
    public static final String PROFILE_KNOX_APPLICATION_DISABLED = "knox_application_disabled";
    public static final String PROFILE_KNOX_APPLICATION_APP_INSTALL_WHITELIST = "knox_application_app_install_whitelist";
    public static final String PROFILE_KNOX_APPLICATION_APP_INSTALL_BLACKLIST = "knox_application_app_install_blacklist";
    
    /**
     * Knox email profile
     */
    public static final String PROFILE_KNOX_EMAIL_ACCOUNT = "knox_email_account";  
    public static final String PROFILE_KNOX_EMAIL_ACCOUNT_NAME = "knox_email_account_name";
    /**
     * The email permission keys start with knox_email_permission, not with the email account
     * profile key.
     */
    public static final String PROFILE_KNOX_EMAIL_PERMISSION = "knox_email_permission";
    public static final String PROFILE_KNOX_EMAIL_PERMISSION_ALLOW_FORWARDING = "knox_email_permission_allow_forwarding";
    public static final String PROFILE_KNOX_EMAIL_PERMISSION_ALLOW_HTML = "knox_email_permission_allow_html";
    public static final String PROFILE_KNOX_EMAIL_PERMISSION_ADDITION = "knox_email_permission_addition";
    
    /**
     * KNOX VPN profile
     */
    public static final String PROFILE_KNOX_VPN = "knox_vpn";    
    public static final String PROFILE_KNOX_VPN_NAME = "knox_vpn_name";    
    /**
     * This device VPN key does not start with the knox_vpn profile prefix, unlike the other VPN
     * keys.
     */
    public static final String PROFILE_KNOX_DEVICE_VPN_NAME = "knox_device_vpn_name"; 
    public static final String PROFILE_KNOX_VPN_ACCOUNT = "knox_vpn_account";
    public static final String PROFILE_KNOX_VPN_ACCOUNT_NAME = "knox_vpn_account_name";
    
    /**
     * KNOX Audit Log profile
     */
    public static final String PROFILE_KNOX_AUDITLOG = "knox_auditlog";
    public static final String PROFILE_KNOX_AUDITLOG_ENABLE = "knox_auditlog_enable";
    
    /**
     * Google play profile
     */
    public static final String PROFILE_KNOX_GOOGLEPLAY = "knox_googleplay";   
    public static final String PROFILE_KNOX_GOOGLEPLAY_ENALBE = "knox_googleplay_enable";
    
    /**
     * TIMA Keystore profile
     */
    public static final String PROFILE_KNOX_TIMA_KEYSTORE = "knox_timakeystore";   
    public static final String PROFILE_KNOX_TIMA_KEYSTORE_ENABLE = "knox_timakeystore_enable";
    
    /**
     * Billing profile
     */
    public static final String PROFILE_KNOX_BILLING = "knox_billing"; 
    public static final String PROFILE_KNOX_BILLING_SETTING = "knox_billing_setting";
    
    /**
     * Multi factor authentication
     */
    public static final String PROFILE_KNOX_MULTI_FACTOR_AUTHENTICATION = "knox_multi_factor_authentication"; 
    public static final String PROFILE_KNOX_MULTI_FACTOR_AUTHENTICATION_ENALBE = "knox_multi_factor_authentication_enable";

    /**
     * Advanced Restrictions
     */
    public static final String PROFILE_KNOX_ADVANCED_RESTRICTIONS = "knox_advancedrestrictions"; 
    public static final String PROFILE_KNOX_ADVANCED_RESTRICTIONS_CC_MODE = "knox_advancedrestrictions_cc_mode";
    public static final String PROFILE_KNOX_ADVANCED_RESTRICTIONS_ODE_TRUSTED_BOOT_VERIFICATION = "knox_advancedrestrictions_ode_trusted_boot_verification";
    
    /**
     * SSO configuration
     */
    public static final String PROFILE_KNOX_SSO = "knox_sso";   
    /**
     * Each SSO setting key starts with the SSO profile key, knox_sso.
     */
    public static final String PROFILE_KNOX_SSO_CUSTOMER_ID = "knox_sso_customer_id";
    public static final String PROFILE_KNOX_SSO_CUSTOMER_INFO = "knox_sso_customer_info";
    public static final String PROFILE_KNOX_SSO_WHITELIST = "knox_sso_whitelist";
 
    /* MDM Notification Constants to local notification broadcast */
    public static final String INSTALL_KNOX_APP_FINISHED = "com.telravio.mdm.knox.install";
    /**
     * Extra name under which the install-finished broadcast carries the package name.
     */
    public static final String INSTALL_KNOX_APP_PACKAGE = "packageName";
    /**
     * Extra name under which the install-finished broadcast carries the install result.
     */
    public static final String INSTALL_KNOX_APP_RESULT = "result";
    
    
}
