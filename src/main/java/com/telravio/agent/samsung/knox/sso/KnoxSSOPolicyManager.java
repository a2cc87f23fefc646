package com.telravio.agent.samsung.knox.sso;

import android.preference.PreferenceManager;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.EnterpriseContainerManager;
import com.sec.enterprise.knox.EnterpriseSSOPolicy;
import com.sec.enterprise.knox.EnterpriseSSOPolicy2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Manages KnoxSSOPolicy.
 * 
 */
public final class KnoxSSOPolicyManager extends AbstractKnoxSSOPolicyManager {

	private static final String TAG = "KnoxSSOPolicyManager";

	// Singleton instance of the SSOPolicy Manager
	private static KnoxSSOPolicyManager instance = null;

	private KnoxSSOPolicyManager() {
	}

	/**
	 * Get a KnoxSSOPolicyManager instance. If the instance is not created yet, the
	 * method creates one and returns it. Otherwise the same instance is
	 * returned.
	 * 
	 * @return
	 */
	public static KnoxSSOPolicyManager getInstance() {
		if (instance == null) {
			instance = new KnoxSSOPolicyManager();
		}
		return instance;
	}

	/**
	 * Trigger SSO Setup
	 */
	public static void triggerSSOSetup() {
		try {
			if (isEnterpriseSSOPolicy2Exsit()) {
				// Constructing the policy object is the whole setup action here. The object itself
				// is only logged.
				EnterpriseSSOPolicy2 ssoPolicy = new EnterpriseSSOPolicy2(
						AbstractKnoxManager.getKnoxInstance().getContainerId());
				LogUtil.info(TAG, "Trigger SSOPolicy2 Setup, ssoPolicy="
						+ ssoPolicy.toString());
			} else {
				// get EnterpriseContainerManager
				AbstractKnoxManager knoxAgent = AbstractKnoxManager
						.getKnoxInstance();
				EnterpriseContainerManager ecm = knoxAgent
						.getEnterpriseContainerManager();
				if (ecm == null) {
					LogUtil.debug(TAG,
							"EnterpriseContainerManager is null, skip");
					return;
				}

				try {
					// Blocks the calling thread for 500 ms before the policy is fetched. An
					// interruption is only logged, and the fetch still happens.
					Thread.sleep(500);
				} catch (Throwable t) {
					LogUtil.warning(TAG, t);
				}

				EnterpriseSSOPolicy ssoPolicy = ecm.getEnterpriseSSOPolicy();
				LogUtil.info(TAG, "Trigger SSO Setup, ssoPolicy="
						+ ssoPolicy.toString());
			}
		} catch (Exception e) {
			LogUtil.warning(TAG, e);
		} catch (NoSuchMethodError e) {
			LogUtil.warning(TAG, "SSO API is not supported", e);
		}
	}

	/**
	 * Apply SSO Policy
	 */
	@Override
	public void applyPolicy() {
		if (!isAllowed()) {
			LogUtil.info(TAG, "Not in the right states to apply policy.");
			return;
		}
		// isEnterpriseSSOPolicy2Exsit builds a throwaway EnterpriseSSOPolicy2 each call, so this
		// path constructs a second instance.
		if (isEnterpriseSSOPolicy2Exsit()) {
			applyPolicyWithEnterpriseSSOPolicy2();
		} else {
			applyPolicyWithEnterpriseSSOPolicy();
		}
	}

