/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Samsung's extra password rules. 0 means no rule; the password is visible until hidden. */
public class PasswordPolicy {

    private final List<String> forbiddenStrings = new ArrayList<>();
    private int maximumCharacterOccurrences;
    private int maximumCharacterSequenceLength;
    private int maximumNumericSequenceLength;
    private int maximumFailedPasswordsForDeviceDisable;
    private int minimumCharacterChangeLength;
    private int minPasswordComplexChars;
    private boolean passwordVisible = true;
    private final Set<Integer> biometricsEnabled = new HashSet<>();
    private boolean pwdChangeEnforced;

    public PasswordPolicy() {
    }

    /** Replaces the list; null clears it. */
    public boolean setForbiddenStrings(List<String> strings) {
        // The list is only stored and no password is ever checked against it here, whereas the
        // Samsung policy refuses new device passwords that contain these strings.
        forbiddenStrings.clear();
        if (strings != null) {
            forbiddenStrings.addAll(strings);
        }
        return true;
    }

    /** allAdmins asks for every administrator's strings; the stand-in has one. */
    public List<String> getForbiddenStrings(boolean allAdmins) {
        return new ArrayList<>(forbiddenStrings);
    }

    /**
     * Each setter in this stub only records its value and returns true; the Samsung policy applies
     * the rule to the device's own password and answers false when it cannot.
     */
    public boolean setMaximumCharacterOccurrences(int value) {
        maximumCharacterOccurrences = value;
        return true;
    }

    public int getMaximumCharacterOccurences() {
        return maximumCharacterOccurrences;
    }

    public boolean setMaximumCharacterSequenceLength(int value) {
        maximumCharacterSequenceLength = value;
        return true;
    }

    public int getMaximumCharacterSequenceLength() {
        return maximumCharacterSequenceLength;
    }

    public boolean setMaximumNumericSequenceLength(int value) {
        maximumNumericSequenceLength = value;
        return true;
    }

    public int getMaximumNumericSequenceLength() {
        return maximumNumericSequenceLength;
    }

    public boolean setMaximumFailedPasswordsForDeviceDisable(int value) {
        maximumFailedPasswordsForDeviceDisable = value;
        return true;
    }

    public int getMaximumFailedPasswordsForDeviceDisable() {
        return maximumFailedPasswordsForDeviceDisable;
    }

    public boolean setMinimumCharacterChangeLength(int value) {
        minimumCharacterChangeLength = value;
        return true;
    }

    public int getMinimumCharacterChangeLength() {
        return minimumCharacterChangeLength;
    }

    public void setMinPasswordComplexChars(ComponentName admin, int value) {
        minPasswordComplexChars = value;
    }

    public int getMinPasswordComplexChars(ComponentName admin) {
        return minPasswordComplexChars;
    }

    public boolean setPasswordVisibilityEnabled(boolean enable) {
        passwordVisible = enable;
        return true;
    }

    public boolean isPasswordVisibilityEnabled() {
        return passwordVisible;
    }

    public boolean setBiometricAuthenticationEnabled(int type, boolean enable) {
        if (enable) {
            biometricsEnabled.add(type);
        } else {
            biometricsEnabled.remove(type);
        }
        return true;
    }

    public boolean isBiometricAuthenticationEnabled(int type) {
        return biometricsEnabled.contains(type);
    }

    /** Asks the user to change the password at the next unlock; accepted. */
    public boolean enforcePwdChange() {
        pwdChangeEnforced = true;
        return true;
    }
}
