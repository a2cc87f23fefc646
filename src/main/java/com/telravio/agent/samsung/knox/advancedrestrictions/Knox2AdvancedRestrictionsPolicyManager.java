package com.telravio.agent.samsung.knox.advancedrestrictions;

import android.app.admin.DevicePolicyManager;
import android.app.enterprise.DeviceInventory;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.SecurityPolicy;
import android.content.ComponentName;
import android.content.Context;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.utils.DAUtils;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.AdvancedRestrictionPolicy;
import com.sec.enterprise.knox.EnterpriseKnoxManager;

import java.util.HashMap;

/**
 * 
 * This class contains knox 2.x related advanced restrictions policy
 * functionality
 * 
 */
public final class Knox2AdvancedRestrictionsPolicyManager extends AbstractKnoxAdavancedRestrictionsPolicyManager {

	private final static String TAG = "Knox2AdvancedRestrictionsPolicyManager";
	private static Knox2AdvancedRestrictionsPolicyManager mInstance = null;

	private Knox2AdvancedRestrictionsPolicyManager() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized Knox2AdvancedRestrictionsPolicyManager getInstance() {
		if (mInstance == null) {
			mInstance = new Knox2AdvancedRestrictionsPolicyManager();
		}			
		return mInstance;
	}

	/**
	 * <p>
	 * Apply the advanced restrictions policy directly and mark it as applied.
	 * </p>
	 */
	@Override
	public void applyPolicy() {

		if (!isAllowed()) {
			LogUtil.info(TAG, "Not in the right states to apply policy.");
			return;
		}
		// Applied is the inverse of the stored changed flag, so this returns early until that flag
		// is set again.
		if (getPolicy().isPolicyApplied()) {
			LogUtil.info(TAG, "Policy was applied.");
			return;
		}

		// Stays true when device and policy already agree, which counts the setting as a success
		// without any device call.
		boolean success = true;
		int successCount = 0;
		int total = 0;
		HashMap<String, Boolean> statusDetails = new HashMap<String, Boolean>();
		EnterpriseKnoxManager knoxManger = AbstractKnoxManager.getKnoxInstance().getKnoxManager();
		AdvancedRestrictionPolicy arp = knoxManger.getAdvancedRestrictionPolicy(SamsungAgent.getApp());
		KnoxAdavanceRestrictionPolicy karp = (KnoxAdavanceRestrictionPolicy) getPolicy();
		
		/* ODE Trusted Boot verification */
		boolean deviceValue  = arp.isODETrustedBootVerificationEnabled();
		boolean policyValue = karp.getODETrustedBootVerification();
		LogUtil.debug(TAG,"ode, deviceValue =" + deviceValue + ", policyValue()=" + policyValue);
		total++;
		// Only a mismatch triggers a device call.
		if (deviceValue !=  policyValue ) {
			success = arp.enableODETrustedBootVerification(policyValue);
		}
		statusDetails.put("knox_advancedrestrictions_ode_trusted_boot_verification", success);
		LogUtil.debug(TAG,"enableODETrustedBootVerification result=" + success);
		if (success) {
			successCount++;
		}
		
		/* CC mode */
		policyValue = karp.getCCMode();
		deviceValue = arp.isCCModeEnabled(true);
		LogUtil.debug(TAG,"CC mode, policyValue = " + policyValue + " , deviceVlaue=" + deviceValue);
		total++;
		// Reset so that the ODE result does not carry into the CC mode count.
		success = true;
		if (policyValue) // Enable CC Mode
		{
			// The check also zeroes password history and sets the wipe attempts when storage is
			// encrypted, so it runs only when enabling.
			boolean precondition = checkCCModePreconditions();
			LogUtil.debug(TAG,"precondition=" + precondition);
			// Reported as a failure even when CC mode is switched off below.
			if (!precondition) // Precondition for enabling CC Mode is not met.
			{
				success = false;
				// Already enabled. Disable it.
				if (deviceValue)
				{
					boolean result = arp.setCCMode(false);
					LogUtil.debug(TAG,"reset cc mode before apply policy : " + result);
				}
					
			}
			else
			{
				if (!deviceValue) // if not enabled.
				{
					success = arp.setCCMode(policyValue);
					LogUtil.debug(TAG,"setCCMode, success=" + success);
				}
			}
		}
		else {
			if (deviceValue) {
				success = arp.setCCMode(policyValue);
			}
		}
				
		statusDetails.put("knox_advancedrestrictions_cc_mode", success);
		if (success) {
			successCount++;
		}
		LogUtil.debug(TAG,"success " + success  +" successCount " + successCount);
		
		// Update to mark it has been applied.
		karp.setPolicyApplied(true);
		// Here total is always 2 and successCount is 0 to 2.
		KnoxNotificationUtils.notify("knox_advancedrestrictions", total, successCount, statusDetails);

	}

