/*
 * Applies the loaded Google Play policy to the Knox container through one shared instance. To
 * enable, it enables the Google packages, then the listed components, then disables the
 * setup-wizard component, then whitelists the store for installs; each stage runs only if every
 * earlier call succeeded. To disable, it turns off the components and packages and removes the
 * whitelist entry. applyPolicy chooses a direction, undoes a failed enable, marks the policy
 * applied and reports one result.
 */
package com.telravio.agent.samsung.knox.googleplay;

import android.app.enterprise.ApplicationPolicy;
import android.content.ComponentName;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.agent.Knox2Manager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.container.ContainerConfigurationPolicy;
import com.sec.enterprise.knox.container.KnoxContainerManager;

import java.util.HashMap;
import java.util.Map;

public final class Knox2GooglePlayPolicyManager extends AbstractKnoxGooglePlayPolicyManager {
	private static final String TAG = "Knox2GoogelPlayPolicyManager";
	/**
	 * Created on first use by getInstance; the constructor fills the static component maps.
	 */
	private static Knox2GooglePlayPolicyManager instance = null;
	/**
	 * The Play Store package. It is added to the container's install whitelist on enable and
	 * removed from it on disable.
	 */
	private static final String WHITE_LIST_APP = "com.android.vending";

	/**
	 * These packages are enabled one by one on enable and disabled on disable.
	 */
	private static final String[] PACKAGE_LIST = { "com.android.chrome",
			"com.android.vending", "com.google.android.gm",
			"com.google.android.gms", "com.google.android.gsf",
			"com.google.android.gsf.login", "com.google.android.apps.maps",
			"com.google.android.setupwizard", "com.google.android.feedback",
			"com.google.android.street",
			"com.google.android.backuptransport",
			"com.google.android.configupdater",
			"com.google.android.syncadapters.contacts",
			"com.google.android.syncadapters.calendar",
			"com.google.android.tts", "com.google.android.partnersetup" };

	/**
	 * Maps each package to the components that are enabled after its package is enabled, and
	 * turned off again on disable.
	 */
	private static final HashMap<String, String[]> COMPONENT_ENABLE_LIST = new HashMap<String, String[]>();
	/**
	 * Maps a package to the single component that is turned off during enable.
	 */
	private static final HashMap<String, String> COMPONENT_DISABLE_LIST = new HashMap<String, String>();

	/**
	 * The maps are static, so they are filled here; put replaces existing keys, so a repeat call
	 * would not add entries.
	 */
	private Knox2GooglePlayPolicyManager() {
		COMPONENT_ENABLE_LIST
				.put("com.google.android.gms",
						new String[] { "com.google.android.gms.app.settings.GoogleSettingsActivity" });

		COMPONENT_ENABLE_LIST
				.put("com.android.vending",
						new String[] {
								"com.android.vending.MarketWidgetProvider",
								"com.google.android.finsky.widget.consumption.NowPlayingWidgetProvider",
								"com.google.android.finsky.widget.consumption.NowPlayingWidgetProvider",
								"com.google.android.finsky.widget.recommendation.RecommendedWidgetProvider",
								"com.android.vending.AssetBrowserActivity" });

		COMPONENT_DISABLE_LIST
				.put("com.google.android.setupwizard",
						"com.google.android.setupwizard.SetupWizardActivity");
	}

	public static Knox2GooglePlayPolicyManager getInstance() {
		if (instance == null) {
			instance = new Knox2GooglePlayPolicyManager();
		}

		return instance;
	}

