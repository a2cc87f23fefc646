/*
 * Applies the loaded multi-factor authentication policy to the Knox container through one
 * synchronized, lazily created instance. It compares the policy value with the setting the
 * container reports and writes only on a difference. Turning enforcement on also stores a
 * shared-preference flag for a container password change. The single result goes to
 * KnoxNotificationUtils.
 */
package com.telravio.agent.samsung.knox.multifactorauthentication;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.agent.Knox2Manager;
import com.telravio.agent.samsung.utils.KnoxSharedPreferenceUtil;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.container.ContainerConfigurationPolicy;
import com.sec.enterprise.knox.container.KnoxContainerManager;

import java.util.HashMap;

public final class Knox2MultiFactorAuthenticationPolicyManager extends AbstractKnoxMultiFactorAuthenticationPolicyManager {

	private static final String TAG = "Knox2MultiFactorAuthenticationPolicyManager";
	private static Knox2MultiFactorAuthenticationPolicyManager instance = null;

	private Knox2MultiFactorAuthenticationPolicyManager() {
	}

	/**
	 * Synchronized, so concurrent first calls still produce one instance.
	 */
	public static synchronized Knox2MultiFactorAuthenticationPolicyManager getInstance() {
		if (instance == null) {
			instance = new Knox2MultiFactorAuthenticationPolicyManager();
		}

		return instance;
	}

	@Override
	public void applyPolicy() {
		if (!isAllowed()) {
			LogUtil.info(TAG, "Not in the right states to apply policy.");
		} else if (this.getPolicy().isPolicyApplied()) {
			LogUtil.info(TAG, "Policy was applied.");
		} else {
			// success starts true and becomes false only in the SecurityException handler, so the
			// result reflects whether the calls threw, not what they returned.
			boolean success = true;
			int successCount = 0;
			int total = 1;
			HashMap<String, Boolean> statusDetails = new HashMap<String, Boolean>();
			try {
				Knox2Manager knoxAgent = (Knox2Manager) AbstractKnoxManager
						.getKnoxInstance();
				KnoxContainerManager knoxManager = knoxAgent
						.getKnoxContainerManager(SamsungAgent.getApp());
				ContainerConfigurationPolicy ccp = knoxManager
						.getContainerConfigurationPolicy();

				MultiFactorAuthenticationPolicy multiFactorAuthenticationPolicy = (MultiFactorAuthenticationPolicy) this
						.getPolicy();
				boolean policyValue = multiFactorAuthenticationPolicy
						.isMultiFactorAuthenticationPolicyEnabled();
				boolean deviceValue = ccp.isMultifactorAuthenticationEnforced();

				LogUtil.debug(TAG, "policyValue " + policyValue
						+ " deviceValue " + deviceValue);
				// only change the configuration if the policy differs from the device setting
				if (policyValue != deviceValue) {
					ccp.enforceMultifactorAuthentication(policyValue);
					// only enforce on true
					if (policyValue == true) {
						KnoxSharedPreferenceUtil.setBoolean(
								"KNOX_PREFS_ENFORCE_CONTAINER_PASSWORD_CHANGE", true);
					}
				}

				// This is skipped when a SecurityException occurs, which keeps the changed flag
				// set so the next applyPolicy call tries again.
				multiFactorAuthenticationPolicy.setPolicyApplied(true);
			} catch (SecurityException e) {
				success = false;
				LogUtil.warning(TAG,
						"Failed to apply multi factor authentication policy. \n"
								+ e);
			}

			if (success) {
				successCount++;
			}

			LogUtil.debug(TAG, "success " + success + " successCount "
					+ successCount);

			statusDetails.put("knox_multi_factor_authentication_enable",
					success);
			// The total is 1, so the report is 1 of 1 on success and 0 of 1 after a
			// SecurityException.
			KnoxNotificationUtils.notify("knox_multi_factor_authentication", total,
					successCount, statusDetails);
		}
	}
}
