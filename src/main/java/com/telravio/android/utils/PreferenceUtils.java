/*
 * Reads and writes the agent's registration, OTP, SAML token, server URL and feature-flag values
 * in a SharedPreferences object that the caller supplies. Each writer opens its own Editor and
 * calls commit(), so values saved together, such as customer id, user and company name, land in
 * one synchronous write. Readers return a fixed default when a key is absent: an empty string for
 * text, 0 or 5 for OTP numbers, false for flags and null for the install type. SAML tokens are
 * kept one per tenant under keys built from a shared prefix, which lets clearSAMLTokens find them
 * all.
 */
package com.telravio.android.utils;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.telravio.agent.samsung.utils.LogUtil;

import java.util.Map;
import java.util.Set;

/**
 * The preferences util
 * 
 */
public final class PreferenceUtils {
    private final static String TAG = "PreferenceUtils";
    
    private final static String PREFS_CUSTOMER_ID = "telravio_customer_id";
    private final static String PREFS_USER = "telravio_user";
    /**
     * This is a prefix, not a full key: the tenant id is appended with no separator. For example,
     * tenant "t1" is stored under "telravio_saml_tokent1". Any other key starting with this text
     * would also be removed by clearSAMLTokens.
     */
    private final static String PREFS_SAML_TOKEN_PREFIX = "telravio_saml_token";
    private final static String PREFS_OTP_KEY = "OTP_KEY";
    private final static String PREFS_OTP_KEY_VERSION = "OTP_KEY_VERSION";
    private final static String PREFS_OTP_KEY_MINCODE_LENGTH = "OTP_KEY_MINCODE_LENGTH";
    private final static String PREFS_OTP_KEY_EXPIRY_INTERVAL = "OTP_KEY_EXPIRY_INTERVAL";
    /**
     * Only read in this class, through getLoginUrl, which gives "" when the key is absent.
     */
    private final static String PREFS_LOGIN_URL = "LOGINURL";
    private final static String PREFS_POD_URL = "POD_URL";
    /**
     * Only read in this class, through isTrustCert, which defaults to false.
     */
    private final static String PREFS_TRUSTALLCERTS = "TRUSTALLCERTS";
    private final static String PREFS_ELM_CHK_SUM = "ELM_LICENSE_CHECKSUM";
    private final static String PREF_LOGGEDIN_CUSTOMER = "LI_CUSTOMER";
    /**
     * Only read in this class, and its getter defaults to null rather than "".
     */
    private final static String PREF_CLIENT_INSTALL_TYPE = "PREF_CLIENT_INSTALL_TYPE";

    public final static String PREF_ENFORCE_LICENSING_CHECK = "PREF_ENFORCE_LICENSING_CHECK";
    public final static String PREF_DEVICE_UDID = "DEVICE_UDID";
    public final static String PREF_MOBILE_AUTHENTICATOR_ENABLED = "PREF_MOBILE_AUTHENTICATOR_ENABLED";
    /**
     * This text equals the literal key used by KeyStoreUtils.usePreferredSecret and
     * getSecretInUse, so it names the flag that picks the key store password.
     */
    public final static String PREF_PREFERRED_SECRET = "p_s";

    private PreferenceUtils() {
    }

    /**
     * Get customer id
     * 
     * @param settings
     *            The SharedPreferences to access
     */
    public static String getCustomerId(SharedPreferences settings) {
        // The empty default means an unsaved id and a saved empty id read the same.
        return settings.getString(PREFS_CUSTOMER_ID, "");
    }

    /**
     * Get user
     * 
     * @param settings
     *            The SharedPreferences to access
     */
    public static String getUser(SharedPreferences settings) {
        return settings.getString(PREFS_USER, "");
    }

    /**
     * Get SAML token
     * 
     * @param settings
     *            The SharedPreferences to access
     * @param tenantId The user tenant id
     */
    public static String getSAMLToken(SharedPreferences settings, String tenantId) {
        // String concatenation turns a null tenantId into the key "telravio_saml_tokennull" rather
        // than failing.
        return settings.getString(PREFS_SAML_TOKEN_PREFIX + tenantId, "");
    }

    /**
     * Get OTP key
     * 
     * @param settings
     *            The SharedPreferences to access
     */
    public static String getOTPKey(SharedPreferences settings) {
        return settings.getString(PREFS_OTP_KEY, "");
    }

    /**
     * Get OTP key minCode
     * 
     * @param settings
     *            The SharedPreferences to access
     */
    public static int getOTPKeyCodeLength(SharedPreferences settings) {
        // Returns 0 when no OTP info has been saved or after clearOTPInfo.
        return settings.getInt(PREFS_OTP_KEY_MINCODE_LENGTH, 0);
    }

    public static int getOTPKeyVersion(SharedPreferences settings) {
        return settings.getInt(PREFS_OTP_KEY_VERSION, 0);
    }

    public static int getOTPKeyExpiryInterval(SharedPreferences settings) {
        // Defaults to 5. clearOTPInfo does not remove this key, so after a clear this returns the
        // last saved interval rather than 5.
        return settings.getInt(PREFS_OTP_KEY_EXPIRY_INTERVAL, 5);
    }


