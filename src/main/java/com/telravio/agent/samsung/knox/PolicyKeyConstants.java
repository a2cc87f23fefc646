/*
 * Holds integer identifiers for Knox policy profiles, content types and individual Knox settings.
 * The class is never instantiated. The values fall into groups: small profile numbers, content
 * types written in hex, and four-digit setting IDs. Within the setting IDs, the leading digits
 * group values by area: 50xx for password, 51xx for browser, 52xx for restriction, 55xx for audit
 * log, 57xx for Google Play, 58xx for TIMA keystore, 59xx for advanced restrictions, 60xx for
 * multi-factor authentication, 70xx for sync data and 80xx for billing. Code that compares stored
 * IDs relies on these exact values, so changing one changes what it matches.
 */
package com.telravio.agent.samsung.knox;

/**
 * Policy keys related defined
 */

public final class PolicyKeyConstants {

    private PolicyKeyConstants() {
        // Throwing here stops instantiation even by reflection, and not only by other code in the
        // package.
        throw new AssertionError();
    }

    /**
     * Identify profile name of the policy
     */
    public static final int PASSWORD_POLICY_PROFILE = 1; //password policy

    public static final int DEVICE_RESTRICTION_POLICY_PROFILE = 2; //device restriction policy

    public static final int ALL_POLICY_PROFILE = 3;

    public static final int KNOX_PASSWORD_POLICY_PROFILE = 4;

    /**
     * Content-type values are written in hex and are a separate kind of value from the decimal
     * profile numbers next to them.
     */
    public static final int CONTENT_TYPE_KNOX_EXCHANGE = 0x66;

    /**
     * Knox profile numbers run from 26 to 30 across this class; none of them overlaps with 1 to 4
     * above.
     */
    public static final int KNOX_TIMA_KEYSTORE_PROFILE = 26;

    public static final int KNOX_ENALBE_TIMA_KEYSTORE = 5801;

    public static final int KNOX_ENABLE_GOOGLE_PLAY = 5701;

    public static final int KNOX_ADVANED_RESTRICTION_PROFILE = 27;

    public static final int CONTENT_TYPE_KNOX_ADVANCED_RESTRICTIONS = 0x79;

    public static final int KNOX_ADVANCEDRESTRICTION_CC_MODE = 5902;

    public static final int KNOX_ADVANCEDRESTRICTION_ODE_TRUSTED_BOOT_VERIFICATION = 5901;

    /**
     * Password setting IDs run from 5001 to 5015 without gaps, and each one is unique.
     */
    public static final int KNOX_PASSWORDPOLICYSET_VISIBLE = 5001;

    public static final int KNOX_PASSWORDPOLICYSET_MAX_CHAR_OCCUR = 5002;

    public static final int KNOX_PASSWORDPOLICYSET_MAX_CHAR_SEQUENCE = 5003;

    public static final int KNOX_PASSWORDPOLICYSET_MAX_FAILED_ATTEMPTS = 5004;

    public static final int KNOX_PASSWORDPOLICYSET_MAX_NUM_SEQUENCE = 5005;

    public static final int KNOX_PASSWORDPOLICYSET_MAX_PIN_AGE_IN_DAYS = 5006;

    public static final int KNOX_PASSWORDPOLICYSET_MIN_COMPLEX_CHARS = 5007;

    public static final int KNOX_PASSWORDPOLICYSET_MIN_CHANGE_LENGTH = 5008;

    public static final int KNOX_PASSWORDPOLICYSET_PIN_HISTORY = 5009;

    public static final int KNOX_PASSWORDPOLICYSET_MAX_INACTIVITY = 5010;

    public static final int KNOX_PASSWORDPOLICYSET_FORBIDDEN = 5011;

    public static final int KNOX_PASSWORDPOLICYSET_PIN_QUALITY = 5012;

    public static final int KNOX_PASSWORDPOLICYSET_MIN_LENGTH = 5013;

    public static final int KNOX_PASSWORDPOLICYSET_MIN_LOWERCASE = 5014;

    public static final int KNOX_PASSWORDPOLICYSET_MIN_UPPERCASE = 5015;

    /**
     * Restriction setting IDs run from 5201 to 5208.
     */
    public static final int KNOX_RESTRICTIONPOLICYSET_ALLOW_SHARELIST = 5201;

    public static final int KNOX_RESTRICTIONPOLICYSET_ALLOW_CAMERA = 5202;

    public static final int KNOX_RESTRICTIONPOLICYSET_USE_SECUREKEYPAD = 5203;

    public static final int KNOX_RESTRICTIONPOLICYSET_SET_SCREEN_CAPTURE = 5204;

    public static final int KNOX_RESTRICTIONPOLICYSET_ALLOW_MOVE_FILES_TO_CONTAINER = 5205;

    public static final int KNOX_RESTRICTIONPOLICYSET_ALLOW_MOVE_FILES_TO_OWNER = 5206;

    /**
     * The allow and disallow data sync settings have IDs here (5207, 5208) and also in the sync
     * data profile (7001, 7002), so the two pairs are separate values.
     */
    public static final int KNOX_RESTRICTIONPOLICYSET_ALLOW_DATA_SYNC = 5207;

    public static final int KNOX_RESTRICTIONPOLICYSET_DISALLOW_DATA_SYNC = 5208;

    public static final int CONTENT_TYPE_KNOX_APPLICATION = 0x6d;

    public static final int CONTENT_TYPE_KNOX_EMAIL = 0x69;

    /**
     * Browser setting IDs run from 5101 to 5106.
     */
    public static final int KNOX_BROWSERPOLICYSET_JAVASCRIPT = 5101;

    public static final int KNOX_BROWSERPOLICYSET_AUTOFILL = 5102;

    public static final int KNOX_BROWSERPOLICYSET_FORCE_FRAUD_WARNING = 5103;

    public static final int KNOX_BROWSERPOLICYSET_POPUPS = 5104;

    public static final int KNOX_BROWSERPOLICYSET_COOKIES = 5105;

    public static final int KNOX_BROWSERPOLICYSET_SMARTCARD = 5106;

	public static final int KNOX_ENABLE_AUDIT_LOG = 5501;

    public static final int PREMIUM_VPN_MODE_OF_OPERATION = 0x339;
    
    /**
     * The multi-factor authentication profile has profile number 28, a hex content type and a
     * setting ID of 6001.
     */
    public static final int KNOX_MULTI_FACTOR_AUTHENTICATION_PROFILE = 28;
    
    public static final int CONTENT_TYPE_KNOX_MULTI_FACTOR_AUTHENTICATION = 0x7A;
    
    public static final int KNOX_MULTI_FACTOR_AUTHENTICATION = 6001;
    
    public static final int KNOX_SYNC_DATA_PROFILE = 29;
    
    /**
     * The billing profile has profile number 30, a hex content type and a setting ID of 8001.
     */
    public static final int KNOX_BILLING_PROFILE = 30;
    
    public static final int CONTENT_TYPE_KNOX_BILLING = 0x7C;
    
    public static final int KNOX_BILLING_SETTING = 8001;
    
    public static final int KNOX_SYNC_DATA_ALLOW_DATA_SYNC = 7001;
    
    public static final int KNOX_SYNC_DATA_DISALLOW_DATA_SYNC = 7002;
}
