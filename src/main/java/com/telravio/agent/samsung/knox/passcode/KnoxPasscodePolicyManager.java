/*
 * Pushes a KnoxPasscodePolicy onto the Knox container's password policy through one shared
 * instance. applyPolicy goes on only when the container status is 91 and the shared applied flag
 * is clear. doApplyPolicy then handles each setting in turn: it normalises the value, compares it
 * with the container's current value and writes only on a difference. For most settings it also
 * tallies attempts, successes and per-key results. Afterwards it may set a forced-password-change
 * preference, marks the policy applied and sends a notification with the tallies. A
 * SecurityException sends a failure notification instead.
 */
package com.telravio.agent.samsung.knox.passcode;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.utils.DAUtils;
import com.telravio.agent.samsung.utils.KnoxSharedPreferenceUtil;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.ContainerPasswordPolicy;
import com.sec.enterprise.knox.EnterpriseContainerManager;

import java.util.HashMap;
import java.util.List;

public final class KnoxPasscodePolicyManager extends AbstractKnoxPasscodePolicyManager{
    private static final String TAG = "KnoxPasscodeManager";
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static KnoxPasscodePolicyManager instance;

    private KnoxPasscodePolicyManager() {
    }

    public static KnoxPasscodePolicyManager getInstance() {
        if(instance == null)
            instance = new KnoxPasscodePolicyManager();
        return instance;
    }

