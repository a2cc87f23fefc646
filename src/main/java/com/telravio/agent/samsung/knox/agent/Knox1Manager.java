/*
 * Connects the shared Knox manager contract to the Knox 1 container API. Container work (status,
 * create, remove, app install and uninstall, password reset, EAS device id) goes through
 * EnterpriseContainerManager for the id returned by getContainerId; syncContainerId sets
 * mContainerId from the first container this admin owns. Policy work follows one pattern: each
 * applyX method calls a protected getter that returns a policy manager's getInstance() result, or
 * null for a policy Knox 1 lacks, and returns that manager's applyPolicyManager status. The
 * generic VPN paths are also gated on isLaterThenKnox1Dot1 and report STATUS_SUCCESS when skipped.
 * The VPN apply methods are synchronized on this instance, so two of them on the same object never
 * overlap.
 */
package com.telravio.agent.samsung.knox.agent;

import android.app.enterprise.ExchangeAccountPolicy;
import android.os.Bundle;
import android.os.RemoteException;

import com.telravio.agent.samsung.aidl.KnoxAppCallback;
import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.application.KnoxApplicationPolicyManager;
import com.telravio.agent.samsung.knox.auditlog.AuditLogPolicyManager;
import com.telravio.agent.samsung.knox.browser.KnoxBrowserPolicyManager;
import com.telravio.agent.samsung.knox.deviceaccount.KnoxDeviceAccountPolicyManager;
import com.telravio.agent.samsung.knox.email.KnoxEmailAccountPolicyManager;
import com.telravio.agent.samsung.knox.email.KnoxEmailPermissionPolicyManager;
import com.telravio.agent.samsung.knox.exchange.KnoxExchangePolicyManager;
import com.telravio.agent.samsung.knox.firewall.KnoxFirewallPolicyManager;
import com.telravio.agent.samsung.knox.passcode.KnoxPasscodePolicyManager;
import com.telravio.agent.samsung.knox.restriction.KnoxRestrictionPolicyManager;
import com.telravio.agent.samsung.knox.sso.KnoxSSOPolicyManager;
import com.telravio.agent.samsung.knox.vpn.KnoxPerAppVpnPolicyManager;
import com.telravio.agent.samsung.knox.vpn.KnoxPerDeviceAppVpnPolicyManager;
import com.telravio.agent.samsung.knox.vpn.KnoxPremiumVpnPolicyManager;
import com.telravio.agent.samsung.knox.vpn.KnoxVpnPolicyManager;
import com.telravio.agent.samsung.knox.vpn19.KnoxGenericPerAppVpnPolicyManager;
import com.telravio.agent.samsung.knox.vpn19.KnoxGenericPerDeviceAppVpnPolicyManager;
import com.telravio.agent.samsung.knox.vpn19.KnoxGenericVpnPolicyManager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.ContainerApplicationPolicy;
import com.sec.enterprise.knox.ContainerPasswordPolicy;
import com.sec.enterprise.knox.EnterpriseContainerCallback;
import com.sec.enterprise.knox.EnterpriseContainerManager;
import com.sec.enterprise.knox.EnterpriseContainerObject;
import com.sec.enterprise.knox.EnterprisePremiumVpnPolicy;
import com.sec.enterprise.knox.GenericVpnPolicy;

/**
 * Knox 1 API manager.
 */
public final class Knox1Manager extends AbstractKnoxManager {

	private static final String TAG = "Knox1Manager";
	private static Knox1Manager instance = null;

	/**
	 * Package-private constructor; the only setup it does is record KNOX1 as the version through
	 * setKnoxVersion.
	 */
	Knox1Manager(){
		setKnoxVersion(KNOX_VERSION.KNOX1);
	}

	/**
	 * Returns the manager's getStatus value, or -1 when getEnterpriseContainerManager gives null
	 * or any exception is thrown on the way. removeContainerInternal reads -1 as "no container".
	 */
	@Override
	public int getContainerStatus() {
		int status = -1; //Container doesn't exist
		try {
			LogUtil.debug(TAG, "About to get container status");
			EnterpriseContainerManager ecm = getEnterpriseContainerManager();
			if (ecm != null) {
				status = ecm.getStatus();
				LogUtil.debug(TAG, "status:"+status);
			}
			else {
				LogUtil.warning(TAG, "container doesn't exist for id:"+getContainerId());
			}
		} catch (Exception e) {
			// The catch covers the whole lookup, so a failure inside getEnterpriseContainerManager
			// and a failure inside getStatus both end here with status left at -1.
			LogUtil.warning(TAG, "container doesn't exist for id:"
					+ getContainerId() + "ex:\n" + e);
		}
		LogUtil.debug(TAG, "status:"+status);
		return status;
	}

