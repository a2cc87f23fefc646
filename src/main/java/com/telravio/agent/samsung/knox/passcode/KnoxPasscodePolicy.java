/*
 * Holds the passcode rules that a Knox container should enforce, as plain settable values. Each
 * integer field starts at -1 to mean "not given", except the lower- and upper-case minimums, which
 * start at 0. KnoxPasscodePolicyManager reads each value, turns -1 into 0 (or null visibility into
 * true), and writes it to the container password policy only when it differs from the current
 * setting. Whether the policy has been applied is not stored in the object. It is the inverse of a
 * flag held by KnoxProviderUtils, so every instance shares it.
 */
package com.telravio.agent.samsung.knox.passcode;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicy;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;

import java.util.List;

public class KnoxPasscodePolicy extends AbstractKnoxPolicy {
    /**
     * Marker for "unset": the manager compares each integer getter against this and substitutes 0
     * before writing to the container.
     */
    public static final int DEFAULT_VALUE = -1;

    /**
     * Null until set; the manager compares this list with the container's current forbidden
     * strings and writes it only when they differ.
     */
    private List<String> forbiddenStrings;
    private int maxCharOccurance = DEFAULT_VALUE;
    private int maxCharSequenceLength = DEFAULT_VALUE;
    private int maxFailedPasswordAttempts = DEFAULT_VALUE;
    private int maxNumericalSequenceLength = DEFAULT_VALUE;
    private int minPasswordComplexChars = DEFAULT_VALUE;
    private int minPasswordChangeLength = DEFAULT_VALUE;
    private int passwordExpireDays = DEFAULT_VALUE;
    private int passwordHistory = DEFAULT_VALUE;
    private int passwordLockDelaySeconds = DEFAULT_VALUE;
    /**
     * Null means unset, and the manager then treats it as true, so an unset policy turns password
     * visibility on.
     */
    private Boolean enablePasswordVisibility;
    
    private int passwordQuality = DEFAULT_VALUE;
    private int minPasswordLength = DEFAULT_VALUE;
    /**
     * No initializer, so these two start at 0 rather than DEFAULT_VALUE.
     */
    private int minLowerCase;
    private int minUpperCase;

    @Override
    public boolean isPolicyApplied() {
        // Applied means the shared "passcode policy changed" flag is clear, so this answer is the
        // same for every instance.
        return !KnoxProviderUtils.isPasscodePolicyChanged();
    }

    @Override
    public void setPolicyApplied(boolean policyApplied) {
        // Passing true clears the shared changed flag and passing false sets it; applyPolicy then
        // skips or runs the write pass accordingly.
        KnoxProviderUtils.setPasscodePolicyChanged(!policyApplied);
    }

    public List<String> getForbiddenStrings() {
        return forbiddenStrings;
    }

    public void setForbiddenStrings(List<String> forbiddenStrings) {
        this.forbiddenStrings = forbiddenStrings;
    }

    public int getMaxCharOccurance() {
        return maxCharOccurance;
    }

    public void setMaxCharOccurance(int maxCharOccurance) {
        this.maxCharOccurance = maxCharOccurance;
    }

    public int getMaxCharSequenceLength() {
        return maxCharSequenceLength;
    }

    public void setMaxCharSequenceLength(int maxCharSequenceLength) {
        this.maxCharSequenceLength = maxCharSequenceLength;
    }

    public int getMaxFailedPasswordAttempts() {
        return maxFailedPasswordAttempts;
    }

    public void setMaxFailedPasswordAttempts(int maxFailedPasswordAttempts) {
        this.maxFailedPasswordAttempts = maxFailedPasswordAttempts;
    }

    public int getMaxNumericalSequenceLength() {
        return maxNumericalSequenceLength;
    }

    public void setMaxNumericalSequenceLength(int maxNumericalSequenceLength) {
        this.maxNumericalSequenceLength = maxNumericalSequenceLength;
    }

    public int getMinPasswordComplexChars() {
        return minPasswordComplexChars;
    }

    public void setMinPasswordComplexChars(int minPasswordComplexChars) {
        this.minPasswordComplexChars = minPasswordComplexChars;
    }

    public int getMinPasswordChangeLength() {
        return minPasswordChangeLength;
    }

    public void setMinPasswordChangeLength(int minPasswordChangeLength) {
        this.minPasswordChangeLength = minPasswordChangeLength;
    }

    public int getPasswordExpireDays() {
        return passwordExpireDays;
    }

    public void setPasswordExpireDays(int passwordExpireDays) {
        this.passwordExpireDays = passwordExpireDays;
    }

    public int getPasswordHistory() {
        return passwordHistory;
    }

    public void setPasswordHistory(int passwordHistory) {
        this.passwordHistory = passwordHistory;
    }

    public int getPasswordLockDelaySeconds() {
        return passwordLockDelaySeconds;
    }

    public void setPasswordLockDelaySeconds(int passwordLockDelaySeconds) {
        this.passwordLockDelaySeconds = passwordLockDelaySeconds;
    }

    /**
     * Returns a Boolean that may be null when no value was given.
     */
    public Boolean isEnablePasswordVisibility() {
        return enablePasswordVisibility;
    }

    public void setEnablePasswordVisibility(Boolean enablePasswordVisibility) {
        this.enablePasswordVisibility = enablePasswordVisibility;
    }

    public int getPasswordQuality() {
        return passwordQuality;
    }

    public void setPasswordQuality(int passwordQuality) {
        this.passwordQuality = passwordQuality;
    }

    /**
     * Getter and setter use the name PasswordMinLength but read and write the minPasswordLength
     * field.
     */
    public int getPasswordMinLength() {
        return minPasswordLength;
    }

    public void setPasswordMinLength(int passwordLength) {
        this.minPasswordLength = passwordLength;
    }

    public int getMinLowerCase() {
        return minLowerCase;
    }

    public void setMinLowerCase(int minLowerCase) {
        this.minLowerCase = minLowerCase;
    }

    public int getMinUpperCase() {
        return minUpperCase;
    }

    public void setMinUpperCase(int minUpperCase) {
        this.minUpperCase = minUpperCase;
    }
}