    private void doApplyPolicy(){
        LogUtil.info(TAG, "Attempt to apply passcode policy.");
        // The policy from the superclass must be a KnoxPasscodePolicy, or this cast throws
        // ClassCastException before the try block is entered.
        KnoxPasscodePolicy policy = (KnoxPasscodePolicy) getPolicy();
        try{
            final ComponentName deviceAdmin = DAUtils.getActiveDA(SamsungAgent.getApp());
            AbstractKnoxManager knoxAgent = AbstractKnoxManager.getKnoxInstance();
            EnterpriseContainerManager ecm = knoxAgent.getEnterpriseContainerManager();
            ContainerPasswordPolicy passwordPolicy = ecm.getPasswordPolicy();
            // totalCount counts tracked settings that were written, and succeedCount those whose
            // setter reported true. details maps a notification key to that result; all three go
            // into the final notification.
            int totalCount = 0;
            int succeedCount = 0;
            HashMap<String, Boolean> details = new HashMap<String, Boolean>();
            // Becomes true when a non-empty forbidden list is applied or the complex-character
            // minimum is raised. This forces a password change even if the current password still
            // passes.
            boolean shouldForceChangePassword = false;
            boolean result = false;

            List<String> reveivedForbiddenStrings = policy.getForbiddenStrings();
            List<String> currentForbiddenStrings = passwordPolicy.getForbiddenStrings(true);
            printList("receivedForbiddenStrings:", reveivedForbiddenStrings);

            // Writing only on a difference keeps unchanged settings out of the counts and details.
            // A null or empty received list still gets written when it differs, but it never
            // forces a password change.
            if(!isSameList(reveivedForbiddenStrings, currentForbiddenStrings)) {
                result = passwordPolicy.setForbiddenStrings(reveivedForbiddenStrings);
                LogUtil.debug(TAG, "actually setForbiddenStrings: result=" + result);
                details.put("knox_passcode_forbidden_string", result);
                totalCount++;
                if(result) {
                    succeedCount++;
                    if(reveivedForbiddenStrings != null && reveivedForbiddenStrings.size() > 0)
                        shouldForceChangePassword = true;
                }
            }

            // setPasswordMinimumLength gives no result here, so result is reset to true. The
            // minimum-length change is therefore always recorded and counted as a success.
            result = true;
            //get min password length
            int minPasswordLength = policy.getPasswordMinLength();
            // For example, a received -1 becomes 0 and a received 6 stays 6; if the container
            // already has 6, nothing is written or counted.
            minPasswordLength = (minPasswordLength == KnoxPasscodePolicy.DEFAULT_VALUE)? 0: minPasswordLength;
            if(minPasswordLength != passwordPolicy.getPasswordMinimumLength(deviceAdmin)) {
                passwordPolicy.setPasswordMinimumLength(deviceAdmin, minPasswordLength);
                LogUtil.debug(TAG, "setPasswordMinimumLength:" + minPasswordLength);
                details.put("knox_passcode_min_length", result);
                totalCount++;
                succeedCount++;
            }

            //get max character occurance
            int maxCharOccurance = policy.getMaxCharOccurance();
            maxCharOccurance = (maxCharOccurance == KnoxPasscodePolicy.DEFAULT_VALUE)?0:maxCharOccurance;
            if(maxCharOccurance != passwordPolicy.getMaximumCharacterOccurences()){
                result = passwordPolicy.setMaximumCharacterOccurrences(maxCharOccurance);
                LogUtil.debug(TAG, "actually setMaximumCharacterOccurrences:" + maxCharOccurance + " result=" + result);
                details.put("knox_passcode_max_char_occur", result);
                totalCount++;
                if(result) {
                    succeedCount++;
                }
            }

            //get max character sequence length
            int maxCharSequenceLength = policy.getMaxCharSequenceLength();
            maxCharSequenceLength = (maxCharSequenceLength == KnoxPasscodePolicy.DEFAULT_VALUE)?0:maxCharSequenceLength;
            if(maxCharSequenceLength != passwordPolicy.getMaximumCharacterSequenceLength()){
                result = passwordPolicy.setMaximumCharacterSequenceLength(maxCharSequenceLength);
                LogUtil.debug(TAG, "actually setMaximumCharacterSequenceLength:" + maxCharSequenceLength + " result=" + result);
                details.put("knox_passcode_max_char_seq_len", result);
                totalCount++;
                if(result) {
                    succeedCount++;
                }
            }
            
            //get max failed password attemps
            int maxFailedPasswordAttemps = policy.getMaxFailedPasswordAttempts();
            maxFailedPasswordAttemps = (maxFailedPasswordAttemps == KnoxPasscodePolicy.DEFAULT_VALUE)?0:maxFailedPasswordAttemps;
            if(maxFailedPasswordAttemps != passwordPolicy.getMaximumFailedPasswordsForDeviceDisable(deviceAdmin)){
                result = passwordPolicy.setMaximumFailedPasswordsForDeviceDisable(deviceAdmin, maxFailedPasswordAttemps);
                LogUtil.debug(TAG, "actually setMaximumFailedPasswordsForDeviceDisable:" + maxFailedPasswordAttemps + " result=" + result);
                details.put("knox_passcode_max_attempt", result);
                totalCount++;
                if(result) {
                    succeedCount++;
                }
            }
            
            //get max numbers sequence length
            int maxNumbericalLength = policy.getMaxNumericalSequenceLength();
            maxNumbericalLength = (maxNumbericalLength == KnoxPasscodePolicy.DEFAULT_VALUE)?0:maxNumbericalLength;
            if(maxNumbericalLength != passwordPolicy.getMaximumNumericSequenceLength()){
                result = passwordPolicy.setMaximumNumericSequenceLength(maxNumbericalLength);
                LogUtil.debug(TAG, "actually setMaximumNumericSequenceLength:" + maxNumbericalLength + " result=" + result);
                details.put("knox_passcode_max_num_seq_len", result);
                totalCount++;
                if(result) {
                    succeedCount++;
                }
            }
            //min characters change in password
            int minPasswordChangeLength = policy.getMinPasswordChangeLength();
            minPasswordChangeLength = (minPasswordChangeLength == KnoxPasscodePolicy.DEFAULT_VALUE)?0: minPasswordChangeLength;
            if(minPasswordChangeLength != passwordPolicy.getMinimumCharacterChangeLength()) {
                result = passwordPolicy.setMinimumCharacterChangeLength(minPasswordChangeLength);
                LogUtil.debug(TAG, "actually setMinimumCharacterChangeLength:" + minPasswordChangeLength + " result:" + result);
                details.put("knox_passcode_min_char_change_len", result);
                totalCount++;
                if(result) {
                    succeedCount++;
                }
            }

            //get min characters needed of alphabet, numerical and other special character
            int minPasswordComplexChars = policy.getMinPasswordComplexChars();
            minPasswordComplexChars = (minPasswordComplexChars == KnoxPasscodePolicy.DEFAULT_VALUE)?0:minPasswordComplexChars;

            // The complex-character setting is written without being counted in totalCount or
            // succeedCount and without a details entry.
            int currentMinCompleChars = passwordPolicy.getMinPasswordComplexChars(deviceAdmin);
            LogUtil.debug(TAG, "currentMinCompleChars: " + currentMinCompleChars + " minPasswordComplexChars required: " + minPasswordComplexChars);
            if(minPasswordComplexChars != currentMinCompleChars) {
                passwordPolicy.setMinPasswordComplexChars(deviceAdmin, minPasswordComplexChars);
                // Only raising the requirement, such as 0 to 2, forces a change; lowering it, such
                // as 2 to 0, does not.
                if(minPasswordComplexChars > currentMinCompleChars)
                    shouldForceChangePassword = true;
                LogUtil.debug(TAG, "actually setMinPasswordComplexChars:" + minPasswordComplexChars);
            }

            //get password expired days
            int passwordExpires = policy.getPasswordExpireDays();
            // Expiry and history changes are put in details as true but are not added to
            // totalCount or succeedCount.
            passwordExpires = (passwordExpires == KnoxPasscodePolicy.DEFAULT_VALUE)?0:passwordExpires;
            if(passwordExpires != passwordPolicy.getPasswordExpires(deviceAdmin)) {
                passwordPolicy.setPasswordExpires(deviceAdmin, passwordExpires);
                LogUtil.debug(TAG, "actually setPasswordExpires:" + passwordExpires);
                details.put("knox_passcode_pwd_expired", true);
            }

            int passwordHistory = policy.getPasswordHistory();
            passwordHistory = (passwordHistory == KnoxPasscodePolicy.DEFAULT_VALUE)?0:passwordHistory;
            if(passwordHistory != passwordPolicy.getPasswordHistory(deviceAdmin)) {
                passwordPolicy.setPasswordHistory(deviceAdmin, passwordHistory);
                LogUtil.debug(TAG, "actually setPasswordHistory:" + passwordHistory);
                details.put("knox_passcode_pwd_history", true);
            }

            int passwordLockDelaySeconds = policy.getPasswordLockDelaySeconds();
            passwordLockDelaySeconds = (passwordLockDelaySeconds == KnoxPasscodePolicy.DEFAULT_VALUE)?0:passwordLockDelaySeconds;
            // The lock delay is compared with and written through the container's
            // maximum-time-to-lock getter and setter.
            if(passwordLockDelaySeconds != passwordPolicy.getMaximumTimeToLock(deviceAdmin)) {
                result = passwordPolicy.setMaximumTimeToLock(deviceAdmin, passwordLockDelaySeconds);
                LogUtil.debug(TAG, "actually setMaximumTimeToLock:" + passwordLockDelaySeconds + " result=" + result);
                details.put("knox_passcode_lock_delay", result);
                totalCount++;
                if(result) {
                    succeedCount++;
                }
            }

            Boolean showPassword = policy.isEnablePasswordVisibility();
            // Unset visibility becomes true, so the container's visibility is switched on unless
            // the policy explicitly says false.
            showPassword = (showPassword == null)?true:showPassword;
            if(showPassword.booleanValue() != passwordPolicy.isPasswordVisibilityEnabled()) {
                result = passwordPolicy.setPasswordVisibilityEnabled(showPassword);
                LogUtil.debug(TAG, "actually setPasswordVisibilityEnabled:" + showPassword + " result=" + result);
                details.put("knox_passcode_visibility", result);
                totalCount++;
                if(result) {
                    succeedCount++;
                }
            }

            int passwordQuality = policy.getPasswordQuality();
            int currentQuality = passwordPolicy.getPasswordQuality(deviceAdmin);
            passwordQuality = (passwordQuality == KnoxPasscodePolicy.DEFAULT_VALUE)?0:passwordQuality;
            // complex characters need at least the complex quality
            final int requiredQuality = (minPasswordComplexChars > 0)?DevicePolicyManager.PASSWORD_QUALITY_COMPLEX:DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
            LogUtil.debug(TAG, "currentQuality: " + currentQuality + " requiredQuality " + requiredQuality + " cloudQuality:" + passwordQuality);
            // Takes the larger of the received quality and the floor. For example, a received -1
            // becomes 0, and with 2 complex characters the floor lifts it to
            // PASSWORD_QUALITY_COMPLEX; a received value above the floor is kept as is.
            passwordQuality = (passwordQuality > requiredQuality)?passwordQuality:requiredQuality;
            if(passwordQuality != currentQuality){
                passwordPolicy.setPasswordQuality(deviceAdmin, passwordQuality);
                details.put("knox_passcode_pwd_quality", true);
            } else {
                LogUtil.debug(TAG, "Password quality is set by more restrictive value:"
                        + requiredQuality);
            }

            // Checked after all writes, so sufficiency is judged against the new rules. The
            // preference is only ever set to true here, never cleared.
            boolean isActivePwdSufficient = passwordPolicy.isActivePasswordSufficient();
            LogUtil.debug(TAG, "isActivePwdSufficient:" + isActivePwdSufficient + ", enforcePasswordPolicyChanged="+shouldForceChangePassword);
            if(!isActivePwdSufficient || shouldForceChangePassword) {
                KnoxSharedPreferenceUtil.setBoolean("KNOX_PREFS_ENFORCE_CONTAINER_PASSWORD_CHANGE",
                        true);
            }

            // Marked applied even when some setters returned false, so applyPolicy will not retry
            // until the shared flag is set again.
            policy.setPolicyApplied(true);
            KnoxNotificationUtils.notify("knox_passcode", totalCount, succeedCount, details);
        }catch(SecurityException ex) {
            LogUtil.warning(TAG, "Failed to apply password policy. \n"+ex);
            KnoxNotificationUtils.notify("knox_passcode", false);
        }
    }

    @Override
    public void applyPolicy() {
        // The container-status check comes first, then the applied flag; doApplyPolicy runs only
        // when the first passes and the second is false.
        if(!isAllowed()) {
            LogUtil.info(TAG, "Not in the right states to apply policy.");
        } else if (getPolicy().isPolicyApplied()) {
            LogUtil.info(TAG, "Policy was applied.");
        }else {
            doApplyPolicy();
        }
    }

    @Override
    public boolean isAllowed(){
        AbstractKnoxManager knoxAgent = AbstractKnoxManager.getKnoxInstance();
        // Allowed only when the Knox manager reports a container status equal to 91.
        return knoxAgent.getContainerStatus() == 91;
    }

    @Override
    public boolean enforcePasswordChange() {
        AbstractKnoxManager knoxAgent = AbstractKnoxManager.getKnoxInstance();
        EnterpriseContainerManager ecm = knoxAgent.getEnterpriseContainerManager();
        ContainerPasswordPolicy passwordPolicy = ecm.getPasswordPolicy();
        // Returns the container policy's enforcePwdChange result and does not touch the
        // shared-preference flag set in doApplyPolicy.
        return passwordPolicy.enforcePwdChange();
    }
}
