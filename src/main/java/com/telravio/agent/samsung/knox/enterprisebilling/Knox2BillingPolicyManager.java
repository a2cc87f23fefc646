/*
 * Applies the loaded billing setting, a JSON string, to the Knox 2 container's enterprise billing
 * policy. applyPolicy checks the container state and the applied flag, then calls
 * applyBillingSetting. That method unbinds whatever profile is bound to "*". It then parses the
 * setting through getEnterpriseBillingProfile and has updateBillingProfile create or update that
 * profile while removing all others, before binding every app to it and activating it. With no
 * setting at all, every available profile is removed instead. The single outcome is reported
 * through KnoxNotificationUtils.notify.
 */
package com.telravio.agent.samsung.knox.enterprisebilling;

import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.agent.Knox2Manager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.billing.EnterpriseApn;
import com.sec.enterprise.knox.billing.EnterpriseBillingPolicy;
import com.sec.enterprise.knox.billing.EnterpriseBillingProfile;
import com.sec.enterprise.knox.container.KnoxContainerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Knox2BillingPolicyManager extends AbstractKnoxBillingPolicyManager
{
	public static final String TAG = "KnoxBillingPolicyManager";
	public static final String PROFILE_NAME = "ProfileName";
	public static final String APN = "APN";
	public static final String NAME = "name";
	public static final String MNC = "MNC";
	public static final String MCC = "MCC";

	/**
	 * Lazily created by getInstance and then shared by every caller.
	 */
	private static Knox2BillingPolicyManager mInstance;

	private Knox2BillingPolicyManager()
	{
	}

	public static Knox2BillingPolicyManager getInstance()
	{
		if (mInstance == null)
			mInstance = new Knox2BillingPolicyManager();

		return mInstance;
	}

	@Override
	public void applyPolicy()
	{
		if (!isAllowed())
		{
			LogUtil.info(TAG, "Not in the right states to apply policy.");
			return;
		}

		// The applied state is read from the provider's billing-changed flag through
		// KnoxBillingPolicies, so work is done only while that flag reports a change.
		if (getPolicy().isPolicyApplied())
		{
			LogUtil.info(TAG, "Policy was applied.");
			return;
		}

		int total = 0;
		int successCount = 0;
		HashMap<String, Boolean> statusDetails = new HashMap<String, Boolean>();

		// The total is always 1, because the one billing setting is the only item reported.
		total++;
		try
		{
			successCount += applyBillingSetting(statusDetails);
			// This is reached whenever no SecurityException escapes, even when the setting failed,
			// so a false outcome still clears the changed flag and is visible only in
			// statusDetails.
			getPolicy().setPolicyApplied(true);
		} catch (SecurityException e)
		{
			LogUtil.warning(TAG, "Failed to apply billing policies " + e);
		}

		// A notification is sent on both paths; after a SecurityException, statusDetails is empty
		// and successCount is 0.
		KnoxNotificationUtils.notify("knox_billing", total, successCount, statusDetails);
	}

	/**
	 * Returns 1 if the final result is true and 0 otherwise, and records that same result under
	 * "knox_billing_setting".
	 */
	private int applyBillingSetting(HashMap<String, Boolean> statusDetails)
	{
		boolean result = false;
		int successCount = 0;
		// The cast requires the shared Knox instance to be a Knox2Manager; any other subclass
		// throws ClassCastException here.
		Knox2Manager knoxAgent = (Knox2Manager) AbstractKnoxManager.getKnoxInstance();
		KnoxContainerManager knoxContainerManager = knoxAgent.getKnoxContainerManager();
		EnterpriseBillingPolicy billingPolicy = knoxContainerManager.getEnterpriseBillingPolicy();

		// When no billing policy is available, result stays false and is recorded as a failure.
		if (billingPolicy != null)
		{
			// Unbind all apps from the currently bound profile, if any.
			EnterpriseBillingProfile bindedProfile = billingPolicy.getBoundedProfile("*");
			LogUtil.debug(TAG, "bindedProfile: " + bindedProfile);
			if (bindedProfile != null)
			{
				String oldProfileName = bindedProfile.getProfileName();
				List<String> list = new ArrayList<String>();
				list.add("*");
				// With no billing setting, the reported result is this unbind outcome, or false when
				// nothing was bound.
				result = billingPolicy.unbindAppsFromProfile(oldProfileName, list);
				LogUtil.debug(TAG, "unbind Profile:" + oldProfileName + " result: " + result);
			}
			EnterpriseBillingProfile newProfile = getEnterpriseBillingProfile();
			if (newProfile != null)
			{
				result = updateBillingProfile(billingPolicy, newProfile);
				LogUtil.debug(TAG, "updateBillingProfile " + result);
				String newProfileName = newProfile.getProfileName();

				// Each step runs only if the previous one succeeded, so result ends false at the
				// first failing step: update or create, then bind, then activate.
				if (result)
				{
					List<String> newlist = new ArrayList<String>();
					newlist.add("*");
					result = billingPolicy.bindAppsToProfile(newProfileName, newlist);
					LogUtil.debug(TAG, "bind profile : " + newProfileName + " result: " + result);
				}

				if (result)
				{
					// An already active profile is left alone, so result keeps the true value from
					// binding.
					boolean isActivated = billingPolicy.isProfileActive(newProfileName);
					if (!isActivated)
						result = billingPolicy.activateProfile(newProfile.getProfileName(), true);
					LogUtil.debug(TAG, "activate profile: " + newProfileName + " isActivated: " + isActivated + " result: " + result);
				}
			}
			else if (((KnoxBillingPolicies) getPolicy()).getBillingSetting() != null)
			{
				// A setting that does not parse fails and leaves the profiles as they are.
				result = false;
			}
			else
			{
				// No billing setting: remove all available profiles.
				List<String> listProfiles = billingPolicy.getAvailableProfiles();
				if (listProfiles != null)
				{
					for (String oneProfile : listProfiles)
					{
						boolean isActivate = billingPolicy.isProfileActive(oneProfile);
						boolean remove = billingPolicy.removeProfile(oneProfile);
						LogUtil.debug(TAG, "Profile " + oneProfile + " remove " + remove + " isActivate: " + isActivate);
					}
				}
			}

		}

		statusDetails.put("knox_billing_setting", result);
		if (result)
		{
			successCount++;
		}
		return successCount;
	}

	/**
	 * Expects a shape such as {"ProfileName":"x","APN":[{"name":"a","MNC":"b","MCC":"c"}]} and
	 * returns null when there is no setting or when parsing fails.
	 */
	private EnterpriseBillingProfile getEnterpriseBillingProfile()
	{
		KnoxBillingPolicies myPolicies = (KnoxBillingPolicies) getPolicy();
		String strJson = myPolicies.getBillingSetting();
		EnterpriseBillingProfile profile = null;

		if (strJson != null)
		{
			try
			{
				JSONObject jobj = new JSONObject(strJson);
				// A missing key, or an APN value that is not an array, throws JSONException, which
				// is caught below, so null is returned.
				String profileName = jobj.getString(PROFILE_NAME);
				JSONArray arr = jobj.getJSONArray(APN);

				if (arr != null && profileName != null)
				{
					// List of enterpriseAPN
					List<EnterpriseApn> listOfApns = new ArrayList<EnterpriseApn>();
					int len = arr.length();
					for (int i = 0; i < len; i++)
					{
						JSONObject objOfAPN = arr.getJSONObject(i);
						// Every APN entry must have name, MNC and MCC, and the constructor below
						// takes them in the order name, MCC, MNC.
						String apnName = objOfAPN.getString(NAME);
						String apnMNC = objOfAPN.getString(MNC);
						String apnMCC = objOfAPN.getString(MCC);
						LogUtil.debug(TAG, "num: " + i + " name: " + apnName + " mnc: " + apnMNC + " mcc " + apnMCC);
						// Create enterpriseApn object and add it to the list of
						// apns.

						EnterpriseApn enterpriseApn = new EnterpriseApn(apnName, apnMCC, apnMNC);
						listOfApns.add(enterpriseApn);
					}
					// The profile is built only after every entry has parsed, so one bad APN entry
					// yields no profile at all.
					profile = new EnterpriseBillingProfile(profileName);
					// list of apns

					profile.addApnsToProfile(listOfApns);
				}
				else
				{
					LogUtil.error(TAG, "Missing either ProfileName or APN feild");
				}
			} catch (JSONException e)
			{
				// A parse failure returns null, which the caller reports as a failure, unlike
				// having no setting.
				LogUtil.error(TAG, e.getMessage());
			}
		}
		return profile;
	}

	/**
	 * For example, with available profiles [A, B] and profile B, A is removed and B is updated, so
	 * the result is the outcome of the update. With [A] alone, A is removed and B is created.
	 */
	private boolean updateBillingProfile(EnterpriseBillingPolicy ebp, EnterpriseBillingProfile profile)
	{
		boolean result = false;

		if (profile != null)
		{
			String profileName = profile.getProfileName();
			LogUtil.debug(TAG, "profileName: " + profileName);
			boolean created = false;

			// A null list skips the loop, and the profile is then created.
			List<String> alist = ebp.getAvailableProfiles();
			if (alist != null)
			{
				// Every other available profile is removed, so only the named one remains. result
				// reflects the update or create; removal outcomes are only logged.
				for (String p : alist)
				{
					LogUtil.debug(TAG, "avaiable: " + p);
					if (p.equals(profileName))
					{
						result = ebp.updateProfile(profile);
						created = true;
						LogUtil.debug(TAG, "update profile: " + p);
					}
					else
					{
						// Remove any other profile.
						ebp.removeProfile(p);
						LogUtil.debug(TAG, "remove profile " + p);
					}
				}
			}

			if (!created)
			{
				result = ebp.createProfile(profile);
				LogUtil.debug(TAG, "create profile success: " + result);
			}
		}
		else
		{
			LogUtil.debug(TAG, "profile is null");
		}
		return result;
	}
}
