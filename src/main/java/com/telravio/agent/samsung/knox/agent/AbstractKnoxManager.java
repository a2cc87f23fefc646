/*
 * Picks a KNOX 1 or KNOX 2 manager once per process, tracks the container id, and drives policy
 * application by calling subclass hooks in a fixed order. getKnoxInstance refreshes the shared
 * static EnterpriseKnoxManager on every call and builds the singleton on first use; the
 * constructor then asks the subclass to sync its container id. A default-preferences flag written
 * when KNOX1 is set survives a later switch to KNOX2, and while it stays set the manager reports
 * container id -1, which also reaches getEnterpriseContainerManager. applyPendingPolicies runs
 * every policy hook, then commands, then any pending forced password change, and folds all
 * statuses into one success or failure code.
 */
package com.telravio.agent.samsung.knox.agent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.aidl.KnoxAppCallback;
import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.PolicyKeyConstants;
import com.telravio.agent.samsung.knox.application.Knox2ApplicationPolicyManager;
import com.telravio.agent.samsung.knox.command.KnoxCommandManager;
import com.telravio.agent.samsung.knox.exchange.ExchangeAccount;
import com.telravio.agent.samsung.knox.passcode.AbstractKnoxPasscodePolicyManager;
import com.telravio.agent.samsung.knox.passcode.Knox2PasscodePolicyManager;
import com.telravio.agent.samsung.knox.restriction.Knox2RestrictionPolicyManager;
import com.telravio.agent.samsung.utils.KnoxSharedPreferenceUtil;
import com.telravio.agent.samsung.utils.LogUtil;
import com.telravio.android.SDKReleaseManager;
import com.telravio.android.utils.DeviceUtils;
import com.sec.enterprise.knox.EnterpriseContainerManager;
import com.sec.enterprise.knox.EnterpriseKnoxManager;
import com.sec.enterprise.knox.EnterprisePremiumVpnPolicy;
import com.sec.enterprise.knox.GenericVpnPolicy;
import com.sec.enterprise.knox.KnoxAttestationUtil;

public abstract class AbstractKnoxManager {
	
	public static enum KNOX_VERSION {
		KNOX1, KNOX2
	};

	/**
	 * Set through setKnoxVersion and null until then; isLaterThenKnox1Dot1 treats null like a
	 * non-KNOX1 version, and isMigrationInProgress treats it as no migration.
	 */
	private KNOX_VERSION knoxVersion;
	
    /**
     * Result codes returned by removeContainer and applyPendingPolicies and checked by
     * syncKnoxPolicy; in this class only STATUS_SUCCESS (0) counts as success, so any other code
     * is handled as a failure.
     */
    public final static int STATUS_SUCCESS = 0;
    public final static int STATUS_FAILURE = 1;
    public final static int STATUS_FAILURE_CONTAINER_EXISTS = 2;
    public final static int STATUS_FAILURE_CONTAINER_NOT_EXISTS = 3;
    
	private static final String TAG = "AbstractKnoxManager";
	public static final String IS_PREVIOUS_KNOX_VERSION_ONE = "IS_PREVIOUS_KNOX_VERSION_ONE";
	/**
	 * getKnoxInstance matches this prefix to choose Knox1Manager, and isLaterThenKnox1Dot1 reads
	 * the single character right after it as the minor version.
	 */
	private static final String KNOX1_VERSION_PREFIX = "KNOX_ENTERPRISE_SDK_VERSION_1_";
	/**
	 * Set by subclasses through syncContainerId and cleared to -1 by resetContainerId; it is read
	 * through getContainerId, which hides it during migration.
	 */
	protected int mContainerId;
	private KnoxContainerCallback containerCallback = new KnoxContainerCallback(this, null);
	/**
	 * Volatile so that the double-checked creation in getKnoxInstance hands other threads a fully
	 * constructed instance.
	 */
	private static volatile AbstractKnoxManager abstractKnoxManager;
    /**
     * Static and replaced on each getKnoxInstance call, so every instance method that reads it
     * needs getKnoxInstance to have run at least once; before that it is null.
     */
    protected static EnterpriseKnoxManager ekm;
    /**
     * 24 * 60 * 60 * 1000 = 86400000; passed as the hibernation timeout in
     * applyDefaultKnoxBehavior.
     */
    protected static final int ONE_DAY_IN_MILLISECOND = 86400000;
	protected static final int ONE_SECOND_IN_MILLISECOND = 1000;