	private boolean enableGooglePlayStore() {
		LogUtil.info(TAG, "enableGooglePlayStore-begin");
		boolean success = true;

		// The cast assumes the current Knox instance is a Knox2Manager; any other type throws
		// ClassCastException.
		Knox2Manager knoxAgent = (Knox2Manager) AbstractKnoxManager
				.getKnoxInstance();
		KnoxContainerManager knoxManager = knoxAgent
				.getKnoxContainerManager(SamsungAgent.getApp());
		ApplicationPolicy applicationPolicy = knoxManager
				.getApplicationPolicy();
		ContainerConfigurationPolicy ccp = knoxManager
				.getContainerConfigurationPolicy();

		for (String pkg : PACKAGE_LIST) {
			// Packages that are not installed are only logged and do not lower success.
			if (applicationPolicy.isApplicationInstalled(pkg)) {
				boolean result = applicationPolicy.setEnableApplication(pkg);
				LogUtil.debug(TAG, "Enable application [" + pkg + "]:"
						+ result);
				// A plain & combines the results, so one false keeps success false. For example,
				// results true, false, true give false.
				success = success & result;
			} else {
				LogUtil.warning(TAG, "Package [" + pkg + "] is not found.");
			}
		}

		// Components are changed only if every installed package was enabled.
		if (success) {
			for (Map.Entry<String, String[]> entry : COMPONENT_ENABLE_LIST
					.entrySet()) {
				for (String cmpName : entry.getValue()) {
					ComponentName cn = new ComponentName(entry.getKey(),
							cmpName);

					// The installed check is repeated for each component, because one package can
					// list several components.
					if (applicationPolicy.isApplicationInstalled(entry.getKey())) {
						boolean result = applicationPolicy
								.setApplicationComponentState(cn, true);
						LogUtil.debug(TAG,
								"Enable component [" + cn.toString() + "]:"
										+ result);
						success = success & result;
					} else {
						LogUtil.warning(TAG, "Component package [" + cn.toString()
								+ "] is not found.");
					}
				}
			}
		}

		// The setup-wizard component is turned off only after all components were enabled.
		if (success) {
			for (Map.Entry<String, String> entry : COMPONENT_DISABLE_LIST
					.entrySet()) {
				ComponentName cn = new ComponentName(entry.getKey(),
						entry.getValue());

				if (applicationPolicy.isApplicationInstalled(entry.getKey())) {
					boolean result = applicationPolicy
							.setApplicationComponentState(cn, false);
					LogUtil.debug(TAG,
							"Disable component [" + cn.toString() + "]:"
									+ result);
					success = success & result;
				} else {
					LogUtil.warning(TAG, "Component package [" + cn.toString()
							+ "] is not found.");
				}
			}
		}

		// The whitelist entry is the last step and depends on every step before it.
		if (success) {
			if (applicationPolicy.isApplicationInstalled(WHITE_LIST_APP)) {
				boolean result = ccp.addPackageToInstallWhiteList(WHITE_LIST_APP);
				LogUtil.debug(TAG, "Add playstore to whitelist:" + result);
				success = success & result;
			} else {
				LogUtil.warning(TAG, "Playstore package is not found.");
			}
		}
		LogUtil.info(TAG, "enableGooglePlayStore-end success: " + success);

		return success;
	}

	/**
	 * Unlike enable, no step depends on an earlier one and nothing checks whether a package is
	 * installed. Every call runs, and success is true only if all of them return true.
	 */
	private boolean disableGooglePlayStore() {
		LogUtil.info(TAG, "disableGooglePlayStore-begin");
		boolean success = true;
		Knox2Manager knoxAgent = (Knox2Manager) AbstractKnoxManager
				.getKnoxInstance();
		KnoxContainerManager knoxManager = knoxAgent
				.getKnoxContainerManager(SamsungAgent.getApp());
		ApplicationPolicy applicationPolicy = knoxManager
				.getApplicationPolicy();
		ContainerConfigurationPolicy ccp = knoxManager
				.getContainerConfigurationPolicy();

		for (Map.Entry<String, String[]> entry : COMPONENT_ENABLE_LIST
				.entrySet()) {
			// The NowPlayingWidgetProvider name appears twice in the vending list, so it is turned
			// off twice.
			for (String cmpName : entry.getValue()) {
				ComponentName cn = new ComponentName(entry.getKey(), cmpName);
				success &= applicationPolicy
						.setApplicationComponentState(cn, false);
			}
		}

		for (String pkg : PACKAGE_LIST) {
			success &= applicationPolicy
					.setDisableApplication(pkg);
		}

		// The store is removed from the install whitelist even if earlier calls failed.
		success &= ccp.removePackageFromInstallWhiteList(WHITE_LIST_APP);
		LogUtil.info(TAG, "disableGooglePlayStore-end success: " + success);

		return success;
	}

	@Override
	public void applyPolicy() {
		// Three outcomes: the status does not allow it, the policy was already applied (the
		// changed flag is clear), or the policy is applied now.
		if (!isAllowed()) {
			LogUtil.info(TAG, "Not in the right states to apply policy.");
		} else if (this.getPolicy().isPolicyApplied()) {
			LogUtil.info(TAG, "Policy was applied.");
		} else {
			boolean success = false;
			int successCount = 0;
			// Google Play counts as one item, so the notification reports successCount 0 or 1 out
			// of 1.
			int total = 1;
			HashMap<String, Boolean> statusDetails = new HashMap<String, Boolean>();

			try {
				GooglePlayPolicy gooleplayPolicy = (GooglePlayPolicy) this
						.getPolicy();

				boolean enableGooglePlay = false;
				enableGooglePlay = gooleplayPolicy.isGooglePlayEnabled();

				if (enableGooglePlay) {
					success = enableGooglePlayStore();
					// should disable google play store
					if (!success) {
						LogUtil.debug(TAG,"failed to enable the google playstore, revert it");
						disableGooglePlayStore();
					}
				} else {
					success = disableGooglePlayStore();
				}

				if (success) {
					successCount++;
				}

				LogUtil.debug(TAG, "success " + success + " successCount "
						+ successCount);

				// The policy is marked applied even when success is false. Only a
				// SecurityException skips this line, which leaves the changed flag set so a later
				// call tries again.
				gooleplayPolicy.setPolicyApplied(true);
			} catch (SecurityException e) {
				LogUtil.warning(TAG,
						"Failed to apply google play  policy. \n" + e);
			}

			// After a SecurityException, success keeps whatever value it had, which is still false
			// if it was thrown before an assignment.
			statusDetails.put("knox_googleplay_enable", success);
			KnoxNotificationUtils.notify("knox_googleplay", total, successCount,
					statusDetails);

		}
	}

}