	/**
	 * Apply SSO policy with Knox EnterpriseSSOPolicy2
	 */
	private void applyPolicyWithEnterpriseSSOPolicy2() {
		KnoxSSOPolicy knoxSSOPolicy = (KnoxSSOPolicy) getPolicy();
		// Do not apply the changes if the policy was applied before
		if (knoxSSOPolicy.isPolicyApplied()) {
			LogUtil.info(TAG, "Policy was applied.");
			return;
		}

		try {
			// Get EnterpriseSSOPolicy2 instance
			EnterpriseSSOPolicy2 ssoPolicy = new EnterpriseSSOPolicy2(
					AbstractKnoxManager.getKnoxInstance().getContainerId());

			// The existing customer id is read only for logging. It does not affect what gets
			// written.
			String existCustomerId = ssoPolicy.getSSOCustomerId(SSO_TYPE);
			LogUtil.info(TAG, "Existing customerID:" + existCustomerId);

			try {
				Thread.sleep(500);
			} catch (Throwable t) {
				LogUtil.warning(TAG, t);
			}

			int totalCount = 0;
			int successCount = 0;
			HashMap<String, Boolean> policyStatusDetails = new HashMap<>();

			String customerId = knoxSSOPolicy.getCustomerId();
			int result = ssoPolicy.setSSOCustomerId(SSO_TYPE, customerId);

			LogUtil.info(TAG, "Set customer id " + customerId + ", result="
					+ result);
			policyStatusDetails.put(
					"knox_sso_customer_id", result == 0);
			totalCount += 1;
			if (result == 0)
				successCount += 1;

			String customerIcon = knoxSSOPolicy.getCustomerIcon();
			String company = knoxSSOPolicy.getCompany();

			result = ssoPolicy.setCustomerInfo(SSO_TYPE, company, customerIcon);

			LogUtil.info(TAG, "Set customer info result:" + result);
			policyStatusDetails.put(
					"knox_sso_customer_info", result == 0);
			totalCount += 1;
			if (result == 0)
				successCount += 1;

			List<String> deletedPackageNames = new ArrayList<>();
			List<String> markedDeleted = KnoxProviderUtils
					.getDeletedAppWhitelist();
			for (String packageName : markedDeleted) {
				if (!ssoPolicy.getAppAllowedState(SSO_TYPE, packageName)) {
					continue;
				}
				LogUtil.debug(TAG, "Remove previous app whitelist: "
						+ packageName);
				deletedPackageNames.add(packageName);
			}

			// The deletion result is not counted in totalCount or successCount.
			int deleteResult = ssoPolicy.deleteSSOWhiteList(SSO_TYPE, customerId,
					deletedPackageNames);

			List<String> whiteListedApp = knoxSSOPolicy.getAllowedAppList();
			List<String> finalAppLst = new ArrayList<>();
			if (whiteListedApp != null) {
				for (String pkgName : whiteListedApp) {
					// Each entry yields two. "sec_container_1.a.b" also adds "a.b", and "a.b" also
					// adds "sec_container_1.a.b". For example, three entries send six names, and
					// if both forms are listed, each name appears twice.
					finalAppLst.add(pkgName);
					// Also whitelist the package name with the container
					// prefix added or removed.
					if (pkgName.startsWith("sec_container_1.")) {
						finalAppLst.add(pkgName.substring("sec_container_1.".length()));
					} else {
						finalAppLst.add("sec_container_1." + pkgName);
					}
				}
			}

			result = ssoPolicy.setSSOWhiteList(SSO_TYPE, customerId,
					finalAppLst);
			String applist = Arrays
					.toString(finalAppLst.toArray(new String[0]));
			LogUtil.info(TAG, "Set SSO whitelist " + applist + ", result="
					+ result);
			policyStatusDetails.put(
					"knox_sso_whitelist",
					result == 0);
			totalCount += 1;
			if (result == 0)
				successCount += 1;

			// Locally saved entries with STATUS_DELETE are removed only when Knox removed the apps,
			// so a failed removal is tried again when the policy is next applied.
			if (deleteResult == 0)
				KnoxProviderUtils
						.deleteWhiteListByStatus(KnoxSSOPolicy.STATUS_DELETE);

			// Mark as policy was applied.
			knoxSSOPolicy.setPolicyApplied(true);
			// The changed flag was cleared first, so failed steps reported here are not retried
			// until the policy changes again.
			KnoxNotificationUtils.notify(
					"knox_sso", totalCount,
					successCount, policyStatusDetails);
		} catch (Exception e) {
			// The changed flag stays set on this path, so the next applyPolicy repeats every step.
			LogUtil.warning(TAG, "Failed to apply SSO policy.\n" + e);
			e.printStackTrace();
			KnoxNotificationUtils.notify(
					"knox_sso", false);
		} catch (NoSuchMethodError e) {
			LogUtil.warning(TAG, "SSO API is not supported", e);
			// Notify user that application is not supported
			KnoxNotificationUtils.notify(
					"knox_sso", false);
		}

	}

