/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The KNOX1 password policy of one container. Values not set read 0; the password is visible
 * until hidden. After resetPassword or enforcePwdChange the active password is not sufficient
 * until the user sets a new one.
 */
public class ContainerPasswordPolicy {

    private final Map<String, Integer> values = new HashMap<>();
    private List<String> forbiddenStrings;
    private boolean passwordVisible = true;
    private boolean changeRequired;

    ContainerPasswordPolicy() {
    }

    private synchronized int get(String name) {
        Integer value = values.get(name);
        return value == null ? 0 : value;
    }

    private synchronized boolean set(String name, int value) {
        if (value < 0) {
            return false;
        }
        // Values are only recorded; nothing checks the container password against them, as the
        // Knox policy does.
        values.put(name, value);
        return true;
    }

    public synchronized boolean setForbiddenStrings(List<String> strings) {
        forbiddenStrings = strings == null ? null : new ArrayList<>(strings);
        return true;
    }

    /** Null until strings are set; allAdmins makes no difference with one admin. */
    public synchronized List<String> getForbiddenStrings(boolean allAdmins) {
        return forbiddenStrings == null ? null : new ArrayList<>(forbiddenStrings);
    }

    public void setPasswordMinimumLength(ComponentName admin, int length) {
        set("minimumLength", length);
    }

    public int getPasswordMinimumLength(ComponentName admin) {
        return get("minimumLength");
    }

    public boolean setMaximumCharacterOccurrences(int count) {
        return set("maximumCharacterOccurrences", count);
    }

    public int getMaximumCharacterOccurences() {
        return get("maximumCharacterOccurrences");
    }

    public boolean setMaximumCharacterSequenceLength(int length) {
        return set("maximumCharacterSequenceLength", length);
    }

    public int getMaximumCharacterSequenceLength() {
        return get("maximumCharacterSequenceLength");
    }

    public boolean setMaximumFailedPasswordsForDeviceDisable(ComponentName admin, int count) {
        return set("maximumFailedPasswords", count);
    }

    public int getMaximumFailedPasswordsForDeviceDisable(ComponentName admin) {
        return get("maximumFailedPasswords");
    }

    public boolean setMaximumNumericSequenceLength(int length) {
        return set("maximumNumericSequenceLength", length);
    }

    public int getMaximumNumericSequenceLength() {
        return get("maximumNumericSequenceLength");
    }

    public boolean setMinimumCharacterChangeLength(int length) {
        return set("minimumCharacterChangeLength", length);
    }

    public int getMinimumCharacterChangeLength() {
        return get("minimumCharacterChangeLength");
    }

    public void setMinPasswordComplexChars(ComponentName admin, int count) {
        set("minComplexChars", count);
    }

    public int getMinPasswordComplexChars(ComponentName admin) {
        return get("minComplexChars");
    }

    public void setPasswordExpires(ComponentName admin, int days) {
        set("expires", days);
    }

    public int getPasswordExpires(ComponentName admin) {
        return get("expires");
    }

    public void setPasswordHistory(ComponentName admin, int length) {
        set("history", length);
    }

    public int getPasswordHistory(ComponentName admin) {
        return get("history");
    }

    public boolean setMaximumTimeToLock(ComponentName admin, int time) {
        return set("maximumTimeToLock", time);
    }

    public int getMaximumTimeToLock(ComponentName admin) {
        return get("maximumTimeToLock");
    }

    public void setPasswordQuality(ComponentName admin, int quality) {
        set("quality", quality);
    }

    public int getPasswordQuality(ComponentName admin) {
        return get("quality");
    }

    public synchronized boolean setPasswordVisibilityEnabled(Boolean enable) {
        if (enable == null) {
            return false;
        }
        passwordVisible = enable;
        return true;
    }

    public synchronized boolean isPasswordVisibilityEnabled() {
        return passwordVisible;
    }

    public synchronized boolean isActivePasswordSufficient() {
        // No call here clears the flag, so once it is set this stays false for this object, while
        // on a Knox container it turns true after the user sets a compliant password.
        return !changeRequired;
    }

    /** Makes the user change the container password. */
    public synchronized boolean enforcePwdChange() {
        changeRequired = true;
        return true;
    }

    /** Clears the container password; the user sets a new one. */
    public synchronized boolean resetPassword() {
        // No password is cleared here; only the flag is set, unlike the Knox call, which removes
        // the container password.
        changeRequired = true;
        return true;
    }
}