	/**
	 * syncContainerId is abstract and runs here, before any subclass field initializers or
	 * constructor body, so an override must not rely on subclass instance fields;
	 * containerCallback is already set because this class's field initializers run first.
	 */
	protected AbstractKnoxManager() {
		syncContainerId();
	}	
	
	/**
	 * commit writes synchronously rather than in the background. Passing false is the only way in
	 * this class to clear the flag and so end the migration state.
	 */
	public static void markForKnoxVersionOne(boolean mark){
		LogUtil.debug(TAG, "markForKnoxVersionOne-begin" +" mark: " + mark);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SamsungAgent.getApp());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(IS_PREVIOUS_KNOX_VERSION_ONE, mark);
		editor.commit();		
	}
	
	/**
	 * Defaults to false when the key was never written, so a fresh install is never treated as
	 * migrating.
	 */
	private boolean isPreviousKnoxVersionOne(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SamsungAgent.getApp());
		boolean isPreviousKnoxVersionOne = prefs.getBoolean(IS_PREVIOUS_KNOX_VERSION_ONE, false);		
		LogUtil.info(TAG, "isPreviousKnoxVersionOne: " + isPreviousKnoxVersionOne);
		return isPreviousKnoxVersionOne;
	}

	//Return Knox1Manager on a KNOX 1.x SDK, else return Knox2Manager
	public static AbstractKnoxManager getKnoxInstance() {
        // The SDK handle is refreshed on every call, even after the singleton exists; the version
        // check only matters when the instance is first created, so the subclass chosen then is
        // kept for the life of the process.
        ekm = EnterpriseKnoxManager.getInstance();
        EnterpriseKnoxManager.EnterpriseKnoxSdkVersion knoxSdkVersion = ekm.getVersion();
        LogUtil.debug(TAG, "knox sdk version:" + knoxSdkVersion);
        if (abstractKnoxManager == null) {
            synchronized (AbstractKnoxManager.class) {
                // Example: a name starting with KNOX_ENTERPRISE_SDK_VERSION_1_ selects
                // Knox1Manager; any other name, such as KNOX_ENTERPRISE_SDK_VERSION_2_1, falls
                // through to Knox2Manager. The null check is repeated inside the lock so that two
                // racing threads create only one instance.
                if (abstractKnoxManager == null && knoxSdkVersion.name().startsWith(KNOX1_VERSION_PREFIX)) {
                    LogUtil.debug(TAG, "KNOX1 device");
                    abstractKnoxManager = new Knox1Manager();
                } else if (abstractKnoxManager == null) {
                    LogUtil.debug(TAG, "KNOX2 device");
                    abstractKnoxManager = new Knox2Manager();
                }
            }
        }
		return abstractKnoxManager;
	}

	public EnterpriseKnoxManager getKnoxManager() {
		return ekm;
	}

	public int getContainerId(){
		// Returns -1 while isMigrationInProgress is true, so getEnterpriseContainerManager and the
		// lock and unlock logs see -1 instead of the stored id.
		return isMigrationInProgress() ? -1 : mContainerId;
	}
	
	/**
	 * Only clears the in-memory id; the stored migration flag and the container itself are not
	 * changed.
	 */
	public void resetContainerId(){
		mContainerId = -1;
	}
	
	public KnoxContainerCallback getContainerCallback() {
		return containerCallback;
	}
	
	//Calls KnoxAttestationUtil.startAttestation
	public void startAttestation(Context context, String nonceKey){
		KnoxAttestationUtil.startAttestation(context, nonceKey);
	}

    /**
     * Housekeeping runs only when removeContainerInternal returns STATUS_SUCCESS: stored commands
     * are deleted, Exchange accounts go back to STATUS_NEW, VPN and email profiles are updated
     * with false, and all policies are flagged as changed. Any other code skips this and is
     * returned unchanged.
     */
    public int removeContainer() {
    	LogUtil.info(TAG, "Remove container");
		int result = removeContainerInternal();
    	if(result == STATUS_SUCCESS){	
        	LogUtil.debug(TAG, "Container removed, doing housekeeping.");
        	KnoxProviderUtils.deleteAllCommands();
        	KnoxProviderUtils.updateExchangeAccountsStatus(ExchangeAccount.STATUS_NEW);
        	KnoxProviderUtils.updateAllVpnProfiles(false);
        	KnoxProviderUtils.updateAllEmailProfiles(false);
        	KnoxProviderUtils.setAllPoliciesChanged(true);
    	}
    	return result;
    }
    
    /**
     * Returns false without throwing when there is no container manager or the SDK call throws;
     * the lock_container notification is sent with the outcome in every case, so listeners get
     * exactly one result per call.
     */
    public boolean lock() {
    	boolean res = false;
    	EnterpriseContainerManager ecm = getEnterpriseContainerManager();
		try {
			if(ecm != null) {
				res = ecm.lock();
			}
			LogUtil.info(TAG, "lock container " + getContainerId() + ":" + res);
			KnoxNotificationUtils.notify("lock_container", res);			
		} catch (Exception e) {
			LogUtil.warning(TAG, "Failed to lock container: " + e);
			KnoxNotificationUtils.notify("lock_container", false);
			res = false;
		}
		return res;
    }


    /**
     * Works like lock: a null manager or an exception gives false, and unlock_container is
     * notified once with the outcome.
     */
    public boolean unlock() {
    	boolean res = false;
    	EnterpriseContainerManager ecm = getEnterpriseContainerManager();
		try {
			if(ecm != null) {
				res = ecm.unlock();
			}
			LogUtil.info(TAG, "unlock container " + getContainerId() + ":" + res);
			KnoxNotificationUtils.notify("unlock_container", res);
		} catch (Exception ex) {
			LogUtil.warning(TAG, "Failed to unlock container: " + ex);
			KnoxNotificationUtils.notify("unlock_container", false);
			res = false;
		}
		return res;
    }
    
    /**
     * Each no-argument apply variant below passes forceApply false; only syncKnoxPolicy forces a
     * reapply, and only for advanced restrictions.
     */
    public int applyPerAppVpnPolicy() {
    	return applyPerAppVpnPolicy(false);
    }

    public int applyGenericPerAppVpnPolicy(){
    	return applyGenericPerAppVpnPolicy(false);
    }
    
    public int applyPerDeviceAppVpnPolicy() {
    	return applyPerDeviceAppVpnPolicy(false);
    }
    
    public int applyGenericPerDeviceAppVpnPolicy(){
    	return applyGenericPerDeviceAppVpnPolicy(false);
    }
    
    
    public int applyAddvancedRestrictionsPolicy(){
    	return applyAddvancedRestrictionsPolicy(false);
    }

    /**
     * Synchronized on this manager, so the flag read, the password change and the flag update do
     * not interleave when applyPendingPolicies and an MFA sync run at the same time. The passcode
     * manager is cast, so getKnoxPasscodePolicyManager must return an
     * AbstractKnoxPasscodePolicyManager or null.
     */
    private synchronized void enforceContainerPasswrodChange(){
    	LogUtil.debug(TAG, "enforceContainerPasswrodChange begin.");
    	boolean enforcePwdChagne = KnoxSharedPreferenceUtil.getBoolean("KNOX_PREFS_ENFORCE_CONTAINER_PASSWORD_CHANGE", false);
    	LogUtil.debug(TAG, "enforcePwdChagne=" + enforcePwdChagne);
    	if(enforcePwdChagne){
        	AbstractKnoxPasscodePolicyManager passcodeManager = (AbstractKnoxPasscodePolicyManager)getKnoxPasscodePolicyManager();
        	if(passcodeManager != null){
        		boolean result = passcodeManager.enforcePasswordChange();
        		LogUtil.debug(TAG, "enforcePasswordChange---> result=" + result);
        		// The flag is cleared only when enforcePasswordChange returns true. On false it
        		// stays set, so the next applyPendingPolicies or MFA sync tries again. If
        		// there is no passcode manager, the flag is left as it was.
        		KnoxSharedPreferenceUtil.setBoolean("KNOX_PREFS_ENFORCE_CONTAINER_PASSWORD_CHANGE", result ? false : true);
        	}
    	}
    	LogUtil.debug(TAG, "enforceContainerPasswrodChange end.");
    }
	
	/**
	 * Reloads stored commands on every call, then applies them only when some exist and they are
	 * not yet marked applied. It returns STATUS_SUCCESS whatever applyPolicy does, so commands
	 * never make applyPendingPolicies fail.
	 */
	public int applyCommands() {
		KnoxCommandManager knoxCommandManager = KnoxCommandManager.getInstance();
		knoxCommandManager.loadPolicy();
		if (!knoxCommandManager.containsPolicy()) {
			LogUtil.info(TAG, "No commands");
		} else if (!knoxCommandManager.isApplied()) {
			knoxCommandManager.applyPolicy();
		} else {
			LogUtil.info(TAG, "No pending commands");
		}
		return STATUS_SUCCESS;
	}
	
	/**
	 * Asks the SDK for the manager of getContainerId(), so during migration the request is made
	 * for -1; lock and unlock treat a null result as failure.
	 */
	public EnterpriseContainerManager getEnterpriseContainerManager() {
		return ekm.getEnterpriseContainerManager(getContainerId());
	}

    public EnterprisePremiumVpnPolicy getEnterprisePremiumVpnPolicy(){
    	return ekm.getEnterpriseVpnPolicy();
    }

    public int applyPendingPolicies() {
		// A status of -1 skips only the default Knox behavior; every policy below still runs,
		// whatever the status and whatever earlier hooks returned.
		int status = getContainerStatus();

		LogUtil.info(TAG, "Apply pending policies, container state:" + status);
		int statusSSOPolicy = STATUS_SUCCESS;

		if (status != -1) {
			applyDefaultKnoxBehavior();
		}

		// On a PB release SSO is not applied and statusSSOPolicy keeps STATUS_SUCCESS, so it
		// cannot fail the overall result.
		if (!SDKReleaseManager.isSamsungPBRelease(SamsungAgent.getApp())) {
			statusSSOPolicy = applySSOPolicy();
			LogUtil.info(TAG, "SSO policy applied:" + statusSSOPolicy);
		}
		
		int statusPasswordPolicy = applyPasscodePolicy();
		LogUtil.info(TAG, "Password policy applied:" + statusPasswordPolicy);
		int statusExchangePolicy = applyExchangePolicy();
		LogUtil.info(TAG, "Exchange policy applied:" + statusExchangePolicy);

		int statusKnoxGenericVpnPolicy = applyKnoxGenericVpnPolicy();
		LogUtil.info(TAG, "Knox generic vpn policy applied:" + statusKnoxGenericVpnPolicy);
		
		int statusGenericPerAppVpnPolicy = applyGenericPerAppVpnPolicy();
		LogUtil.info(TAG, "Generic Per-App-Vpn policy applied:" + statusGenericPerAppVpnPolicy);
		
		int statusGenericPerDeviceAppVpnPolicy = applyGenericPerDeviceAppVpnPolicy();
		LogUtil.info(TAG, "Generic Per-Device-App-Vpn policy applied:" + statusGenericPerDeviceAppVpnPolicy);

		int statusKnoxVpnPolicy = applyKnoxVpnPolicy();
		LogUtil.info(TAG, "Knox vpn policy applied:" + statusKnoxVpnPolicy);
		
		int statusPerAppVpnPolicy = applyPerAppVpnPolicy();
		LogUtil.info(TAG, "Per-App-Vpn policy applied:" + statusPerAppVpnPolicy);
		
		int statusPerDeviceAppVpnPolicy = applyPerDeviceAppVpnPolicy();
		LogUtil.info(TAG, "Per-Device-App-Vpn policy applied:" + statusPerDeviceAppVpnPolicy);
		
		int statusBrowserPolicy = applyBrowserPolicy();
		LogUtil.info(TAG, "Browser policy applied:" + statusBrowserPolicy);
		int statusEmailAccountPolicy = applyEmailAccountPolicy();
		LogUtil.info(TAG, "Email account policy applied:" + statusEmailAccountPolicy);
		int statusEmailPermissionPolicy = applyEmailPermissionPolicy();
		LogUtil.info(TAG, "Email permission policy applied:" + statusEmailPermissionPolicy);
		int statusApplicationPolicy = applyApplicationPolicy();
		LogUtil.info(TAG, "Application policy applied:" + statusApplicationPolicy);
		int statusRestrictionPolicy = applyRestrictionPolicy();
		LogUtil.info(TAG, "Restriction policy applied:" + statusRestrictionPolicy);
		int statusFirewallPolicy = applyFirewallPolicy();
		LogUtil.info(TAG, "Firewall policy applied:" + statusFirewallPolicy);
		int statusDeviceAccountPolicy = applyDeviceAccountPolicy();
		LogUtil.info(TAG, "device account policy applied:" + statusDeviceAccountPolicy);
		int statusPremiumVpnPolicy = applyPremiumVpnPolicy();
		LogUtil.debug(TAG, "premium vpn policy applied:" + statusPremiumVpnPolicy);
		int statusAuditLogPolicy = applyAuditLogyPolicy();
		LogUtil.debug(TAG, "AuditLog policy applied:" + statusAuditLogPolicy);
		int statusGooglePlayPolicy = applyGooglePlayPolicy();
		LogUtil.debug(TAG, "Google Play policy applied:" + statusGooglePlayPolicy);
		int statusTimaKeyStorePolicy = applyTimakeyStorePolicy();
		LogUtil.debug(TAG, "Tima KeyStore applied:" +statusTimaKeyStorePolicy);
		int statusAdavancedRestrictionsPolicy = applyAddvancedRestrictionsPolicy();
		int statusMultiFactorAuthenticationPolicy = applyMultiFactorAuthenticationPolicy();
		int statusKnoxBillingPolicy = applyKnoxBillingPolicy();
		// Commands run after all policy hooks, and the forced password change runs last, after the
		// passcode policy has already been applied in this pass; its outcome is not part of the
		// returned status.
		int statusCommands = applyCommands();
		LogUtil.info(TAG, "Commands applied:" + statusCommands);
		
		enforceContainerPasswrodChange();

		// Every status gathered above is folded in. A single non-success code, for example a
		// firewall status of STATUS_FAILURE (1), turns the whole result into STATUS_FAILURE even
		// when all the others succeeded, and detailed codes such as 2 or 3 are not passed through.
		boolean success = (statusPasswordPolicy == STATUS_SUCCESS)
				&& (statusSSOPolicy == STATUS_SUCCESS)
				&& (statusExchangePolicy == STATUS_SUCCESS)
				&& (statusKnoxVpnPolicy == STATUS_SUCCESS)
				&& (statusPerAppVpnPolicy == STATUS_SUCCESS)
				&& (statusBrowserPolicy == STATUS_SUCCESS)
				&& (statusCommands == STATUS_SUCCESS)
				&& (statusEmailAccountPolicy == STATUS_SUCCESS)
				&& (statusEmailPermissionPolicy == STATUS_SUCCESS)
				&& (statusApplicationPolicy == STATUS_SUCCESS)
				&& (statusRestrictionPolicy == STATUS_SUCCESS)
				&& (statusFirewallPolicy == STATUS_SUCCESS);
		success = success && (statusDeviceAccountPolicy == STATUS_SUCCESS);
		success = success && (statusAuditLogPolicy == STATUS_SUCCESS);
		success = success && (statusPremiumVpnPolicy == STATUS_SUCCESS);
		
		success = success && (statusPerDeviceAppVpnPolicy == STATUS_SUCCESS);
		success = success && (statusKnoxGenericVpnPolicy == STATUS_SUCCESS);
		success = success && (statusGenericPerAppVpnPolicy == STATUS_SUCCESS);
		success = success && (statusGenericPerDeviceAppVpnPolicy == STATUS_SUCCESS);
		success = success && (statusGooglePlayPolicy == STATUS_SUCCESS);
		success = success && (statusTimaKeyStorePolicy == STATUS_SUCCESS);
		success = success && (statusAdavancedRestrictionsPolicy == STATUS_SUCCESS);
		success = success && (statusMultiFactorAuthenticationPolicy == STATUS_SUCCESS);
		success = success && (statusKnoxBillingPolicy == STATUS_SUCCESS);
		return  success ? STATUS_SUCCESS : STATUS_FAILURE;
	}
	
	/**
	 * Reapplies a single policy type. Only the six types in the switch do anything; any other type
	 * applies nothing and returns false, which the caller cannot tell apart from a failed apply.
	 */
	public boolean syncKnoxPolicy(int type){
		LogUtil.debug(TAG, "syncKnoxPolicy-->begin,  type=" + type);
		boolean result = false;
		switch(type){
			case PolicyKeyConstants.CONTENT_TYPE_KNOX_EXCHANGE:
				result = (AbstractKnoxManager.STATUS_SUCCESS == applyExchangePolicy());
				break;
			case PolicyKeyConstants.CONTENT_TYPE_KNOX_EMAIL:
				result = STATUS_SUCCESS == applyEmailAccountPolicy();
				break;
			case PolicyKeyConstants.CONTENT_TYPE_KNOX_ADVANCED_RESTRICTIONS:
				// force the advanced restrictions policy to be applied again
				result = (AbstractKnoxManager.STATUS_SUCCESS == applyAddvancedRestrictionsPolicy(true));
				break;
			case PolicyKeyConstants.CONTENT_TYPE_KNOX_MULTI_FACTOR_AUTHENTICATION:
				result = STATUS_SUCCESS == applyMultiFactorAuthenticationPolicy();
				// An MFA sync also retries any pending forced container password change.
				enforceContainerPasswrodChange();
				break;
			case PolicyKeyConstants.CONTENT_TYPE_KNOX_BILLING:
				result = STATUS_SUCCESS == applyKnoxBillingPolicy();
				break;
			case PolicyKeyConstants.PREMIUM_VPN_MODE_OF_OPERATION:
				result = (STATUS_SUCCESS == applyPremiumVpnPolicy());
				break;
			default:
				break;
		}
		LogUtil.debug(TAG, "syncKnoxPolicy-->end, result=" + result);
		return result;
	}
	
	/**
	 * Does nothing for Knox1Manager. For Knox2Manager, Chrome is enabled on every call; on a PB
	 * release the hibernation timeout is also set to one day, and the fingerprint unlock option is
	 * added only when the SDK is 2.1 or later.
	 */
	private void applyDefaultKnoxBehavior(){
		LogUtil.debug(TAG, "applying default policies");
		if( this instanceof  Knox2Manager) {
			if (SDKReleaseManager.isSamsungPBRelease(SamsungAgent.getApp())) {
				//set hibernation timeout to 1 day
				Knox2RestrictionPolicyManager.getInstance().setHibernationTimeout(ONE_DAY_IN_MILLISECOND,(Knox2Manager)this);
				if (isLaterThenKnox2Dot1()) {
					//enable finger print quick unlock option
					Knox2PasscodePolicyManager.getInstance().enableFingerPrintOption((Knox2Manager)this);
				}
			}
			// enable chrome application
			Knox2ApplicationPolicyManager.getInstance().enableApplications("com.android.chrome", (Knox2Manager) this);
		}
	}
	
	public KNOX_VERSION getKnoxVersion() {
		return knoxVersion;
	}

	/**
	 * Setting KNOX2 does not clear the stored flag, so a device once marked KNOX1 and then set to
	 * KNOX2 is reported as migrating until markForKnoxVersionOne(false) is called.
	 */
	public void setKnoxVersion(KNOX_VERSION knoxVersion) {
		this.knoxVersion = knoxVersion;
		if (knoxVersion == KNOX_VERSION.KNOX1) {
			markForKnoxVersionOne(true);
		}
	}
	
	/**
	 * Any version other than KNOX1, including an unset one, counts as later. For KNOX1 the one
	 * character after the prefix is parsed: 0 gives v = 0 and false, 1 or higher gives true, and a
	 * non-digit leaves v at 0 and so gives false.
	 */
	public boolean isLaterThenKnox1Dot1() {
		boolean later = true;

		if (knoxVersion == KNOX_VERSION.KNOX1) {
			String version = ekm.getVersion().name();
			String subVersion = version.substring(KNOX1_VERSION_PREFIX.length(),
					KNOX1_VERSION_PREFIX.length() + 1);
			int v = 0;
			try {
				v = Integer.parseInt(subVersion);
			} catch (NumberFormatException e) {
				LogUtil.warning(TAG, e);
			}

			later = (v >= 1);
		}
		return later;
	}
	
    public boolean isLaterThenKnox2Dot1() {
		// Compares SDK enum names as strings through DeviceUtils; the result is also true when the
		// version equals 2.1.
		return DeviceUtils.isFirstVersionEqualOrLaterThanSecond(ekm.getVersion().name(), "KNOX_ENTERPRISE_SDK_VERSION_2_1");
	}
	
    public boolean isLaterThenKnox2Dot2() {
		return DeviceUtils.isFirstVersionEqualOrLaterThanSecond(ekm.getVersion().name(), "KNOX_ENTERPRISE_SDK_VERSION_2_2");
	}
    
	/**
	 * True only when the version is KNOX2 and the KNOX1 flag is still stored; it reads preferences
	 * and logs on each call, and getContainerId calls it every time.
	 */
	protected boolean isMigrationInProgress() {
		boolean inProgress = knoxVersion == KNOX_VERSION.KNOX2 && isPreviousKnoxVersionOne();	
		LogUtil.info(TAG, "isMigrationInProgress: "+ inProgress);
		return inProgress;
	}

    /**
     * A getContainerStatus of -1 makes applyPendingPolicies skip applyDefaultKnoxBehavior, and
     * removeContainerInternal must return STATUS_SUCCESS for removeContainer to clean up stored
     * data.
     */
    public abstract int getContainerStatus();
    public abstract boolean hasOwnContainers();
	public abstract boolean doesContainerExist();
	public abstract int createContainer();
    public abstract int removeContainerInternal();
	
	public abstract boolean resetContainerPassword();
	public abstract boolean installPackage(String packageFileName, int installType, KnoxAppCallback callback, String containerName);
	public abstract boolean uninstallPackage(String packageName, KnoxAppCallback callback);
	public abstract GenericVpnPolicy getGenericVpnPolicy(String appPkgName);
	public abstract GenericVpnPolicy getContainerGenericVpnPolicy(String appPkgName);
	public abstract String getEASID();
	
    /**
     * Called from the base constructor, so it runs once per instance before any subclass state
     * exists; apart from resetContainerId, nothing in this class writes mContainerId.
     */
    public abstract void syncContainerId();
	public abstract int applyKnoxGenericVpnPolicy();
	public abstract int applyGooglePlayPolicy();
	public abstract int applyTimakeyStorePolicy();
	public abstract int applyKnoxBillingPolicy();
	public abstract int applyKnoxVpnPolicy();
	public abstract int applyDeviceAccountPolicy();
	protected abstract AbstractKnoxPolicyManager getDeviceAccontPolicyManager();
	public abstract int applyMultiFactorAuthenticationPolicy();
	public abstract int applyAuditLogyPolicy();
	/**
	 * These forceApply variants back the no-argument wrappers above, which pass false;
	 * syncKnoxPolicy passes true for advanced restrictions.
	 */
	public abstract int applyPerAppVpnPolicy(boolean forceApply);
	protected abstract AbstractKnoxPolicyManager getGenericPerAppVpnPolicy();
	public abstract int applyGenericPerAppVpnPolicy(boolean forceApply);
	protected abstract AbstractKnoxPolicyManager getExchangePolicyManager();
	protected abstract AbstractKnoxPolicyManager getBrowserPolicyManager();
	protected abstract AbstractKnoxPolicyManager getEmailAccountPolicyManager();
	protected abstract AbstractKnoxPolicyManager getEmailPermissionPolicyManager();
	public abstract int applySSOPolicy();
	public abstract int applyPasscodePolicy();
	public abstract int applyExchangePolicy();
	public abstract int applyBrowserPolicy();
	public abstract int applyEmailAccountPolicy();
	public abstract int applyEmailPermissionPolicy();
	public abstract int applyRestrictionPolicy();
	public abstract int applyAddvancedRestrictionsPolicy(boolean forceApply);
	protected abstract AbstractKnoxPolicyManager getKnoxAdavancedRestrictionsPolicyManager();
	public abstract int applyGenericPerDeviceAppVpnPolicy(boolean forceApply);
	protected abstract AbstractKnoxPolicyManager getGenericPerDeviceAppVpnPolicy();
	public abstract int applyPerDeviceAppVpnPolicy(boolean forceApply);
	public abstract int applyApplicationPolicy();
	public abstract int applyFirewallPolicy();
	public abstract int applyPremiumVpnPolicy();

	protected abstract AbstractKnoxPolicyManager getEnterprisePremiumVpnPolicyManager();
	protected abstract AbstractKnoxPolicyManager getAuditLogyPolicyManager();
	protected abstract AbstractKnoxPolicyManager getKnoxSSOPolicyManager();
	protected abstract AbstractKnoxPolicyManager getKnoxFirewallPolicy();
	protected abstract AbstractKnoxPolicyManager getKnoxApplicationPolicyManager();
	protected abstract AbstractKnoxPolicyManager getKnoxRestrictionPolicyManager();
	/**
	 * enforceContainerPasswrodChange casts the result to AbstractKnoxPasscodePolicyManager; a null
	 * return skips the forced change and leaves the flag set.
	 */
	protected abstract AbstractKnoxPolicyManager getKnoxPasscodePolicyManager();
	protected abstract AbstractKnoxPolicyManager getKnoxIPSecVpnPolicyManager();
	protected abstract AbstractKnoxPolicyManager getKnoxIPSecPerAppVpnPolicyManager();
	protected abstract AbstractKnoxPolicyManager getKnoxIPSecPerDeviceAppVpnPolicyManager();
	protected abstract AbstractKnoxPolicyManager getKnoxGenericVpnPolicyManager();
	protected abstract AbstractKnoxPolicyManager getKnoxGooglePlayPolicyManager();
	protected abstract AbstractKnoxPolicyManager getKnoxTimaKeyStoreManager();
	protected abstract AbstractKnoxPolicyManager getKnoxMultiFactorAuthenticationPolicyManager();
	protected abstract AbstractKnoxPolicyManager getKnoxBillingPolicyManager();
}