	/**
	 * Apply SSO policy with Knox EnterpriseSSOPolicy
	 */
	private void applyPolicyWithEnterpriseSSOPolicy() {
		KnoxSSOPolicy knoxSSOPolicy = (KnoxSSOPolicy) getPolicy();
		// Do not apply the changes if the policy was applied before
		if (knoxSSOPolicy.isPolicyApplied()) {
			LogUtil.info(TAG, "Policy was applied.");
			return;
		}

		try {
			// get EnterpriseContainerManager
			AbstractKnoxManager knoxAgent = AbstractKnoxManager
					.getKnoxInstance();
			// If the manager is null, the call after the pause throws, and the catch below reports
			// failure.
			EnterpriseContainerManager ecm = knoxAgent
					.getEnterpriseContainerManager();

			try {
				Thread.sleep(500);
			} catch (Throwable t) {
				LogUtil.warning(TAG, t);
			}
			EnterpriseSSOPolicy ssoPolicy = ecm.getEnterpriseSSOPolicy();

			String existCustomerId = ssoPolicy.getSSOCustomerId(SSO_TYPE);
			LogUtil.info(TAG, "Existing customerID:" + existCustomerId);
			int totalCount = 0;
			int successCount = 0;
			HashMap<String, Boolean> policyStatusDetails = new HashMap<>();

			String customerId = knoxSSOPolicy.getCustomerId();
			int result = ssoPolicy.setSSOCustomerId(SSO_TYPE, customerId);

			LogUtil.info(TAG, "Set customer id " + customerId + ", result="
					+ result);
			policyStatusDetails.put(
					"knox_sso_customer_id", result == 0);
			totalCount += 1;
			if (result == 0)
				successCount += 1;

			String customerIcon = knoxSSOPolicy.getCustomerIcon();
			String company = knoxSSOPolicy.getCompany();

			result = ssoPolicy.setCustomerInfo(SSO_TYPE, company, customerIcon);

			LogUtil.info(TAG, "Set customer info result:" + result);
			policyStatusDetails.put(
					"knox_sso_customer_info", result == 0);
			totalCount += 1;
			if (result == 0)
				successCount += 1;

			List<String> deletedPackageNames = new ArrayList<>();
			List<String> markedDeleted = KnoxProviderUtils
					.getDeletedAppWhitelist();
			for (String packageName : markedDeleted) {
				if (!ssoPolicy.getAppAllowedState(SSO_TYPE, packageName)) {
					continue;
				}
				LogUtil.debug(TAG, "Remove previous app whitelist: "
						+ packageName);
				deletedPackageNames.add(packageName);
			}

			int deleteResult = ssoPolicy.deleteSSOWhiteList(SSO_TYPE, customerId,
					deletedPackageNames);

			List<String> whiteListedApp = knoxSSOPolicy.getAllowedAppList();
			List<String> finalAppLst = new ArrayList<>();
			if (whiteListedApp != null) {
				for (String pkgName : whiteListedApp) {
					finalAppLst.add(pkgName);
					// Also whitelist the package name with the container
					// prefix added or removed.
					if (pkgName.startsWith("sec_container_1.")) {
						finalAppLst.add(pkgName.substring("sec_container_1.".length()));
					} else {
						finalAppLst.add("sec_container_1." + pkgName);
					}
				}
			}

			result = ssoPolicy.setSSOWhiteList(SSO_TYPE, customerId,
					finalAppLst);
			String applist = Arrays
					.toString(finalAppLst.toArray(new String[0]));
			LogUtil.info(TAG, "Set SSO whitelist " + applist + ", result="
					+ result);
			policyStatusDetails.put(
					"knox_sso_whitelist",
					result == 0);
			totalCount += 1;
			if (result == 0)
				successCount += 1;

			if (deleteResult == 0)
				KnoxProviderUtils
						.deleteWhiteListByStatus(KnoxSSOPolicy.STATUS_DELETE);

			// Mark as policy was applied.
			knoxSSOPolicy.setPolicyApplied(true);

			KnoxNotificationUtils.notify(
					"knox_sso", totalCount,
					successCount, policyStatusDetails);
		} catch (Exception e) {
			LogUtil.warning(TAG, "Failed to apply SSO policy.\n" + e);
			e.printStackTrace();
			KnoxNotificationUtils.notify(
					"knox_sso", false);
		} catch (NoSuchMethodError e) {
			LogUtil.warning(TAG, "SSO API is not supported", e);
			// Notify user that application is not supported
			KnoxNotificationUtils.notify(
					"knox_sso", false);
		}
	}