	/**
	 * True only for a non-null array with at least one element; a null array counts as owning no
	 * containers.
	 */
	@Override
	public boolean hasOwnContainers() {
		EnterpriseContainerObject[] ecos = EnterpriseContainerManager.getOwnContainers();
		return (ecos != null && ecos.length > 0);
	}

	/**
	 * Checks only the current container id, not whether this admin owns it; createContainer
	 * combines both checks.
	 */
	@Override
	public boolean doesContainerExist() {
		return EnterpriseContainerManager.doesContainerExists(getContainerId());
	}

	/**
	 * Resolved from getContainerId on every call, so a later syncContainerId changes which
	 * container this returns. Callers in this class treat a null result as "no container".
	 */
	@Override
	public EnterpriseContainerManager getEnterpriseContainerManager() {
		return ekm.getEnterpriseContainerManager(getContainerId());
	}
	
	/**
	 * Taken straight from ekm rather than from the container manager, so it does not depend on the
	 * current container id.
	 */
	@Override
	public EnterprisePremiumVpnPolicy getEnterprisePremiumVpnPolicy(){
		return ekm.getEnterpriseVpnPolicy();
	}

	/**
	 * Only the first owned container is used. With two owned containers, mContainerId becomes the
	 * id of ecos[0]. When the array is null or empty, mContainerId keeps whatever value it held
	 * before.
	 */
	@Override
	public void syncContainerId() {
		EnterpriseContainerObject[] ecos = EnterpriseContainerManager
				.getOwnContainers();
		if (ecos != null && ecos.length > 0) {
			mContainerId = ecos[0].getContainerId();
		}
		LogUtil.info(TAG, "getContainerId: " + mContainerId);
	}
	
	@Override
	public int createContainer() {
		boolean result= false;
		int rc = STATUS_SUCCESS;
		// Creation is attempted only when the current id has no container and this admin owns
		// none. Otherwise it returns STATUS_FAILURE, the same code as a failed creation.
		if ( !doesContainerExist() && !hasOwnContainers()) {
			String email = KnoxProviderUtils.getUserName();
			try {
				// The shared container callback from getContainerCallback is passed in; only the
				// boolean returned here decides rc.
				result = EnterpriseContainerManager
						.createContainer(getContainerCallback());
				LogUtil.info(TAG, "Create container result:" + result
						+ ", emailId:" + email);
				
			} catch (Exception e) {
				LogUtil.warning(TAG, "Failed to create container: " + e);
				
			}
			// rc stays STATUS_SUCCESS only if createContainer returned true. An exception leaves
			// result false, so it maps to STATUS_FAILURE. The email is read only for the log line.
			if ( !result ) {
				rc = STATUS_FAILURE;
			}
		}
		else {
			// Both checks are queried again for this log line, so the logged values come from a
			// second query and not from the condition that chose this branch.
			LogUtil.info(TAG,"Skip creating container. doesContainerExist="+doesContainerExist()+", hasOwnContainers="+hasOwnContainers());
			rc = STATUS_FAILURE;
		}
		return rc;
	}

	/**
	 * Reads the status first so it does not ask for removal when there is nothing to remove or a
	 * creation or removal is already under way.
	 */
	@Override
	public int removeContainerInternal() {
		int rc = STATUS_SUCCESS;
		LogUtil.info(TAG, "Remove container");
		int status = getContainerStatus();
		
		// Return codes: STATUS_FAILURE_CONTAINER_NOT_EXISTS when there is nothing to remove or the
		// status is the one logged as creation in progress, STATUS_SUCCESS when removal is already
		// under way or was accepted, and STATUS_FAILURE when removeContainer refuses the request.
		if ( status == -1 ) {
			LogUtil.info(TAG,"Container does not exist.");
			rc = STATUS_FAILURE_CONTAINER_NOT_EXISTS;
		}
		else if (status == 93) {
			LogUtil.info(TAG, "Container creation in progress.");
			rc = STATUS_FAILURE_CONTAINER_NOT_EXISTS;
		}
		else if (status == 94){
			// rc stays STATUS_SUCCESS and no second removal request is sent.
			LogUtil.info(TAG, "Container is removing in progress.");
		}
		else {
			// Removal runs asynchronously; its outcome is reported through the container callback
			if ( !EnterpriseContainerManager.removeContainer(getContainerId(), getContainerCallback()) )	{
				rc= STATUS_FAILURE;
			}
		}
		return rc;
	}
	
