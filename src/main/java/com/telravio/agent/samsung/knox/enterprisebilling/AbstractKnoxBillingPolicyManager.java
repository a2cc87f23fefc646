package com.telravio.agent.samsung.knox.enterprisebilling;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.PolicyKeyConstants;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.telravio.android.utils.DeviceUtils;
import com.sec.enterprise.knox.EnterpriseKnoxManager;

import java.util.Map;

/**
 * Base for billing managers. Billing policy applies only in an active container on a Knox SDK of
 * version 2.2 or later.
 */
public abstract class AbstractKnoxBillingPolicyManager extends AbstractKnoxPolicyManager
{
	private static final String TAG = "AbstractKnoxBillingPolicyManager";

	@Override
	public boolean isAllowed()
	{
		// 91: container is active
		return (AbstractKnoxManager.getKnoxInstance().getContainerStatus() == 91 && isKnoxSplitbillingSupported());
	}

	@Override
	public boolean isAllowed(int command)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void loadPolicy()
	{
		LogUtil.debug(TAG, "LoadPolicy == ");

		KnoxBillingPolicies tempPolicies = new KnoxBillingPolicies();
		Map<Integer, String> policyMap = KnoxProviderUtils.getProfilePolicies(PolicyKeyConstants.KNOX_BILLING_PROFILE);

		// An empty map and a missing billing setting key both leave the billing setting null. The Knox 2
		// manager treats that as a request to remove all profiles.
		if (policyMap.size() == 0)
		{
			LogUtil.debug(TAG, "No policies defined, use default settings");
			// No policies defined, use default settings.
			setPolicy(tempPolicies);
		}
		else
		{
			LogUtil.debug(TAG, "load the billing setting");
			String value = policyMap.get(PolicyKeyConstants.KNOX_BILLING_SETTING);
			if (value != null)
			{
				tempPolicies.setBillingSetting(value);
			}
			LogUtil.debug(TAG, "set the new policy");
			setPolicy(tempPolicies);
		}
	}

	public boolean isKnoxSplitbillingSupported()
	{
		boolean result = false;
		EnterpriseKnoxManager manager = AbstractKnoxManager.getKnoxInstance().getKnoxManager();
		// No Knox manager means split billing is reported as unsupported.
		if (manager != null)
		{
			// The version enum's name is compared against the 2.2 constant's name.
			String version = manager.getVersion().name();
			// if the current version is equal or later than the second argument.
			result = DeviceUtils.isFirstVersionEqualOrLaterThanSecond(version, "KNOX_ENTERPRISE_SDK_VERSION_2_2");
		}
		return result;
	}

}
