package com.telravio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The utils used for MDM
 *
 */
public final class MDMUtils {
    public final static String PREF_TELRAVIO_AS_MDM = "PREF_TELRAVIO_AS_MDM";
    public final static String PREF_TELRAVIO_AS_MDM_CLOUD = "PREF_TELRAVIO_AS_MDM_CLOUD";


    private MDMUtils() {
    }

    /**
     * Is MDM enabled
     * 
     * @param context
     *            the context
     */
    public static boolean isMDMEnabled(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when the key has never been written.
        return preferences.getBoolean(PREF_TELRAVIO_AS_MDM, true);
    }

    /**
     * Is MDM enabled in cloud
     * 
     * @param context
     *            the context
     */
    public static boolean isMDMEnabledInCloud(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREF_TELRAVIO_AS_MDM_CLOUD, true);
    }

    /**
     * Is MDM feature changed in cloud
     *
     */
    public static boolean isMDMFeatureChanged(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Both keys default to true, so a device that never saved either value never reports a
        // change. saveTelravioAsMDMValue writes both keys to the same value, which also clears the
        // difference.
        boolean cloudValue = preferences.getBoolean(PREF_TELRAVIO_AS_MDM_CLOUD, true);
        boolean localValue = preferences.getBoolean(PREF_TELRAVIO_AS_MDM, true);
        return localValue != cloudValue;
    }

    /**
     * Is MDM feature changed from disabled to enabled in cloud
     *
     */
    public static boolean isMDMFeatureChangedFromDisabledToEnabled(Context context) {
        // Only covers local false and cloud true. The opposite change still counts for
        // isMDMFeatureChanged but not here.
        return !isMDMEnabled(context) && isMDMEnabledInCloud(context);
    }
}
