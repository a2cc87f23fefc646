/*
 * Static helpers that read and write single boolean flags in the default SharedPreferences of the
 * Context returned by SamsungAgent.getApp(), so callers need no Context of their own.
 */
package com.telravio.agent.samsung.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telravio.agent.samsung.SamsungAgent;

/**
 * Knox flags kept in the app's default preferences, where the other Knox classes read them too.
 */
public final class KnoxSharedPreferenceUtil {

    private KnoxSharedPreferenceUtil() {
    }

    /**
     * Looks the preferences up again on each call and returns defValue when the key is absent, so
     * SamsungAgent.getApp() must already return the app when this runs.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(SamsungAgent.getApp()).getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SamsungAgent.getApp()).edit();
        editor.putBoolean(key, value);
        // commit() writes synchronously, so a read right after sees the value.
        editor.commit();
    }
}
