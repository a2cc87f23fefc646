/*
 * Builds a MultiFactorAuthenticationPolicy from the provider's multi-factor authentication profile
 * and allows policy work only for one container status. loadPolicy must run before a subclass's
 * applyPolicy reads the policy through getPolicy.
 */
package com.telravio.agent.samsung.knox.multifactorauthentication;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.PolicyKeyConstants;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.utils.LogUtil;

import java.util.Map;

public abstract class AbstractKnoxMultiFactorAuthenticationPolicyManager extends AbstractKnoxPolicyManager {
	private static final String TAG = "AbstractKnoxMultiFactorAuthenticationPolicyManager";

	@Override
	public boolean isAllowed() {
		// Allowed only when the container status equals 91; for any other status, applyPolicy logs
		// and does nothing.
		return AbstractKnoxManager.getKnoxInstance().getContainerStatus() == 91;
	}

	@Override
	public boolean isAllowed(int command) {
		// There is no per-command check for this policy, so any call fails at once.
		throw new UnsupportedOperationException();
	}

	@Override
	public void loadPolicy() {
		// Policies come from the profile named by this constant, not from a dedicated getter.
		Map<Integer, String> policyMap = KnoxProviderUtils.getProfilePolicies(PolicyKeyConstants.KNOX_MULTI_FACTOR_AUTHENTICATION_PROFILE);

		// An empty map gives a default policy that leaves enforcement false.
		if (policyMap.size() == 0) {
			LogUtil.debug(TAG,
					"No policies defined, use default settings");
			setPolicy(new MultiFactorAuthenticationPolicy());
		} else {
			MultiFactorAuthenticationPolicy newPolcies = new MultiFactorAuthenticationPolicy();
			String strVal = policyMap
					.get(PolicyKeyConstants.KNOX_MULTI_FACTOR_AUTHENTICATION);
			// A missing key keeps false. Boolean.valueOf gives true only for "true" in any letter
			// case, so "1" gives false.
			if (strVal != null) {
				newPolcies
						.setMultiFactorAuthenticationPolicy(Boolean.valueOf(strVal));
			}

			setPolicy(newPolcies);
		}
	}
}