	/**
	 * Returns false without calling the platform when there is no container manager or no
	 * application policy. Otherwise it returns the value installPackage reports. Any exception
	 * thrown during the call is logged and also gives false.
	 */
	@Override
	public boolean installPackage(String packagePath, int installType, final KnoxAppCallback callback, String pacageName){
		EnterpriseContainerManager ecm = getEnterpriseContainerManager();
		ContainerApplicationPolicy policy = ecm == null ? null : ecm.getContainerApplicationPolicy();
		boolean result = false;
		try {
			// The && short-circuits, so installPackage is never called on a null policy. The
			// anonymous EnterpriseContainerCallback adapts the Knox status report to the agent's
			// KnoxAppCallback.
			result = policy != null && policy.installPackage(packagePath, installType, new EnterpriseContainerCallback(){
				@Override
				public void updateStatus(int errorcode, Bundle result){
					// A null callback is accepted; the status report is then dropped.
					if(callback != null){
						try {
							// errorcode and the Bundle are forwarded unchanged. A RemoteException
							// from the callback is only logged, so the install outcome is not
							// affected.
							callback.updateStatus(errorcode, result);
						} catch (RemoteException e) {
							LogUtil.warning(TAG, e);
						}
					}
				}});
		} catch (IllegalStateException e) {
			LogUtil.warning(TAG, e);
		} catch(Exception e){
			LogUtil.warning(TAG, e);
		}
		
		return result;
	}
	
	/**
	 * Same shape as installPackage: false when there is no container manager or policy, or when a
	 * call fails; otherwise the platform's boolean. Status reports are forwarded to the callback
	 * in the same way.
	 */
	@Override
	public boolean uninstallPackage(String packageName, final KnoxAppCallback callback) {
		EnterpriseContainerManager ecm = getEnterpriseContainerManager();
		ContainerApplicationPolicy policy = ecm == null ? null : ecm.getContainerApplicationPolicy();
		boolean result = false;
		try {
			result = policy != null && policy.uninstallPackage(packageName, new EnterpriseContainerCallback(){
				
				@Override
				public void updateStatus(int errorcode, Bundle result) {
					if(callback != null){
						try {
							callback.updateStatus(errorcode, result);
						} catch (RemoteException e) {
							LogUtil.warning(TAG, e);
						}
					}
				}});
		} catch (IllegalStateException e) {
			LogUtil.warning(TAG, e);
		}catch(Exception e){
			LogUtil.warning(TAG, e);
		}
		LogUtil.debug(TAG, "Uninstall Knox app:" + result);
		return result;
	}
	
	/**
	 * Returns null below Knox 1.1 without touching ekm. Callers must be ready for null in that
	 * case and also when the lookup throws a NullPointerException.
	 */
	@Override
	public GenericVpnPolicy getGenericVpnPolicy(String vendorPkgName){
		GenericVpnPolicy policy = null;
		if(!isLaterThenKnox1Dot1()){
			LogUtil.info(TAG, "Generic vpn policy only supported from KNOX 1.1, current KNOX version is " + ekm.getVersion());
		}else{
			try {
				policy = ekm.getGenericVpnPolicy(vendorPkgName);
			} catch (NullPointerException e) {
				// A NullPointerException here is only logged; the policy stays null
				LogUtil.debug(TAG, "getGenericVpnPolicy NullPointerException: " + e);
			}
		}
		return policy;
	}
	
	/**
	 * On Knox 1 the container and device lookups are the same call, so both take the same version
	 * gate and give the same null results.
	 */
	@Override
	public GenericVpnPolicy getContainerGenericVpnPolicy(String vendorPkgName) {
		return this.getGenericVpnPolicy(vendorPkgName);
	}