    /**
     * Save the register information
     * 
     * @param settings
     *            The SharedPreferences to access
     * @param customerid
     *            The customer id
     * @param user
     *            The user
     */
    public static void saveRegisterInfo(SharedPreferences settings, String customerid, String user,
            String companyName) {

        Editor editor = settings.edit();
        // With SharedPreferences, putString with a null value removes the key, so a null argument
        // clears that entry.
        editor.putString(PREFS_CUSTOMER_ID, customerid);
        editor.putString(PREFS_USER, user);
        editor.putString(PREF_LOGGEDIN_CUSTOMER, companyName);
        // All three values are committed together in one synchronous write. The boolean result of
        // commit is ignored.
        editor.commit();

    }

    /**
     * Save the SAML token
     * 
     * @param settings
     *            The SharedPreferences to access
     * @param tenantId The user tenant id
     * @param samlToken
     *            The OTP encoded saml token
     */
    public static void saveSAMLToken(SharedPreferences settings, String tenantId, String samlToken) {

        Editor editor = settings.edit();
        editor.putString(PREFS_SAML_TOKEN_PREFIX + tenantId, samlToken);
        editor.commit();

    }

    /**
     * Save the OTP info
     *
     * @param settings
     *            The SharedPreferences to access
     * @param otpKey
     *            The OTP key
     * @param otpKeyVersion
     *            The OTP key version
     * @param mincode
     *            The OTP key min code
     */
    public static void saveOTPInfo(SharedPreferences settings, String otpKey, int otpKeyVersion, int mincode,
                                   int expiryTime) {

        Editor editor = settings.edit();
        editor.putString(PREFS_OTP_KEY, otpKey);
        editor.putInt(PREFS_OTP_KEY_VERSION, otpKeyVersion);
        // The mincode argument is stored under the min-code-length key that getOTPKeyCodeLength
        // reads.
        editor.putInt(PREFS_OTP_KEY_MINCODE_LENGTH, mincode);
        editor.putInt(PREFS_OTP_KEY_EXPIRY_INTERVAL, expiryTime);
        editor.commit();
    }

    /**
     * Clear the saved otp token
     * 
     * @param settings
     *      The SharedPreferences to access
     */
    public static void clearOTPInfo(SharedPreferences settings) {
        Editor editor = settings.edit();
        // Only key, version and code length are removed. The expiry interval stays.
        editor.remove(PREFS_OTP_KEY);
        editor.remove(PREFS_OTP_KEY_VERSION);
        editor.remove(PREFS_OTP_KEY_MINCODE_LENGTH);
        editor.commit();
    }

    /**
     * Clear the saved SAML token
     *
     * @param settings
     *      The SharedPreferences to access
     */
    public static void clearSAMLTokens(SharedPreferences settings) {
        Editor editor = settings.edit();
        // The loop only reads the getAll() snapshot and queues removals on one editor, so every
        // tenant's token is cleared in a single commit.
        Map<String, ?> entries = settings.getAll();
        Set<String> keys = entries.keySet();
        for (String key : keys) {
            if (key.startsWith(PREFS_SAML_TOKEN_PREFIX)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    public static void savePODUrl(SharedPreferences settings, String podUrl) {
        Editor editor = settings.edit();
        editor.putString(PREFS_POD_URL, podUrl);
        editor.commit();
    }

    public static String getPODUrl(SharedPreferences settings) {
        return settings.getString(PREFS_POD_URL, "");
    }

    public static String getLoginUrl(SharedPreferences settings) {
        return settings.getString(PREFS_LOGIN_URL, "");
    }

    public static void removePODUrl(SharedPreferences settings) {
        Editor editor = settings.edit();
        // Afterwards getPODUrl returns "".
        editor.remove(PREFS_POD_URL);
        editor.commit();
    }

    public static boolean isTrustCert(SharedPreferences settings) {
        return settings.getBoolean(PREFS_TRUSTALLCERTS, false);
    }

    public static void saveELMInfo(SharedPreferences settings, String md5) {
        Editor editor = settings.edit();
        // The md5 argument is stored under the licence checksum key. No getter for it exists in
        // this class.
        editor.putString(PREFS_ELM_CHK_SUM, md5);
        editor.commit();
    }

    public static void saveTelravioAsMDMValue(SharedPreferences settings, boolean value) {
    	LogUtil.info(TAG, "saveTelravioAsMDMValue " + value);
    	Editor editor = settings.edit();
        // Local and cloud MDM keys get the same value, so
        // MDMUtils.isMDMFeatureChangedFromDisabledToEnabled is false right after this call.
        editor.putBoolean(MDMUtils.PREF_TELRAVIO_AS_MDM, value);
        editor.putBoolean(MDMUtils.PREF_TELRAVIO_AS_MDM_CLOUD, value);
        editor.commit();
    }

    public static boolean isMobileAuthenticatorEnabled(SharedPreferences settings) {
        return settings.getBoolean(PREF_MOBILE_AUTHENTICATOR_ENABLED, false);
    }

    public static void saveMobileAuthenticatorValue(SharedPreferences settings, boolean value) {
        Editor editor = settings.edit();
        editor.putBoolean(PREF_MOBILE_AUTHENTICATOR_ENABLED, value);
        editor.commit();
    }

    public static void saveLicensingEnforcement(SharedPreferences settings, boolean value) {
        Editor editor = settings.edit();
        editor.putBoolean(PREF_ENFORCE_LICENSING_CHECK, value);
        editor.commit();
    }

    public static String getClientInstallType(SharedPreferences settings) {
        // Unlike the other string getters, this defaults to null, and the logged message shows
        // "null" in that case.
        String installType = settings.getString(PREF_CLIENT_INSTALL_TYPE, null);
        LogUtil.debug(TAG, "getClientInstallType, installType=" + installType);
        return installType;
    }
}
