/*
 * Builds a GooglePlayPolicy from the provider's Google Play settings and allows policy work only
 * for one container status. loadPolicy must run before a subclass's applyPolicy reads the policy
 * through getPolicy.
 */
package com.telravio.agent.samsung.knox.googleplay;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.PolicyKeyConstants;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.utils.LogUtil;

import java.util.Map;

public abstract class AbstractKnoxGooglePlayPolicyManager extends AbstractKnoxPolicyManager {

	private static final String TAG = "AbstractKnoxGooglePlayPolicyManager";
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
		Map<Integer, String> policyMap = KnoxProviderUtils.getGooglePlayPolicies();

		// An empty map gives a default policy, and Google Play stays disabled because the boolean
		// field starts false.
		if (policyMap.size() == 0) {
			LogUtil.debug(TAG,
					"No policies defined, use default settings");
			setPolicy(new GooglePlayPolicy());
		} else {
			GooglePlayPolicy newPolcies = new GooglePlayPolicy();
			String strVal = policyMap
					.get(PolicyKeyConstants.KNOX_ENABLE_GOOGLE_PLAY);
			// A missing key keeps the default false. Boolean.valueOf is case-insensitive, so
			// "TRUE" gives true and "yes" gives false.
			if (strVal != null) {
				newPolcies
						.setGooglePlayEnabled(Boolean.valueOf(strVal));
			}

			setPolicy(newPolcies);
		}
	}
}
