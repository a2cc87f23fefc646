/*
 * Pushes the loaded KnoxPasscodePolicy into a Knox container's password policies, through one
 * shared instance obtained from getInstance. applyPolicy gates the work on the container status
 * and on whether the policy was already applied. doApplyPolicy then reads each container setting,
 * writes only those that differ, and tallies per-setting results for KnoxNotificationUtils. When
 * the written rules may invalidate the current password, it stores a shared-preference flag so
 * that a password change can be enforced later. enforcePasswordChange asks the container to
 * require a new password directly.
 */
package com.telravio.agent.samsung.knox.passcode;

import android.app.admin.DevicePolicyManager;
import android.app.enterprise.BasePasswordPolicy;
import android.app.enterprise.PasswordPolicy;
import android.content.ComponentName;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.agent.Knox2Manager;
import com.telravio.agent.samsung.utils.DAUtils;
import com.telravio.agent.samsung.utils.KnoxSharedPreferenceUtil;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.container.KnoxContainerManager;

import java.util.HashMap;
import java.util.List;

public final class Knox2PasscodePolicyManager extends
		AbstractKnoxPasscodePolicyManager {
	private static final String TAG = "Knox2PasscodeManager";

	/**
	 * Created on the first getInstance call and returned to every later caller.
	 */
	private static Knox2PasscodePolicyManager instance;

	private Knox2PasscodePolicyManager() {

	}

	public static Knox2PasscodePolicyManager getInstance() {
		if (instance == null) {
			instance = new Knox2PasscodePolicyManager();
		}
		return instance;
	}

	/**
	 * Applies each passcode setting that differs from the container's current value,
	 * flags an enforced password change when needed and reports the results.
	 */
	private void doApplyPolicy() {
		LogUtil.info(TAG, "Attempt to apply passcode policy.");
		
		// Relies on loadPolicy having run, since loadPolicy always sets a policy object.
		KnoxPasscodePolicy policy = (KnoxPasscodePolicy) getPolicy();
		
		try {
			ComponentName deviceAdmin = DAUtils.getActiveDA(SamsungAgent.getApp());
			// The cast assumes the running Knox manager is a Knox2Manager; any other type throws
			// ClassCastException, which the SecurityException handler below does not catch.
			Knox2Manager knoxAgent = (Knox2Manager)AbstractKnoxManager.getKnoxInstance(); 
			KnoxContainerManager ecm = knoxAgent.getKnoxContainerManager(SamsungAgent.getApp());
			// Two policy objects are used: basicPasswordPolicy for the settings that take the
			// device admin component, and passwordPolicy for the Knox rules such as forbidden
			// strings and sequence limits.
			BasePasswordPolicy basicPasswordPolicy = ecm.getBasePasswordPolicy();
			PasswordPolicy passwordPolicy = ecm.getPasswordPolicy();
			
			// isPolicyChange records that some container setting was written, and it later decides
			// whether the active password is rechecked.
			boolean isPolicyChange = false;
			boolean result = true;
			
			// These counters tally only settings whose writes report a result. Complex characters,
			// expiry, history and quality go into statusDetails without touching either counter.
			int statusCount = 0;
			int statusSuccessCount = 0;
			HashMap<String, Boolean> statusDetails = new HashMap<String, Boolean>();
			
			// Raised to PASSWORD_QUALITY_COMPLEX when complex characters are required. A cloud quality
			// below that floor is then not applied.
			int requiredPasswordQuality = DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
			
			// Set to true when a changed setting requires the user to change the password.
			boolean enforcePasswordPolicyChanged = false; 

			List<String> forbiddenStrings = policy.getForbiddenStrings();
			List<String> appliedForbiddenStrings = passwordPolicy.getForbiddenStrings(true);
			printList("receivedForbiddenStrings:", forbiddenStrings);
			// isSameList ignores order and duplicates, so the same strings in a different order do
			// not trigger a write.
			if (!isSameList(forbiddenStrings, appliedForbiddenStrings)) {
				isPolicyChange = true;
				result = passwordPolicy.setForbiddenStrings(forbiddenStrings);
				LogUtil.debug(TAG, "actually setForbiddenStrings: result=" + result);
				
				String knoxType = "knox_passcode_forbidden_string";
				statusDetails.put(knoxType, result);
				statusCount++;
				if(result) {
					statusSuccessCount++;
					// Writing an empty or null list still counts as a success but does not flag a
					// forced password change.
					if(forbiddenStrings != null && forbiddenStrings.size() > 0) // Does the forbidden string list contain some value?
						enforcePasswordPolicyChanged = true; 
				}
			}
			
			// setPasswordMinimumLength returns nothing, so result is reset to true and a
			// min-length write always counts as a success.
			result = true;
			int minLength = policy.getPasswordMinLength();
			// For each setting, DEFAULT_VALUE means unset and becomes 0 before comparing. Each setting
			// is written only when it differs from the current value.
			if (minLength == KnoxPasscodePolicy.DEFAULT_VALUE)
				minLength = 0; // No minimum password length requirement.
			if (minLength != basicPasswordPolicy.getPasswordMinimumLength(deviceAdmin)) {
				isPolicyChange = true;
				basicPasswordPolicy.setPasswordMinimumLength(deviceAdmin, minLength);
				LogUtil.debug(TAG, "setPasswordMinimumLength:" + minLength);
				
				String knoxType = "knox_passcode_min_length";
				statusDetails.put(knoxType, result);
				statusCount++;
				statusSuccessCount++;
			}
			
			int maxCharOccurance = policy.getMaxCharOccurance();
			if(maxCharOccurance == KnoxPasscodePolicy.DEFAULT_VALUE)
				maxCharOccurance = 0;
			if(maxCharOccurance != passwordPolicy.getMaximumCharacterOccurences()) {
				isPolicyChange = true;
				result = passwordPolicy.setMaximumCharacterOccurrences(maxCharOccurance);
				
				LogUtil.debug(TAG, "actually setMaximumCharacterOccurrences:" + maxCharOccurance + " result=" + result);
				
				String knoxType = "knox_passcode_max_char_occur";
				statusDetails.put(knoxType, result);
				statusCount++;
				if(result) {
					statusSuccessCount++;
					// Only a positive limit flags a forced change; writing 0 to switch the limit
					// off does not.
					if(maxCharOccurance > 0)
						enforcePasswordPolicyChanged = true; 
				}
			}
			
			int maxCharSequenceLength = policy.getMaxCharSequenceLength();
			if(maxCharSequenceLength == KnoxPasscodePolicy.DEFAULT_VALUE)
				maxCharSequenceLength = 0;
			if(maxCharSequenceLength != passwordPolicy.getMaximumCharacterSequenceLength()) {
				isPolicyChange = true;
				result = passwordPolicy.setMaximumCharacterSequenceLength(maxCharSequenceLength);
				LogUtil.debug(TAG, "actually setMaximumCharacterSequenceLength:" + maxCharSequenceLength + " result=" + result);
				String knoxType = "knox_passcode_max_char_seq_len";
				statusDetails.put(knoxType, result);
				statusCount++;
				if(result) {
					statusSuccessCount++;
					if(maxCharSequenceLength > 0)
						enforcePasswordPolicyChanged = true; 
				}
			}
			
			int maxFailedPasswordAttempts = policy.getMaxFailedPasswordAttempts();
			if(maxFailedPasswordAttempts == KnoxPasscodePolicy.DEFAULT_VALUE)
				maxFailedPasswordAttempts = 0;
			
			// A new attempt limit is written and counted but never flags a forced password change.
			if(maxFailedPasswordAttempts != passwordPolicy.getMaximumFailedPasswordsForDeviceDisable()) {
				isPolicyChange = true;
				result = passwordPolicy.setMaximumFailedPasswordsForDeviceDisable(maxFailedPasswordAttempts);
				LogUtil.debug(TAG, "actually setMaximumFailedPasswordsForDeviceDisable:" + maxFailedPasswordAttempts + " result=" + result);
				String knoxType = "knox_passcode_max_attempt";
				statusDetails.put(knoxType, result);
				statusCount++;
				if(result)
					statusSuccessCount++;
			}
			
			int maxNumericalSequenceLength = policy.getMaxNumericalSequenceLength();
			if(maxNumericalSequenceLength == KnoxPasscodePolicy.DEFAULT_VALUE)
				maxNumericalSequenceLength = 0;
			if(maxNumericalSequenceLength != passwordPolicy.getMaximumNumericSequenceLength()) {
				isPolicyChange = true;
				result = passwordPolicy.setMaximumNumericSequenceLength(maxNumericalSequenceLength);
				LogUtil.debug(TAG, "actually setMaximumNumericSequenceLength:" + maxNumericalSequenceLength + " result=" + result);
				String knoxType = "knox_passcode_max_num_seq_len";
				statusDetails.put(knoxType, result);
				statusCount++;
				if(result) {
					statusSuccessCount++;
					if(maxNumericalSequenceLength > 0)
						enforcePasswordPolicyChanged = true; 
				}
			}
			
			int minPasswordChangeLength = policy.getMinPasswordChangeLength();
			if(minPasswordChangeLength == KnoxPasscodePolicy.DEFAULT_VALUE)
				minPasswordChangeLength = 0;
			// Like the attempt limit, this setting is counted but never flags a forced change.
			if(minPasswordChangeLength != passwordPolicy.getMinimumCharacterChangeLength()) {
				isPolicyChange = true;
				result = passwordPolicy.setMinimumCharacterChangeLength(minPasswordChangeLength);
				LogUtil.debug(TAG, "actually setMinimumCharacterChangeLength:" + minPasswordChangeLength + " result:"+ result);
				String knoxType = "knox_passcode_min_char_change_len";
				statusDetails.put(knoxType, result);
				statusCount++;
				if(result)
					statusSuccessCount++;
			}
			
			int minPasswordComplexChars = policy.getMinPasswordComplexChars();
			if(minPasswordComplexChars == KnoxPasscodePolicy.DEFAULT_VALUE)
				minPasswordComplexChars = 0;
			
			int currentMinCompleChars = passwordPolicy.getMinPasswordComplexChars(deviceAdmin);
			LogUtil.debug(TAG, "currentMinCompleChars: " + currentMinCompleChars + " minPasswordComplexChars required: " + minPasswordComplexChars);
			// This write does not set isPolicyChange itself; the quality block below does so only
			// when it raises quality. A rise, e.g. from 1 to 2, flags a forced change, while a
			// drop does not.
			if (minPasswordComplexChars != currentMinCompleChars) {
				passwordPolicy.setMinPasswordComplexChars(deviceAdmin, minPasswordComplexChars);
				if(minPasswordComplexChars > currentMinCompleChars)
					enforcePasswordPolicyChanged = true;
				LogUtil.debug(TAG, "actually setMinPasswordComplexChars:" + minPasswordComplexChars);
			}
			
			// If the minimum number of complex characters is greater than 0, then the minimum required quality of the password is set to embrace complex passwords.
			if(minPasswordComplexChars != 0) {
				int passwordQuality = basicPasswordPolicy.getPasswordQuality(deviceAdmin);
				// Quality already at or above COMPLEX is left unchanged.
				if(passwordQuality < DevicePolicyManager.PASSWORD_QUALITY_COMPLEX) {
					isPolicyChange = true;
					basicPasswordPolicy.setPasswordQuality(deviceAdmin, DevicePolicyManager.PASSWORD_QUALITY_COMPLEX);
				}
				// This floor is checked against the cloud quality at the final quality step.
				requiredPasswordQuality = DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;
				
				String knoxType = "knox_passcode_min_complex_char";
				statusDetails.put(knoxType, true);
			}
			
			long passwordExpires = policy.getPasswordExpireDays();
			if(passwordExpires == KnoxPasscodePolicy.DEFAULT_VALUE) {
				passwordExpires = 0;
			}
			// The long arithmetic keeps large values intact: 30 days gives 2592000000 ms, which is
			// beyond the int range, and 0 days gives 0.
			long passwordExpiryInMilliseconds = passwordExpires * 24 * 60 * 60 * 1000; // in milliseconds
			if(passwordExpiryInMilliseconds != basicPasswordPolicy.getPasswordExpirationTimeout(deviceAdmin)) {
				isPolicyChange = true;
				LogUtil.debug(TAG, "actually setPasswordExpires:" + passwordExpiryInMilliseconds);
				basicPasswordPolicy.setPasswordExpirationTimeout(deviceAdmin, passwordExpiryInMilliseconds);
				String knoxType = "knox_passcode_pwd_expired";
				statusDetails.put(knoxType, true);
			}

			int passwordHistory = policy.getPasswordHistory();
			if(passwordHistory == KnoxPasscodePolicy.DEFAULT_VALUE)
				passwordHistory = 0;
			int currentPasswordHistory = basicPasswordPolicy.getPasswordHistoryLength(deviceAdmin);
			LogUtil.debug(TAG, "currentPasswordHistory:" + currentPasswordHistory);
			if(passwordHistory != basicPasswordPolicy.getPasswordHistoryLength(deviceAdmin)) {
				isPolicyChange = true;
				basicPasswordPolicy.setPasswordHistoryLength(deviceAdmin, passwordHistory);
				LogUtil.debug(TAG, "actually setPasswordHistory:" + passwordHistory);
				String knoxType = "knox_passcode_pwd_history";
				statusDetails.put(knoxType, true);
			}
			
			// setMaximumTimeToLock returns nothing, so result is reset to true and a lock-delay
			// write always counts as a success.
			result = true;
			long passwordLockDelaySeconds = policy.getPasswordLockDelaySeconds();
			if(passwordLockDelaySeconds == KnoxPasscodePolicy.DEFAULT_VALUE)
				passwordLockDelaySeconds = 0;
			long currentLockDelayMilliseconds = basicPasswordPolicy.getMaximumTimeToLock(deviceAdmin);
			// From here the variable holds milliseconds, e.g. 60 seconds becomes 60000, to match
			// getMaximumTimeToLock.
			passwordLockDelaySeconds *= ONE_SECOND_IN_MILLISECOND;
			if(passwordLockDelaySeconds != currentLockDelayMilliseconds) {
				isPolicyChange = true;
				basicPasswordPolicy.setMaximumTimeToLock(deviceAdmin, passwordLockDelaySeconds);
				LogUtil.debug(TAG, "actually setMaximumTimeToLock:"+ passwordLockDelaySeconds +" result=" + result);
				String knoxType = "knox_passcode_lock_delay";
				statusDetails.put(knoxType, result);
				statusCount++;
				if(result)
					statusSuccessCount++;
			}
			
			Boolean enableVisibility = policy.isEnablePasswordVisibility();
			// With no stored value, visibility defaults to enabled.
			if(enableVisibility == null)
				enableVisibility = true;
			if(enableVisibility != passwordPolicy.isPasswordVisibilityEnabled()) {
				isPolicyChange = true;
				result = passwordPolicy.setPasswordVisibilityEnabled(enableVisibility);
				LogUtil.debug(TAG, "actually setPasswordVisibilityEnabled:" + enableVisibility + " result=" + result);
				String knoxType = "knox_passcode_visibility";
				statusDetails.put(knoxType, result);
				statusCount++;
				if(result)
					statusSuccessCount++;
			}
			
			int passwordQuality = policy.getPasswordQuality();
			int currentPasswordQuality = basicPasswordPolicy.getPasswordQuality(deviceAdmin);
			if( passwordQuality == KnoxPasscodePolicy.DEFAULT_VALUE)
				passwordQuality = 0;
			LogUtil.debug(TAG, "currentQuality: " + currentPasswordQuality + 
					" requiredQuality " + requiredPasswordQuality + " cloudQuality:" + passwordQuality);
			// Without a complex-character rule the floor is PASSWORD_QUALITY_UNSPECIFIED (0), so
			// every cloud quality, including the unset 0, is written on each apply. With the
			// COMPLEX floor, a lower cloud quality is skipped and only logged.
			if(passwordQuality >= requiredPasswordQuality ) {
				// For 69632, devices where isLaterThenKnox2Dot1 is true enable the biometric
				// option instead of writing that quality; other devices write it like any other
				// quality.
				if (69632 == passwordQuality) {
					if (AbstractKnoxManager.getKnoxInstance().isLaterThenKnox2Dot1()) {
						LogUtil.debug(TAG, "isLaterThenKnox2Dot1 device enable biometric");
						enableFingerPrintOption(knoxAgent);
					} else {
						basicPasswordPolicy.setPasswordQuality(deviceAdmin, passwordQuality);
					}
				}else {
					basicPasswordPolicy.setPasswordQuality(deviceAdmin, passwordQuality);
				}
				// Only a rise in quality marks a policy change; writing the same or a lower value
				// does not cause the password check below.
				if(passwordQuality > currentPasswordQuality)
					isPolicyChange = true;
				LogUtil.debug(TAG, "Password quality:" + passwordQuality);
				String knoxType = "knox_passcode_pwd_quality";
				statusDetails.put(knoxType, true);
			} else {
				LogUtil.debug(TAG, "Password quality is set by more restrictive value:" + requiredPasswordQuality);
			}
			
			boolean isActivePwdSufficient = true;
			LogUtil.debug(TAG, "Has policy changed:" + isPolicyChange);
			// isActivePasswordSufficient is queried only after some write, so an unchanged policy
			// never raises the change flag through this check.
			if(isPolicyChange) {
				// Check if the current password still meets the requirements.
				isActivePwdSufficient = basicPasswordPolicy.isActivePasswordSufficient();
			}
			
			LogUtil.debug(TAG, "knoxAgent.getContainerId(): " + knoxAgent.getContainerId() + 
					                       "isActivePwdSufficient: " + isActivePwdSufficient +
					                       ", enforcePasswordPolicyChanged=" + enforcePasswordPolicyChanged);

			// This method only ever sets the flag to true and never clears it.
			if(!isActivePwdSufficient || enforcePasswordPolicyChanged)
				KnoxSharedPreferenceUtil.setBoolean("KNOX_PREFS_ENFORCE_CONTAINER_PASSWORD_CHANGE", true);
			// Marking the policy applied makes later applyPolicy calls skip the work. This happens
			// even when individual setters returned false.
			policy.setPolicyApplied(true);
			KnoxNotificationUtils.notify("knox_passcode", statusCount, statusSuccessCount, statusDetails);
		} catch (SecurityException ex) {
			LogUtil.warning(TAG, "Failed to apply password policy. \n" + ex);
			KnoxNotificationUtils.notify("knox_passcode", false);
		}		
	}
	
	@Override
	public void applyPolicy() {
		// The container status check comes first, so a container that is not ready is logged as
		// such even if the policy was already applied.
		if (!isAllowed()) {
			LogUtil.info(TAG, "Not in the right states to apply policy.");
		} else if (getPolicy().isPolicyApplied()) {
			LogUtil.info(TAG, "Policy was applied.");
		} else {
			doApplyPolicy();
		}
	}
	
	/**
	 * Checks the biometric setting selected by argument 1 and enables it only when it is off. A
	 * null agent or container manager just logs a warning and returns.
	 */
	public void enableFingerPrintOption(Knox2Manager knoxAgent)
	{
		if (knoxAgent == null)
		{
			LogUtil.warning(TAG, "unable to enableFingerPrintOption, agent null");
			return;
		}
		KnoxContainerManager ecm = knoxAgent.getKnoxContainerManager(SamsungAgent.getApp());
		if (ecm == null)
		{
			LogUtil.warning(TAG, "unable to enableFingerPrintOption, ecm null");
			return;
		}
		PasswordPolicy passwordPolicy = ecm.getPasswordPolicy();
		boolean enabled = passwordPolicy.isBiometricAuthenticationEnabled(1);
		LogUtil.debug(TAG, "isBiometricAuthenticationEnabled:"+ enabled);
		if (!enabled)
		{
			 enabled = passwordPolicy.setBiometricAuthenticationEnabled(1, true);
			 LogUtil.info(TAG, "setBiometricAuthenticationEnabled: result" + enabled);
		}
	}

	@Override
	public boolean isAllowed() {
	    // Policy may be applied only when the container status equals 91.
	    return AbstractKnoxManager.getKnoxInstance().getContainerStatus() 
	    		== 91;		
	}

	/**
	 * Asks the container password policy to enforce a password change.
	 */
	@Override
	public boolean enforcePasswordChange() {
		Knox2Manager knoxAgent = (Knox2Manager)AbstractKnoxManager.getKnoxInstance(); 
		KnoxContainerManager ecm = knoxAgent.getKnoxContainerManager(SamsungAgent.getApp());
		PasswordPolicy passwordPolicy = ecm.getPasswordPolicy();

		// Returns the container's result as is; the shared-preference flag set by doApplyPolicy is
		// neither read nor cleared here.
		return passwordPolicy.enforcePwdChange();
	}
	
}