	@Override
	public boolean resetContainerPassword() {
		LogUtil.debug(TAG, "resetContainerPassword enter");
		EnterpriseContainerManager ecm = getEnterpriseContainerManager();
		// Returns whatever the container password policy reports for the reset request, or false
		// when there is no container.
		ContainerPasswordPolicy passwordPolicy = ecm == null ? null : ecm.getPasswordPolicy();
		// The && short-circuits, so resetPassword is only called on a non-null policy.
		boolean result = passwordPolicy != null && passwordPolicy.resetPassword();
		LogUtil.debug(TAG, "resetContainerPassword result:" + result);
		return result;
	}

    //------------------------- Policy Manager  -------------------------- 
	@Override
	protected AbstractKnoxPolicyManager getKnoxFirewallPolicy() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"getKnoxFirewallPolicy");
		// Each getter returns the getInstance() result of its manager class and is called again on
		// every apply, with no caching in this class. The null-returning getters below mark
		// policies Knox 1 does not support.
		return KnoxFirewallPolicyManager.getInstance();
	}

	@Override
	protected AbstractKnoxPolicyManager getKnoxSSOPolicyManager() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"getKnoxSSOPolicyManager");
		return KnoxSSOPolicyManager.getInstance();
	}

	@Override
	protected AbstractKnoxPolicyManager getKnoxPasscodePolicyManager() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"getKnoxPasscodePolicyManager");
		return KnoxPasscodePolicyManager.getInstance();
	}

	@Override
	protected AbstractKnoxPolicyManager getKnoxApplicationPolicyManager() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"getKnoxApplicationPolicyManager");
		return KnoxApplicationPolicyManager.getInstance();
	}
	
	@Override
	protected AbstractKnoxPolicyManager getKnoxGooglePlayPolicyManager() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"getKnoxGooglePlayPolicyManagerNotSupported");
		//Google Play restrictions are not supported on Knox 1
		return null;
	}
	
	@Override
	protected AbstractKnoxPolicyManager getKnoxRestrictionPolicyManager() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"getKnoxRestrictionPolicyManager");
		return KnoxRestrictionPolicyManager.getInstance();
	}

	/**
	 * Null marks a policy unsupported on Knox 1. The matching apply method checks for it and
	 * returns STATUS_SUCCESS.
	 */
	@Override
	protected AbstractKnoxPolicyManager getKnoxTimaKeyStoreManager() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"getKnoxTimaKeyStoreManagerNotSupported");
		return null;
	}

	/**
	 * Unsupported on Knox 1. Null makes applyAddvancedRestrictionsPolicy return STATUS_SUCCESS.
	 */
	@Override
	protected AbstractKnoxPolicyManager getKnoxAdavancedRestrictionsPolicyManager() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"getKnoxAdavancedRestrictionsPolicyManagerNotSupported");
		return null;
	}

	/**
	 * Unsupported on Knox 1. Null makes applyMultiFactorAuthenticationPolicy return
	 * STATUS_SUCCESS.
	 */
	@Override
	protected AbstractKnoxPolicyManager getKnoxMultiFactorAuthenticationPolicyManager() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"getKnoxMultiFactorAuthenticationPolicyManagerNotSupported");
		return null;
	}

	@Override
	protected AbstractKnoxPolicyManager getKnoxIPSecVpnPolicyManager() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"getKnoxIPSecVpnPolicyManager");
		return KnoxVpnPolicyManager.getInstance();
	}

	@Override
	protected AbstractKnoxPolicyManager getExchangePolicyManager() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"getExchangePolicyManager");
		return KnoxExchangePolicyManager.getInstance();
	}

	@Override
	protected AbstractKnoxPolicyManager getKnoxIPSecPerAppVpnPolicyManager() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"getKnoxIPSecPerAppVpnPolicyManager");
		return KnoxPerAppVpnPolicyManager.getInstance();
	}

	@Override
	protected AbstractKnoxPolicyManager getKnoxIPSecPerDeviceAppVpnPolicyManager() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"getKnoxIPSecPerDeviceAppVpnPolicyManager");
		return KnoxPerDeviceAppVpnPolicyManager.getInstance();
	}

	@Override
	protected AbstractKnoxPolicyManager getEnterprisePremiumVpnPolicyManager() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"getEnterprisePremiumVpnPolicyManager");
		return KnoxPremiumVpnPolicyManager.getInstance();
	}

	@Override
	protected AbstractKnoxPolicyManager getBrowserPolicyManager() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"getBrowserPolicyManager");
		return KnoxBrowserPolicyManager.getInstance();
	}

	@Override
	protected AbstractKnoxPolicyManager getEmailAccountPolicyManager() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"getEmailAccountPolicyManager");
		return KnoxEmailAccountPolicyManager.getInstance();
	}

	@Override
	protected AbstractKnoxPolicyManager getEmailPermissionPolicyManager() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"getEmailPermissionPolicyManager");
		return KnoxEmailPermissionPolicyManager.getInstance();
	}

	@Override
	protected AbstractKnoxPolicyManager getDeviceAccontPolicyManager() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"getDeviceAccontPolicyManager");
		return KnoxDeviceAccountPolicyManager.getInstance();
	}

	@Override
	protected AbstractKnoxPolicyManager getKnoxGenericVpnPolicyManager() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"getKnoxGenericVpnPolicyManager");
		return KnoxGenericVpnPolicyManager.getInstance();
	}

	@Override
	protected AbstractKnoxPolicyManager getAuditLogyPolicyManager() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"getAuditLogyPolicyManager");
		return AuditLogPolicyManager.getInstance();
	}

	@Override
	protected AbstractKnoxPolicyManager getGenericPerAppVpnPolicy() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"getGenericPerAppVpnPolicy");
		return KnoxGenericPerAppVpnPolicyManager.getInstance();
	}

	@Override
	protected AbstractKnoxPolicyManager getGenericPerDeviceAppVpnPolicy() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"getGenericPerDeviceAppVpnPolicy");
		return KnoxGenericPerDeviceAppVpnPolicyManager.getInstance();
	}

	/**
	 * Unsupported on Knox 1. Null makes applyKnoxBillingPolicy return STATUS_SUCCESS.
	 */
	@Override
	protected AbstractKnoxPolicyManager getKnoxBillingPolicyManager() {
		return null;
	}

	@Override
	public int applyFirewallPolicy() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"applyFirewallPolicy");
		AbstractKnoxPolicyManager knoxPolicyManager = getKnoxFirewallPolicy();
		// Unlike the apply methods for unsupported policies, this one has no null branch; the
		// manager's status code is returned as is. The same holds for every direct-delegation
		// apply method in this class.
		return knoxPolicyManager.applyPolicyManager();
	}

	@Override
	public int applySSOPolicy() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"applySSOPolicy");
		AbstractKnoxPolicyManager knoxPolicyManager = getKnoxSSOPolicyManager();
		return knoxPolicyManager.applyPolicyManager();
	}

	@Override
	public int applyPasscodePolicy() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"applyPasscodePolicy");
		AbstractKnoxPolicyManager knoxPolicyManager = getKnoxPasscodePolicyManager();
		return knoxPolicyManager.applyPolicyManager();
	}

	@Override
	public int applyApplicationPolicy() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"applyApplicationPolicy");
		AbstractKnoxPolicyManager knoxPolicyManager = getKnoxApplicationPolicyManager();
		return knoxPolicyManager.applyPolicyManager();
	}

	@Override
	public int applyGooglePlayPolicy() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"applyGooglePlayPolicy");
		AbstractKnoxPolicyManager knoxPolicyManager = getKnoxGooglePlayPolicyManager();
		// Starts at STATUS_SUCCESS, which is the value returned whenever the getter gives null,
		// and on Knox 1 it does.
		int result = STATUS_SUCCESS;
		
		//Google Play restrictions are not supported on Knox 1
		if (knoxPolicyManager == null) {
			LogUtil.debug(TAG, getClass().getSimpleName()+"applyGooglePlayPolicyNotSupported");
		} else {
			result = knoxPolicyManager.applyPolicyManager();
		}
		
		return result;
	}
	
	@Override
	public int applyRestrictionPolicy() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"applyRestrictionPolicy");
		AbstractKnoxPolicyManager knoxPolicyManager = getKnoxRestrictionPolicyManager();
		return knoxPolicyManager.applyPolicyManager();
	}

	@Override
	public int applyTimakeyStorePolicy() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"applyTimakeyStorePolicy");
		AbstractKnoxPolicyManager knoxPolicyManager = getKnoxTimaKeyStoreManager();
		int result = STATUS_SUCCESS;
		// The TIMA getter returns null here, so the result is always STATUS_SUCCESS.
		if (knoxPolicyManager == null) {
			LogUtil.debug(TAG, getClass().getSimpleName()+"applyTimakeyStorePolicyNotSupported");
		} else {
			result = knoxPolicyManager.applyPolicyManager();
		}
		return result;
	}

	@Override
	public int applyAddvancedRestrictionsPolicy(boolean reapply) {
		LogUtil.debug(TAG, getClass().getSimpleName()+"applyAddvancedRestrictionsPolicy");
		AbstractKnoxPolicyManager knoxPolicyManager = getKnoxAdavancedRestrictionsPolicyManager();
		int result = STATUS_SUCCESS;
		// The advanced restrictions getter returns null here, so reapply is ignored and
		// STATUS_SUCCESS is returned.
		if (knoxPolicyManager == null) {
			LogUtil.debug(TAG, getClass().getSimpleName()+"applyAddvancedRestrictionsPolicyNotSupported");
		} else {
			result = knoxPolicyManager.applyPolicyManager(reapply);
		}
		return result;
	}

	@Override
	public int applyMultiFactorAuthenticationPolicy() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"applyMultiFactorAuthenticationPolicy");
		AbstractKnoxPolicyManager knoxPolicyManager = getKnoxMultiFactorAuthenticationPolicyManager();
		int result = STATUS_SUCCESS;
		// The MFA getter returns null here, so STATUS_SUCCESS is returned.
		if (knoxPolicyManager == null) {
			LogUtil.debug(TAG, getClass().getSimpleName()+"applyMultiFactorAuthenticationPolicyNotSupported");
		} else {
			result = knoxPolicyManager.applyPolicyManager();
		}
		return result;
	}

	@Override
	public synchronized int  applyKnoxVpnPolicy() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"applyKnoxVpnPolicy");
		AbstractKnoxPolicyManager knoxPolicyManager = getKnoxIPSecVpnPolicyManager();
		return knoxPolicyManager.applyPolicyManager();
	}
	
	@Override
	public int applyExchangePolicy() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"applyExchangePolicy");
		AbstractKnoxPolicyManager knoxPolicyManager = getExchangePolicyManager();
		return knoxPolicyManager.applyPolicyManager();
	}

	@Override
	public synchronized int applyPerAppVpnPolicy(boolean reapply) {
		LogUtil.debug(TAG, getClass().getSimpleName()+"applyPerAppVpnPolicy->"+reapply);
		AbstractKnoxPolicyManager knoxPolicyManager = getKnoxIPSecPerAppVpnPolicyManager();
		return knoxPolicyManager.applyPolicyManager(reapply);
	}

	@Override
	public synchronized int applyPerDeviceAppVpnPolicy(boolean reapply) {
		LogUtil.debug(TAG, getClass().getSimpleName()+"applyPerDeviceAppVpnPolicy->"+reapply);
		AbstractKnoxPolicyManager knoxPolicyManager = getKnoxIPSecPerDeviceAppVpnPolicyManager();
		return knoxPolicyManager.applyPolicyManager(reapply);
	}

	@Override
	public int applyPremiumVpnPolicy() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"applyPremiumVpnPolicy");
		AbstractKnoxPolicyManager knoxPolicyManager = getEnterprisePremiumVpnPolicyManager();
		return knoxPolicyManager.applyPolicyManager();
	}

	@Override
	public int applyBrowserPolicy() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"applyBrowserPolicy");
		AbstractKnoxPolicyManager knoxPolicyManager = getBrowserPolicyManager();
		return knoxPolicyManager.applyPolicyManager();
	}

	@Override
	public int applyEmailAccountPolicy() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"applyEmailAccountPolicy");
		AbstractKnoxPolicyManager knoxPolicyManager = getEmailAccountPolicyManager();
		return knoxPolicyManager.applyPolicyManager();
	}

	@Override
	public int applyEmailPermissionPolicy() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"applyEmailPermissionPolicy");
		AbstractKnoxPolicyManager knoxPolicyManager = getEmailPermissionPolicyManager();
		return knoxPolicyManager.applyPolicyManager();
	}

	@Override
	public int applyDeviceAccountPolicy() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"applyDeviceAccountPolicy");
		AbstractKnoxPolicyManager knoxPolicyManager = getDeviceAccontPolicyManager();
		return knoxPolicyManager.applyPolicyManager();
	}

	@Override
	public synchronized int applyKnoxGenericVpnPolicy() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"applyKnoxGenericVpnPolicy");
		int result = STATUS_SUCCESS;
		// Below Knox 1.1 this returns STATUS_SUCCESS, the same value as a normal call. Callers
		// cannot see that nothing was applied.
		if(!isLaterThenKnox1Dot1()){
			LogUtil.info(TAG, "Generic vpn policy only supported from KNOX 1.1, current KNOX version is " + ekm.getVersion());
		}else{
			AbstractKnoxPolicyManager knoxPolicyManager = getKnoxGenericVpnPolicyManager();
			// Reached only when isLaterThenKnox1Dot1 is true; the manager is then fetched and
			// applied under the instance lock.
			result = knoxPolicyManager.applyPolicyManager();
		}
		return result;
	}

	@Override
	public int applyAuditLogyPolicy() {
		LogUtil.debug(TAG, getClass().getSimpleName()+"applyAuditLogyPolicy");
		AbstractKnoxPolicyManager knoxPolicyManager = getAuditLogyPolicyManager();
		return knoxPolicyManager.applyPolicyManager();
	}

	@Override
	public synchronized int applyGenericPerAppVpnPolicy(boolean reapply) {
		LogUtil.debug(TAG, getClass().getSimpleName()+"applyGenericPerAppVpnPolicy->"+reapply);
		int result = STATUS_SUCCESS;
		// Same Knox 1.1 gate as applyKnoxGenericVpnPolicy, returning STATUS_SUCCESS when skipped.
		if(!isLaterThenKnox1Dot1()){
			LogUtil.info(TAG, "Generic vpn policy only supported from KNOX 1.1, current KNOX version is " + ekm.getVersion());
		}else{
			// The per-app generic manager is fetched only after the version gate passes, and
			// reapply is passed to it unchanged.
			AbstractKnoxPolicyManager knoxPolicyManager = getGenericPerAppVpnPolicy();
			result = knoxPolicyManager.applyPolicyManager(reapply);
		}
		return result;
	}

	@Override
	public synchronized int  applyGenericPerDeviceAppVpnPolicy(boolean reapply) {
		LogUtil.debug(TAG, getClass().getSimpleName()+"applyGenericPerDeviceAppVpnPolicy->"+reapply);
		int result = STATUS_SUCCESS;
		// Same Knox 1.1 gate, returning STATUS_SUCCESS when skipped.
		if(!isLaterThenKnox1Dot1()){
			LogUtil.info(TAG, "Generic vpn policy only supported from KNOX 1.1, current KNOX version is " + ekm.getVersion());
		}else{
			AbstractKnoxPolicyManager knoxPolicyManager = getGenericPerDeviceAppVpnPolicy();
			result = knoxPolicyManager.applyPolicyManager(reapply);
		}
		return result;
	}

	@Override
	public int applyKnoxBillingPolicy() {
		// The getter is called before logging; on Knox 1 it returns null, so only the "Don't
		// support" path runs.
		AbstractKnoxPolicyManager knoxPolicyManager = getKnoxBillingPolicyManager();
		LogUtil.info(TAG,"Billing policies ");
		int result = STATUS_SUCCESS;
		// The billing getter returns null, so this always returns STATUS_SUCCESS.
		if (knoxPolicyManager == null) {
			LogUtil.info(TAG,"Don't support Billing policy");
		} else {
			result = knoxPolicyManager.applyPolicyManager();
		}
		return result;
	}

	/**
	 * Returns null when there is no container manager or when reading the device id throws
	 * SecurityException. Otherwise it returns what the container's Exchange account policy
	 * reports.
	 */
	@Override
	public String getEASID(){
		LogUtil.debug(TAG, "knox1-getEASID-begin");
		String deviceId = null;
		EnterpriseContainerManager containerMgr = getEnterpriseContainerManager();
		if (containerMgr != null) {
			ExchangeAccountPolicy exchangeAccountPolicy = containerMgr.getExchangeAccountPolicy();
			try {
				// Only SecurityException is caught here, so any other exception from this call
				// reaches the caller.
				deviceId = exchangeAccountPolicy.getDeviceId();
				LogUtil.debug(TAG, "containerMgr is not null deviceId: " + deviceId);
			}catch(SecurityException e){
				LogUtil.debug(TAG, "can't get deviceId for knox");
			}
		}
		LogUtil.debug(TAG, "knox1-getEASID-end deviceId: " + deviceId);
		return deviceId;
	}
}