	/**
	 * Check if SD card is available, the result will be used by
	 * checkCCModePreconditions().
	 * 
	 * @return the result.
	 */
	private boolean checkSDCardAvailable() {
		boolean result = false;
		try {
			Context context = SamsungAgent.getApp().getApplicationContext();
			EnterpriseDeviceManager edm = new EnterpriseDeviceManager(context);
			DeviceInventory deviceInventory = edm.getDeviceInventory();
			// Any positive free external capacity counts as an SD card being present; a
			// SecurityException leaves the result false.
			if (deviceInventory.getAvailableCapacityExternal() > 0) {
				result = true;		
			} else {
				result = false;
			}

		} catch (SecurityException securityException) {
			LogUtil.warning(TAG, securityException);
		}
		LogUtil.debug(TAG,"checkSDCardAvailable, result=" + result);
		return result;

	}

	/**
	 * <pre>
	 * Check preconditions before enabling CC Mode.
	 * The following conditions must be met:
	 * 1.The external storage (if available) and internal storage are encrypted.
	 * If they are, the password history is reset and the maximum failed
	 * passwords for wipe is set to the policy value.
	 * </pre>
	 *
	 * @return true if meet the preconditions
	 */
	private boolean checkCCModePreconditions() {
		// Starts true so that a missing SD card skips the external check. A SecurityException
		// makes the result false, since the checks or settings after it did not run.
		boolean result = true;
		try {
			Context context = SamsungAgent.getApp().getApplicationContext();

			EnterpriseDeviceManager edm = new EnterpriseDeviceManager(context);
			SecurityPolicy security = edm.getSecurityPolicy();

			/* Check whether the external storage is encrypted */
			if (checkSDCardAvailable()) {
				result = security.isExternalStorageEncrypted();
				LogUtil.debug(TAG, "isExternalStorageEncrypted-->result="+result);
			}
			/* Check whether the internal storage is encrypted */
			if (result) {
				// Reached only if the external check passed or was skipped.
				result = security.isInternalStorageEncrypted();
				LogUtil.debug(TAG, "isInternalStorageEncrypted-->result="+result);
			}
			DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName deviceAdmin = DAUtils.getActiveDA(context);
			/*  Zero the password history to disable it */
			 if (result) {
				 int historyLength = dpm.getPasswordHistoryLength(deviceAdmin);
				 if(historyLength != 0){
				   dpm.setPasswordHistoryLength(deviceAdmin, 0);
				     LogUtil.debug(TAG, "rest password history.");
				  }
			 }
					
			/*
			 * Set the max failed passwords for wipe to the policy value.
			 */
			if (result) {
				{
					 /*
			         * maxAttemptsBeforeWipe; number of failed passwords
			         * attempts before the device will wipe its system (internal
			         * flash) and be reset to factory defaults..
			         */
					int maxAttemptsBeforeWipe = dpm.getMaximumFailedPasswordsForWipe(deviceAdmin);
					KnoxAdavanceRestrictionPolicy policy = (KnoxAdavanceRestrictionPolicy) getPolicy();
					// This is 10 when the CC mode JSON lacks the key, and 0 when the policy had no
					// CC mode entry.
					int ccModeMaxAttemptsBeforeWipe = policy.getMaxAttemptsBeforeWipe();
					LogUtil.debug(TAG, "maxAttemptsBeforeWipe=" + maxAttemptsBeforeWipe
							+ ", ccModeMaxAttemptsBeforeWipe=" + ccModeMaxAttemptsBeforeWipe);
					if (maxAttemptsBeforeWipe != ccModeMaxAttemptsBeforeWipe) { 
						dpm.setMaximumFailedPasswordsForWipe(deviceAdmin, ccModeMaxAttemptsBeforeWipe);
						LogUtil.debug(TAG, "set maximum failed passwords for wipe");

					}
				}
			}

		} catch (SecurityException securityException) {
			LogUtil.warning(TAG, securityException);
			result = false;
		}

		return result;
	}

}