	/**
	 * Load SSO Policy from saved policy
	 */
	@Override
	public void loadPolicy() {
		KnoxSSOPolicy ssoPolicy = new KnoxSSOPolicy();

		// Load saved customer id to sso policy
		String customerId = KnoxProviderUtils.getCustomerId();
		ssoPolicy.setCustomerId(customerId);

		// Load saved customer info and icon to sso policy
		String[] customerInfo = KnoxProviderUtils.getCustomerInfo();
		// Index 0 is the company and index 1 the icon. An array shorter than two throws
		// ArrayIndexOutOfBoundsException.
		ssoPolicy.setCompany(customerInfo[0]);
		ssoPolicy.setCustomerIcon(customerInfo[1]);

		// Load saved whitelist to sso policy
		List<String> allowedApp = KnoxProviderUtils.getAppWhitelist();
		ssoPolicy.setAllowedAppList(allowedApp);

		setPolicy(ssoPolicy);
	}

	/**
	 * Check if the SSO policy has the right state to be applied.
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isAllowed() {
		boolean allowed = true;

		// Check if container activated or not (91 is the active status)
		AbstractKnoxManager knoxAgent = AbstractKnoxManager.getKnoxInstance();
		boolean containerActive = knoxAgent.getContainerStatus() == 91;
		if (!containerActive) {
			allowed = false;
		}

		// The flag defaults to false when the key is absent and is not written here. Setup is
		// triggered even when the container is inactive, but this call still returns false.
		boolean ssoSetup = PreferenceManager.getDefaultSharedPreferences(
				SamsungAgent.getInstance().getApplication()).getBoolean(
				"pref_sso_service_setup", false);
		if (!ssoSetup) {
			triggerSSOSetup();
		}

		// The result is true only when the container is active and the preference shows SSO setup
		// done.
		if (!containerActive || !ssoSetup) {
			allowed = false;
		}

		return allowed;
	}

	/**
	 * Indicate whether EnterpriseSSOPolicy2 class exist.
	 * 
	 * @return boolean
	 */
	public static boolean isEnterpriseSSOPolicy2Exsit() {
		// Availability is probed by constructing an instance. A missing class or constructor
		// (NoClassDefFoundError, NoSuchMethodError) counts as absent; any other throwable from the
		// constructor reaches the caller.
		boolean isExsit = true;

		try {
			new EnterpriseSSOPolicy2(AbstractKnoxManager.getKnoxInstance()
					.getContainerId());
		} catch (NoSuchMethodError | NoClassDefFoundError e) {
			LogUtil.warning(TAG, "SSO API is not supported", e);
			isExsit = false;
		}
		return isExsit;
	}
}
