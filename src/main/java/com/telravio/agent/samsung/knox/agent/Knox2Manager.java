/*
 * Creates and tracks a Knox 2 container and applies Knox policies to it and to the device.
 * createContainer builds a configuration by cloning a platform template. It customizes the clone
 * with data-sync, passcode, application-list and wallpaper settings, then asks the platform to
 * create a container from it. syncContainerId then writes the chosen container id to mContainerId.
 * That id is what getKnoxContainerManager, install, uninstall, password reset, container VPN
 * lookup and getEASID act on, and while it is -1 they find no container manager. Each apply method
 * fetches a singleton policy manager from its matching getter and returns that manager's
 * applyPolicyManager status.
 */
package com.telravio.agent.samsung.knox.agent;

import android.app.admin.DevicePolicyManager;
import android.app.enterprise.ExchangeAccountPolicy;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.aidl.KnoxAppCallback;
import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.advancedrestrictions.Knox2AdvancedRestrictionsPolicyManager;
import com.telravio.agent.samsung.knox.application.Knox2ApplicationPolicyManager;
import com.telravio.agent.samsung.knox.application.KnoxApplicationPolicy;
import com.telravio.agent.samsung.knox.application.KnoxApplicationPolicyItem;
import com.telravio.agent.samsung.knox.auditlog.AuditLogPolicyManager;
import com.telravio.agent.samsung.knox.browser.Knox2BrowserPolicyManager;
import com.telravio.agent.samsung.knox.deviceaccount.Knox2DeviceAccountPolicyManager;
import com.telravio.agent.samsung.knox.email.Knox2EmailAccountPolicyManager;
import com.telravio.agent.samsung.knox.email.Knox2EmailPermissionPolicyManager;
import com.telravio.agent.samsung.knox.enterprisebilling.Knox2BillingPolicyManager;
import com.telravio.agent.samsung.knox.exchange.Knox2ExchangePolicyManager;
import com.telravio.agent.samsung.knox.firewall.Knox2FirewallPolicyManager;
import com.telravio.agent.samsung.knox.googleplay.Knox2GooglePlayPolicyManager;
import com.telravio.agent.samsung.knox.multifactorauthentication.Knox2MultiFactorAuthenticationPolicyManager;
import com.telravio.agent.samsung.knox.passcode.Knox2PasscodePolicyManager;
import com.telravio.agent.samsung.knox.passcode.KnoxPasscodePolicy;
import com.telravio.agent.samsung.knox.restriction.Knox2RestrictionPolicyManager;
import com.telravio.agent.samsung.knox.sso.Knox2SSOPolicyManager;
import com.telravio.agent.samsung.knox.syncData.KnoxSyncDataManager;
import com.telravio.agent.samsung.knox.timakeystore.Knox2TimaKeyStoreManager;
import com.telravio.agent.samsung.knox.vpn19.KnoxGenericPerAppVpnPolicyManager;
import com.telravio.agent.samsung.knox.vpn19.KnoxGenericPerDeviceAppVpnPolicyManager;
import com.telravio.agent.samsung.knox.vpn19.KnoxGenericVpnPolicyManager;
import com.telravio.agent.samsung.knox.vpn19.KnoxIPSecGenericPerAppVpnPolicyManager;
import com.telravio.agent.samsung.knox.vpn19.KnoxIPSecGenericPerDeviceAppVpnPolicyManager;
import com.telravio.agent.samsung.knox.vpn19.KnoxIPSecGenericVpnPolicyManager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.telravio.android.SDKReleaseManager;
import com.sec.enterprise.knox.EnterpriseKnoxManager;
import com.sec.enterprise.knox.GenericVpnPolicy;
import com.sec.enterprise.knox.container.ContainerConfigurationPolicy;
import com.sec.enterprise.knox.container.KnoxConfigurationType;
import com.sec.enterprise.knox.container.KnoxContainerManager;
import com.sec.enterprise.knox.container.LightweightConfigurationType;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Knox 2 variant of AbstractKnoxManager. It inherits ekm, mContainerId, the status constants and
 * the migration check, and overrides the container and policy hooks.
 */
public final class Knox2Manager extends AbstractKnoxManager {
    
    private static final String TAG = "Knox2Manager";
    /**
     * Broadcast action sent after a successful in-container install, with a "package:" URI built
     * from the package name.
     */
    public static final String CONTAINER_APP_INSTALLED = "com.telravio.directcontrol.knox2.PACKAGE_ADDED";
    /**
     * Broadcast action sent after a successful in-container uninstall, with a "package:" URI built
     * from the app name passed in.
     */
    public static final String CONTAINER_APP_REMOVED = "com.telravio.directcontrol.knox2.PACKAGE_REMOVED";
   
    /**
     * Template configuration name looked up for standard containers, and the fallback for every
     * other case in createCustomContainerConfig.
     */
    private static final String CONTAINER_TYPE_KNOX = "knox-b2b";
    /**
     * Template configuration name for lightweight containers. It is used only when the running SDK
     * is at or after the 2.1 enum constant.
     */
    private static final String CONTAINER_TYPE_LIGHT_WEIGHT_CONTAINER = "knox-b2b-lwc";
    /**
     * Prefix for cloned configuration names on non-PB releases. The creation time in milliseconds
     * is appended to it.
     */
    private static final String CONTAINER_TYPE_TELRAVIO = "telravio-";
    /**
     * Prefix for cloned configuration names on PB releases, where a wallpaper is also set.
     */
    private static final String CONTAINER_TYPE_TELRAVIO_PB = "telravio-pb-";
    /**
     * Passed as the boolean argument of each of the three setAllowChangeDataSyncPolicy calls in
     * createCustomContainerConfig.
     */
    public static final boolean DEFAULT_VALUE_OF_ALLOWCHANGEDATASYNCPOLICY = false;
    /**
     * Container wallpaper image name
     */
    private static final String CONTAINER_WALLPAPER_IMAGE = "pb_background.PNG";
    //Knox enterprise sdk version strings.
    /**
     * Knox 2.1
     */
    private static final String KNOX_ENTERPRISE_SDK_VERSION_2_1 = "KNOX_ENTERPRISE_SDK_VERSION_2_1";

    /**
     * Package-private, so instances are made from within this package. It tags the instance with
     * KNOX_VERSION.KNOX2 before any other call.
     */
    Knox2Manager() {
        setKnoxVersion(KNOX_VERSION.KNOX2);
    }

    /**
     * Same as the Context overload, using the application object from SamsungAgent.
     */
    public KnoxContainerManager getKnoxContainerManager() {
        return getKnoxContainerManager(SamsungAgent.getApp());
    }
    
    /**
     * Does not re-read the platform container list. It relies on the id last written by
     * syncContainerId, so it returns null until a sync has found a usable container.
     */
    public KnoxContainerManager getKnoxContainerManager(Context ctx) {
        KnoxContainerManager result = null;
        if (getContainerId() != -1)
        {
            result = ekm.getKnoxContainerManager(ctx, getContainerId());
        }
        else
        {
            LogUtil.debug(TAG, "Container doesn't exist");
        }
        return result;
    }

    @Override
    public int createContainer() {
        int nRet = STATUS_FAILURE;
        // Creation is skipped while a migration runs, when the tracked container still reports a
        // status, or when the platform lists any container at all. A skip returns STATUS_FAILURE,
        // the same as a failure, so callers cannot tell the two apart.
        if (isMigrationInProgress() || doesContainerExist() || hasOwnContainers()) {
            LogUtil.info(TAG, "Skip creating container. migration=" + isMigrationInProgress()
                    + ", doesContainerExist=" + doesContainerExist()
                    + ", hasOwnContainers=" + hasOwnContainers());
        } else {
            try {
                // configName is either the newly registered clone or, when the template lookup or
                // the registration fails, the stock template name. In the second case the
                // container is created from the unmodified template.
                String configName = createCustomContainerConfig();
                int result = KnoxContainerManager.createContainer(configName);
                LogUtil.info(TAG, "Create container, result:" + result);
                // The platform result is read as success only when it is positive. Zero or a
                // negative value leaves nRet at STATUS_FAILURE.
                if (result > 0)
                {
                    nRet = STATUS_SUCCESS;
                    // The id is not taken from result. It is re-read from the platform list, and
                    // the first listed container is used, as long as its status is one that
                    // syncContainerId keeps.
                    syncContainerId();
                }
            } catch (Exception e) {
                LogUtil.warning(TAG, "Failed to create container: " + e);
            }
        }
        return nRet;
    }
    
    @Override
    public int removeContainerInternal() {
        int nRet = STATUS_SUCCESS;
        LogUtil.info(TAG, "Remove container");
        int status = getContainerStatus();
        // The return codes are: STATUS_FAILURE_CONTAINER_NOT_EXISTS when there is nothing to
        // remove, either because no status was read or because status 93 (logged as creation in
        // progress) was reported. STATUS_SUCCESS is returned when status 94 shows a removal already
        // running, or when the platform removal returns 0. Any other platform result gives
        // STATUS_FAILURE.
        if (status == -1) {
            LogUtil.info(TAG, "Container does not exist.");
            nRet = STATUS_FAILURE_CONTAINER_NOT_EXISTS;
        } else if (status == 93) {
            LogUtil.info(TAG, "Container creation in progress.");
            nRet = STATUS_FAILURE_CONTAINER_NOT_EXISTS;
        } else if (status == 94) {
            LogUtil.info(TAG, "Container is removing in progress.");
            nRet = STATUS_SUCCESS;
        }
        else {
            // Removes the container tracked by getContainerId. mContainerId is not cleared here,
            // so a later syncContainerId is what drops the stale id.
            int result = KnoxContainerManager.removeContainer(getContainerId());
            if (result != 0) {
                nRet = STATUS_FAILURE;
            }
        }
        return nRet;
    }
    
    @Override
    public int getContainerStatus() {
        // -1 stands for "no status read". It stays -1 when no manager is returned for the id or
        // when any exception is thrown while asking for it.
        int status = -1;
        try {
            // The lookup runs even when the tracked id is -1. Any failure it raises is logged and
            // caught below, leaving status at -1.
            KnoxContainerManager kcm = ekm.getKnoxContainerManager(
                    SamsungAgent.getApp(), getContainerId());
            if (kcm != null) {
                status = kcm.getStatus();
            }
        } catch (Exception e) {
            LogUtil.warning(
                    TAG,
                    "container doesn't exist for id:" + getContainerId()
                            + "ex:\n" + e);
        }
        LogUtil.debug(TAG, "status:" + status);
        return status;
    }
    
    @Override
    public boolean hasOwnContainers() {
        // Counts every container id the platform lists, whether or not it matches the tracked id,
        // so a container left by an earlier run also makes this true.
        List<Integer> containers = KnoxContainerManager.getContainers();
        return (containers != null && containers.size() > 0);
    }
    
    @Override
    public boolean doesContainerExist() {
        // Any read status other than -1 counts as existing, including 93 and 94, which
        // removeContainerInternal logs as creation and removal in progress.
        int status = getContainerStatus();
        LogUtil.debug(TAG, "container status:" + status);
        return status != -1;
    }
    
    @Override
    public void syncContainerId() {
        // Starts at -1, so the id stored at the end is -1 unless a usable first container is
        // found.
        int cId = -1;
        List<Integer> containers = KnoxContainerManager.getContainers();
        if (containers != null && containers.size() > 0) {
            LogUtil.info(TAG, "#containers:" + containers.size());
            // This loop only logs each listed container's status and does not affect which id is
            // chosen.
            for (int tId : containers) {
                KnoxContainerManager tcm = ekm.getKnoxContainerManager(
                        SamsungAgent.getApp(), tId);
                if (tcm != null) {
                    LogUtil.debug(TAG, "tId:" + tId + ",status:" + tcm.getStatus());
                } else {
                    LogUtil.debug(TAG, "tId:" + tId + ",status:unknown");
                }
            }
            
            // Use the first container
            cId = containers.get(0);
            LogUtil.info(TAG, "Use the first containerId:" + cId);
            
            // Only the first listed container is considered. For a list [100, 101] where 100
            // reports a status other than 91, 95 or 93, the result is -1 even if 101 is active.
            KnoxContainerManager kcm = ekm.getKnoxContainerManager(SamsungAgent.getApp(), cId);
            if (kcm != null) {
                int status = kcm.getStatus();
                // Statuses 91, 95 and 93 (logged as active, locked and being created) keep the id.
                // Every other status discards it.
                if (status == 91) {
                    LogUtil.info(TAG, "Container is active");
                } else if (status == 95) {
                    LogUtil.info(TAG, "Container is locked");
                } else if (status == 93) {
                    LogUtil.info(TAG, "Container is being created");
                } else {
                    LogUtil.info(TAG, "Container not in active or locked state:" + status);
                    cId = -1;
                }
            } else {
                LogUtil.info(TAG, "Can't find KnoxContainerManager");
                cId = -1;
            }
        } else {
            LogUtil.info(TAG, "No container found");
        }
        // Written even when cId is -1, so a container that is gone or unusable clears the
        // previously tracked id.
        mContainerId = cId;
        LogUtil.info(TAG, "syncContainerId: " + mContainerId);
    }

    @Override
    public boolean installPackage(String path, int installType, KnoxAppCallback callback, String packageName) {
        // The install runs inside the tracked container through its application policy. The false
        // argument is passed straight to the Knox install call. With no tracked container it fails.
        KnoxContainerManager kcm = getKnoxContainerManager(SamsungAgent.getApp());
        // Short-circuits to false when no container is tracked, so the Knox install call is never
        // reached in that case. installType is not read here.
        boolean result = kcm != null && kcm.getApplicationPolicy()
                .installApplication(path, false);
        if (result) {
            LogUtil.debug(TAG, "Install app success:" + path);
            if (callback != null) {
                try {
                    Bundle args = null;
                    // The private PACKAGE_ADDED broadcast and the packageName entry in the Bundle
                    // both need a non-null packageName. Without it the callback still gets 1006,
                    // with null args.
                    if (packageName != null) {
                        LogUtil.debug(TAG, "Sending install notification for " + packageName);
                        args = new Bundle();
                        args.putString("packageName", packageName);
                        //Send container PACKAGE_ADDED event. It's a private event for container
                        //only.
                        SamsungAgent.getApp().sendBroadcast(new Intent(
                                CONTAINER_APP_INSTALLED, Uri
                                .parse("package:" + packageName)));
                    }
                    // Runs after the broadcast. A RemoteException from the callback is only logged
                    // and does not change the returned result.
                    callback.updateStatus(1006, args);
                } catch (RemoteException e) {
                    LogUtil.warning(TAG, e);
                }
            }
        } else {
            LogUtil.warning(TAG, "Failed to install app:" + path);
        }
        return result;
    }
    
    @Override
    public boolean uninstallPackage(String appName, KnoxAppCallback callback) {
        KnoxContainerManager kcm = getKnoxContainerManager(SamsungAgent.getApp());
        // Fails without a tracked container. The false argument is passed unchanged to the Knox
        // uninstall call.
        boolean result = kcm != null && kcm.getApplicationPolicy()
                .uninstallApplication(appName, false);
        if (result) {
            LogUtil.debug(TAG, "Unnstall app success:" + appName);
            if (callback != null) {
                try {
                    // The callback is notified before the broadcast. If updateStatus throws
                    // RemoteException, the PACKAGE_REMOVED broadcast is skipped, though the method
                    // still returns true.
                    callback.updateStatus(1008, null);
                    //Send container PACKAGE_REMOVED event. It's a private event for container
                    //only.
                    SamsungAgent.getApp().sendBroadcast(new Intent(
                            CONTAINER_APP_REMOVED, Uri
                            .parse("package:" + appName)));
                } catch (RemoteException e) {
                    LogUtil.warning(TAG, e);
                }
            }
        } else {
            LogUtil.warning(TAG, "Failed to uninstall app:" + appName);
        }
        return result;
    }
    /**
     * Return a boolean result based on whether the current {@link EnterpriseKnoxManager} SDK version
     * is equal or later than the specified {@link EnterpriseKnoxManager.EnterpriseKnoxSdkVersion} name.
     * 
     * @param version the version name to compare to the current {@link EnterpriseKnoxManager} SDK version
     * @return a boolean value indicating whether the current {@link EnterpriseKnoxManager} SDK version
     *         is equal or later than the specified version
     */
    private boolean isCurrentKnoxVersionEqualOrLaterThan(String version) {
        //Get the current version
        EnterpriseKnoxManager.EnterpriseKnoxSdkVersion currentVersion = ekm.getVersion();
        // The check relies on the EnterpriseKnoxSdkVersion constants being declared oldest first.
        // A higher ordinal then means a later SDK, and an equal ordinal means the same version.
        boolean result = false;
        try {
            //Valuf of the passed in version
            EnterpriseKnoxManager.EnterpriseKnoxSdkVersion knoxVersion = EnterpriseKnoxManager.EnterpriseKnoxSdkVersion.valueOf(version);
            //Compare the ordinal of the current and actual Version with that of the passed in version
            if (currentVersion.ordinal() >= knoxVersion.ordinal()) {
                //if the ordinal of the current version is greater or equal to the actual version then
                //the current version is equal or later than the passed in version.
                result= true;
            }else{
                result= false;
            }
        } catch (IllegalArgumentException e) {
            //Handle any exceptions
            LogUtil.error(TAG,"comparing knox version throws exception: ", e);
        }
        return result;
    }
    
    /**
     * Returns the configuration name for createContainer to use. On success that is the clone
     * registered under a timestamped name. When the template is missing or registration fails, it
     * is the template name. The clone is customized in this order: sync policy, fixed data-sync
     * settings, passcode settings, extra applications and the PB wallpaper. It is registered only
     * at the end.
     */
    private String createCustomContainerConfig() {
        LogUtil.debug(TAG, "createCustomContainerConfig:begin");
        String containerTypeName = CONTAINER_TYPE_KNOX;
        Calendar cal = Calendar.getInstance();
        // Millisecond time since the epoch. Two calls within the same millisecond would produce
        // the same name.
        long millis = cal.getTimeInMillis();
        String configName;
        boolean isPBClient = SDKReleaseManager.isSamsungPBRelease(SamsungAgent.getApp());
        if (isPBClient) {
            // The creation time in milliseconds makes each configuration name distinct across
            // calls. For example, millis 1400000000000 gives "telravio-pb-1400000000000" for a PB
            // release and "telravio-1400000000000" otherwise.
            configName = CONTAINER_TYPE_TELRAVIO_PB + millis;
        } else {
            configName = CONTAINER_TYPE_TELRAVIO + millis;
        }
        // Get the current container type
        CONTAINER_TYPE knoxContainerType = KnoxProviderUtils.getContainerConfigurationType();
        // KnoxProviderUtils supplies the configured type. Only LWC_CONTAINER on an SDK at or after
        // 2.1 selects the lightweight template. Every other combination uses the standard
        // template.
        switch (knoxContainerType) {
            case STANDARD_CONTAINER:
                // Enterprise / multi-usecase container
                containerTypeName = CONTAINER_TYPE_KNOX;
                break;
            case LWC_CONTAINER:
                //Light weight container
                if (isCurrentKnoxVersionEqualOrLaterThan(KNOX_ENTERPRISE_SDK_VERSION_2_1)) {
                    //Knox 2.1 implementation of Light weight container
                    containerTypeName = CONTAINER_TYPE_LIGHT_WEIGHT_CONTAINER;
                } else {
                    //Light weight container implementation prior to Knox 2.1
                    containerTypeName = CONTAINER_TYPE_KNOX;
                }
                break;
            default:
                //Default, for any unknown containers we default to enterprise / multi-usecase container
                //and do not support klmited container at this point at this time.
                containerTypeName = CONTAINER_TYPE_KNOX;
                break;
        }

        LogUtil.debug(TAG, "createCustomContainerConfig:containerTypeName" + containerTypeName);
        // Available configuration types are only listed in the log. The lookup below is made by
        // name regardless of this list.
        List<KnoxConfigurationType> prop = KnoxContainerManager.getConfigurationTypes();
        if (prop != null) {
            LogUtil.debug(TAG, "knoxConfigurationType::Lst"+ prop.size());
            for (KnoxConfigurationType knoxConfigurationType : prop) {
                LogUtil.debug(TAG, "knoxConfigurationType::" + knoxConfigurationType.getName());
            }
        }
        LogUtil.debug(TAG, "getConfigurationTypeByName" + containerTypeName);
        // Use the container type determined above.
        KnoxConfigurationType deafaultConfigType = KnoxContainerManager
                .getConfigurationTypeByName(containerTypeName);
        // Without a template there is nothing to clone. The template name is returned, and
        // createContainer passes it to the platform unchanged.
        if (deafaultConfigType == null) {
            LogUtil.error(TAG, "Can't find template b2b container : " + containerTypeName
                    + ", abort.");
            return containerTypeName;
        }

        LogUtil.debug(TAG,
                "Cloning " + containerTypeName + " New config name:" + configName);
        // Every setter from here on is applied to the clone named configName, which is what gets
        // registered below.
        KnoxConfigurationType customizedConfigType = deafaultConfigType.clone(configName);
        //Light weight container: set the folder header title.
        if(LightweightConfigurationType.class.isInstance(customizedConfigType)){
            String containerName = KnoxProviderUtils.getContainerName();
            ((LightweightConfigurationType)customizedConfigType).setFolderHeaderTitle(containerName);
        }
        // The stored sync-data policy is loaded and applied to the clone before the fixed settings
        // below. For the listed items and keys, those later calls are the last values written.
        KnoxSyncDataManager syncDataManager = KnoxSyncDataManager.getIntance();
        syncDataManager.loadPolicy();
        syncDataManager.applyPolicy(customizedConfigType);
        // Calendar and Contacts get the same flag for both the import and the export key.
        List<String> applyList = new ArrayList<String>();
        applyList.add("Calendar");
        applyList.add("Contacts");
        customizedConfigType.setAllowChangeDataSyncPolicy(applyList, "knox-import-data", Knox2Manager.DEFAULT_VALUE_OF_ALLOWCHANGEDATASYNCPOLICY);
        customizedConfigType.setAllowChangeDataSyncPolicy(applyList, "knox-export-data", Knox2Manager.DEFAULT_VALUE_OF_ALLOWCHANGEDATASYNCPOLICY);
        // The list is cleared and reused, so the sanitize key receives only Notifications and not
        // the two items above.
        applyList.clear();
        applyList.add("Notifications");
        customizedConfigType.setAllowChangeDataSyncPolicy(applyList, "knox-sanitize-data", Knox2Manager.DEFAULT_VALUE_OF_ALLOWCHANGEDATASYNCPOLICY);
        //Set container password policy if the password policy exists..
        Knox2PasscodePolicyManager passwordPolicyManager = Knox2PasscodePolicyManager.getInstance();
        passwordPolicyManager.loadPolicy();
        //Check if the Container password policy is set...
        if (passwordPolicyManager.containsPolicy() == true)
        {
            LogUtil.info(TAG, "Apply password policy to the config type");
            //Set container password policy
            KnoxPasscodePolicy passwordPolicy = ((KnoxPasscodePolicy)passwordPolicyManager.getPolicy());
            // The policy stores the delay in seconds. Multiplying by ONE_SECOND_IN_MILLISECOND
            // gives the millisecond value the configuration setter receives.
            if (passwordPolicy.getPasswordLockDelaySeconds() > KnoxPasscodePolicy.DEFAULT_VALUE)
            {
                customizedConfigType.setMaximumTimeToLock(passwordPolicy.getPasswordLockDelaySeconds() * ONE_SECOND_IN_MILLISECOND);
            }
            int numberOfComplexChars = passwordPolicy.getMinPasswordComplexChars();
            int passwordQuality = passwordPolicy.getPasswordQuality();
            // Any positive complex-character count overrides the stored quality with
            // PASSWORD_QUALITY_COMPLEX. For example, a stored numeric quality with 2 complex
            // characters becomes complex quality with minimum symbols set to 2.
            if (numberOfComplexChars > 0)
            {
                passwordQuality = DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;
            }
            // In this block a field at DEFAULT_VALUE leaves the template's own setting in place.
            if (passwordQuality > KnoxPasscodePolicy.DEFAULT_VALUE)
            {
                customizedConfigType.setPasswordQuality(passwordQuality);
            }
            if (passwordPolicy.getPasswordMinLength() > KnoxPasscodePolicy.DEFAULT_VALUE)
            {
                customizedConfigType.setPasswordMinimumLength(passwordPolicy.getPasswordMinLength());
            }
            if (numberOfComplexChars > KnoxPasscodePolicy.DEFAULT_VALUE)
            {
                customizedConfigType.setPasswordMinimumSymbols(numberOfComplexChars);
            }

            // A null forbidden-strings list leaves the template's own list on the clone.
            if (passwordPolicy.getForbiddenStrings() != null) {
                customizedConfigType.setForbiddenStrings(passwordPolicy.getForbiddenStrings());
            }
            if (passwordPolicy.getMaxCharOccurance() > KnoxPasscodePolicy.DEFAULT_VALUE) {
                customizedConfigType.setMaximumCharacterOccurences(passwordPolicy.getMaxCharOccurance());
            }
            if (passwordPolicy.getMaxCharSequenceLength() > KnoxPasscodePolicy.DEFAULT_VALUE) {
                customizedConfigType.setMaximumCharacterSequenceLength(passwordPolicy.getMaxCharSequenceLength());
            }
            if (passwordPolicy.getMaxNumericalSequenceLength() > KnoxPasscodePolicy.DEFAULT_VALUE) {
                customizedConfigType.setMaximumNumericSequenceLength(passwordPolicy.getMaxNumericalSequenceLength());
            }
            // Repeats the same minimum-length check and value already written above, so the
            // outcome is that single value.
            if (passwordPolicy.getPasswordMinLength() > KnoxPasscodePolicy.DEFAULT_VALUE) {
                customizedConfigType.setPasswordMinimumLength(passwordPolicy.getPasswordMinLength());
            }
            if (passwordPolicy.getMinLowerCase() > KnoxPasscodePolicy.DEFAULT_VALUE) {
                customizedConfigType.setPasswordMinimumLowerCase(passwordPolicy.getMinLowerCase());
            }
            if (passwordPolicy.getMinUpperCase() > KnoxPasscodePolicy.DEFAULT_VALUE) {
                customizedConfigType.setPasswordMinimumUpperCase(passwordPolicy.getMinUpperCase());
            }
        }
        //Container applications
        Knox2ApplicationPolicyManager applicationPolicyManager = Knox2ApplicationPolicyManager.getInstance();
        applicationPolicyManager.loadPolicy();
        KnoxApplicationPolicy policy = (KnoxApplicationPolicy)applicationPolicyManager.getPolicy();
        List<KnoxApplicationPolicyItem> apps = null;
        if(policy!=null)
            apps = policy.getContainerApplications();

        if (apps != null && apps.size() > 0) {
            // Get current container apps
            List<String> currentApps = null;
            currentApps = customizedConfigType.getAppInstallationList();
            // A template with no install list gets an empty list, so the extra apps become the
            // whole list.
            if (null == currentApps) {
                LogUtil.info(TAG, "Current container apps is null");
                currentApps = new ArrayList<String>();
            }

            // Add extra apps to Container createOn demand
            for (KnoxApplicationPolicyItem app : apps) {
                LogUtil.debug(TAG, "Extra container apps" + app.value);
                currentApps.add(app.value);
            }
            LogUtil.info(TAG, "Total apps list:" + currentApps.size());
            // The combined list is copied into a new ArrayList before being passed to the setter.
            ArrayList<String> newappsLst = new ArrayList<String>(currentApps);
            customizedConfigType.setAppInstallationList(newappsLst);
        }
        if (isPBClient) {
            LogUtil.debug(TAG, "Setting the container wall papper for PB client");
            // The wallpaper path is built whether or not the file exists there. For example, a
            // Downloads directory at /sdcard/Download gives /sdcard/Download/pb_background.PNG.
            File file = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
            String fullFilePath = file.getAbsolutePath() + File.separator + CONTAINER_WALLPAPER_IMAGE;
            customizedConfigType.setCustomHomeScreenWallpaper(fullFilePath);
        }
        // Registration makes the clone available under configName. Until this succeeds,
        // createContainer cannot create a container from that name.
        boolean result = KnoxContainerManager.addConfigurationType(SamsungAgent.getApp(),
                customizedConfigType);
        LogUtil.debug(TAG, "New KnoxConfigurationType profile aded" + result);
        if (!result) {
            LogUtil.error(TAG, "New KnoxConfigurationType profile could not be added using default profile");
            return containerTypeName;
        }
        return configName;
    }
    @Override
    public boolean resetContainerPassword() {
        // Resets the password of the tracked container through its configuration policy, and
        // returns the platform result, or false when no container is tracked.
        LogUtil.debug(TAG, "resetContainerPassword enter");
        boolean result = false;
        // Obtain the Knox Container Manager
        KnoxContainerManager knoxMngr = getKnoxContainerManager(SamsungAgent.getApp());
        // Obtain the Container Configuration Policy
        ContainerConfigurationPolicy containerConfig = knoxMngr == null ? null : knoxMngr.getContainerConfigurationPolicy();
        // Use the resetContainerPassword API to reset the container
        result = containerConfig != null && containerConfig.resetContainerPassword();
        LogUtil.debug(TAG, "resetContainerPassword result:" + result);
        return result;
    }
    
    @Override
    public GenericVpnPolicy getGenericVpnPolicy(String packageName) {
        // Passes 0 as the container id, unlike getContainerGenericVpnPolicy, which passes the
        // tracked container id.
        return ekm.getGenericVpnPolicy(packageName, 0);
    }
    
    @Override
    public GenericVpnPolicy getContainerGenericVpnPolicy(String packageName) {
        // Uses the tracked id as it stands, including -1 when syncContainerId found no usable
        // container.
        return ekm.getGenericVpnPolicy(packageName, getContainerId());
    }

    /**
     * Each getter below logs and returns the shared singleton manager for its policy area. The
     * apply methods further down each call exactly one of these getters.
     */
    @Override
    protected AbstractKnoxPolicyManager getKnoxFirewallPolicy() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "getKnoxFirewallPolicy");
        return Knox2FirewallPolicyManager.getInstance();
    }
    
    @Override
    protected AbstractKnoxPolicyManager getKnoxSSOPolicyManager() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "getKnoxSSOPolicyManager");
        return Knox2SSOPolicyManager.getInstance();
    }

    @Override
    protected AbstractKnoxPolicyManager getKnoxPasscodePolicyManager() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "getKnoxPasscodePolicyManager");
        return Knox2PasscodePolicyManager.getInstance();
    }

    @Override
    protected AbstractKnoxPolicyManager getKnoxApplicationPolicyManager() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "getKnoxApplicationPolicyManager");
        return Knox2ApplicationPolicyManager.getInstance();
    }

    @Override
    protected AbstractKnoxPolicyManager getKnoxGooglePlayPolicyManager() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "getKnoxGooglePlayPolicyManager");
        return Knox2GooglePlayPolicyManager.getInstance();
    }

    @Override
    protected AbstractKnoxPolicyManager getKnoxRestrictionPolicyManager() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "getKnoxRestrictionPolicyManager");
        return Knox2RestrictionPolicyManager.getInstance();
    }

    @Override
    protected AbstractKnoxPolicyManager getKnoxTimaKeyStoreManager() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "getKnoxTimaKeyStoreManager");
        return Knox2TimaKeyStoreManager.getInstance();
    }

    @Override
    protected AbstractKnoxPolicyManager getKnoxAdavancedRestrictionsPolicyManager() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "getKnoxAdavancedRestrictionsPolicyManager");
        return Knox2AdvancedRestrictionsPolicyManager.getInstance();
    }

    @Override
    protected AbstractKnoxPolicyManager getKnoxMultiFactorAuthenticationPolicyManager() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "getKnoxMultiFactorAuthenticationPolicyManager");
        return Knox2MultiFactorAuthenticationPolicyManager.getInstance();
    }

    /**
     * The IPSec generic VPN manager is the one applyKnoxVpnPolicy runs.
     */
    @Override
    protected AbstractKnoxPolicyManager getKnoxIPSecVpnPolicyManager() {
        LogUtil.debug(TAG,  getClass().getSimpleName() + "getKnoxIPSecVpnPolicyManager");
        return KnoxIPSecGenericVpnPolicyManager.getInstance();
    }

    @Override
    protected AbstractKnoxPolicyManager getExchangePolicyManager() {
        LogUtil.debug(TAG,  getClass().getSimpleName() + "getExchangePolicyManager");
        return Knox2ExchangePolicyManager.getInstance();
    }

    @Override
    protected AbstractKnoxPolicyManager getKnoxIPSecPerAppVpnPolicyManager() {
        LogUtil.debug(TAG,  getClass().getSimpleName() + "getKnoxIPSecPerAppVpnPolicyManager");
        return KnoxIPSecGenericPerAppVpnPolicyManager.getInstance();
    }

    @Override
    protected AbstractKnoxPolicyManager getKnoxIPSecPerDeviceAppVpnPolicyManager() {
        LogUtil.debug(TAG,  getClass().getSimpleName() + "getKnoxIPSecPerDeviceAppVpnPolicyManager");
        return KnoxIPSecGenericPerDeviceAppVpnPolicyManager.getInstance();
    }

    /**
     * Returning null tells applyPremiumVpnPolicy to skip the policy and report success.
     */
    @Override
    protected AbstractKnoxPolicyManager getEnterprisePremiumVpnPolicyManager() {
        LogUtil.debug(TAG,  getClass().getSimpleName() + "getEnterprisePremiumVpnPolicyManagerNotSupported");
        // Not supported for Knox 2
        return null;
    }

    @Override
    protected AbstractKnoxPolicyManager getBrowserPolicyManager() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "getBrowserPolicyManager");
        return Knox2BrowserPolicyManager.getInstance();
    }

    @Override
    protected AbstractKnoxPolicyManager getEmailAccountPolicyManager() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "getEmailAccountPolicyManager");
        return Knox2EmailAccountPolicyManager.getInstance();
    }

    @Override
    protected AbstractKnoxPolicyManager getEmailPermissionPolicyManager() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "getEmailPermissionPolicyManager");
        return Knox2EmailPermissionPolicyManager.getInstance();
    }

    @Override
    protected AbstractKnoxPolicyManager getDeviceAccontPolicyManager() {
        LogUtil.debug(TAG,  getClass().getSimpleName() + "getDeviceAccontPolicyManager");
        return Knox2DeviceAccountPolicyManager.getInstance();
    }

    @Override
    protected AbstractKnoxPolicyManager getKnoxGenericVpnPolicyManager() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "getKnoxGenericVpnPolicyManager");
        return KnoxGenericVpnPolicyManager.getInstance();
    }

    @Override
    protected AbstractKnoxPolicyManager getAuditLogyPolicyManager() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "getAuditLogyPolicyManager");
        return AuditLogPolicyManager.getInstance();
    }

    @Override
    protected AbstractKnoxPolicyManager getGenericPerAppVpnPolicy() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "getGenericPerAppVpnPolicy");
        return KnoxGenericPerAppVpnPolicyManager.getInstance();
    }

    @Override
    protected AbstractKnoxPolicyManager getGenericPerDeviceAppVpnPolicy() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "getGenericPerDeviceAppVpnPolicy");
        return KnoxGenericPerDeviceAppVpnPolicyManager.getInstance();
    }

    @Override
    protected AbstractKnoxPolicyManager getKnoxBillingPolicyManager() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "getKnoxBillingPolicyManager");
        return Knox2BillingPolicyManager.getInstance();
    }

    /**
     * Returns the firewall manager's applyPolicyManager status unchanged. The apply methods that
     * follow pass their manager's status through the same way.
     */
    @Override
    public int applyFirewallPolicy() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "applyFirewallPolicy");
        AbstractKnoxPolicyManager knoxPolicyManager = getKnoxFirewallPolicy();
        return knoxPolicyManager.applyPolicyManager();
    }

    @Override
    public int applySSOPolicy() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "applySSOPolicy");
        AbstractKnoxPolicyManager knoxPolicyManager = getKnoxSSOPolicyManager();
        return knoxPolicyManager.applyPolicyManager();
    }

    @Override
    public int applyPasscodePolicy() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "applyPasscodePolicy");
        AbstractKnoxPolicyManager knoxPolicyManager = getKnoxPasscodePolicyManager();
        return knoxPolicyManager.applyPolicyManager();
    }

    @Override
    public int applyApplicationPolicy() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "applyApplicationPolicy");
        AbstractKnoxPolicyManager knoxPolicyManager = getKnoxApplicationPolicyManager();
        return knoxPolicyManager.applyPolicyManager();
    }

    @Override
    public int applyGooglePlayPolicy() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "applyGooglePlayPolicy");
        AbstractKnoxPolicyManager knoxPolicyManager = getKnoxGooglePlayPolicyManager();
        return knoxPolicyManager.applyPolicyManager();
    }

    @Override
    public int applyRestrictionPolicy() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "applyRestrictionPolicy");
        AbstractKnoxPolicyManager knoxPolicyManager = getKnoxRestrictionPolicyManager();
        return knoxPolicyManager.applyPolicyManager();
    }

    @Override
    public int applyTimakeyStorePolicy() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "applyTimakeyStorePolicy");
        AbstractKnoxPolicyManager knoxPolicyManager = getKnoxTimaKeyStoreManager();
        return knoxPolicyManager.applyPolicyManager();
    }

    /**
     * forceUpdate is forwarded to the manager's applyPolicyManager(boolean) overload. The per-app
     * and per-device VPN apply methods do the same.
     */
    @Override
    public int applyAddvancedRestrictionsPolicy(boolean forceUpdate) {
        LogUtil.debug(TAG, getClass().getSimpleName() + "applyAddvancedRestrictionsPolicy");
        AbstractKnoxPolicyManager knoxPolicyManager = getKnoxAdavancedRestrictionsPolicyManager();
        return knoxPolicyManager.applyPolicyManager(forceUpdate);
    }

    @Override
    public int applyMultiFactorAuthenticationPolicy() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "applyMultiFactorAuthenticationPolicy");
        AbstractKnoxPolicyManager knoxPolicyManager = getKnoxMultiFactorAuthenticationPolicyManager();
        return knoxPolicyManager.applyPolicyManager();
    }

    /**
     * The six VPN apply methods in this class are synchronized on this instance. No two of them
     * run at the same time on one Knox2Manager, while the non-VPN apply methods are not
     * serialized.
     */
    @Override
    public synchronized int applyKnoxVpnPolicy() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "applyKnoxVpnPolicy");
        AbstractKnoxPolicyManager knoxPolicyManager = getKnoxIPSecVpnPolicyManager();
        return knoxPolicyManager.applyPolicyManager();
    }

    @Override
    public int applyExchangePolicy() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "applyExchangePolicy");
        AbstractKnoxPolicyManager knoxPolicyManager = getExchangePolicyManager();
        return knoxPolicyManager.applyPolicyManager();
    }

    @Override
    public synchronized int applyPerAppVpnPolicy(boolean forceUpdate) {
        LogUtil.debug(TAG, getClass().getSimpleName() + "applyPerAppVpnPolicy->" +forceUpdate);
        AbstractKnoxPolicyManager knoxPolicyManager = getKnoxIPSecPerAppVpnPolicyManager();
        return knoxPolicyManager.applyPolicyManager(forceUpdate);
    }

    @Override
    public synchronized int applyPerDeviceAppVpnPolicy(boolean forceUpdate) {
        LogUtil.debug(TAG, getClass().getSimpleName() + "applyPerDeviceAppVpnPolicy->" + forceUpdate);
        AbstractKnoxPolicyManager knoxPolicyManager = getKnoxIPSecPerDeviceAppVpnPolicyManager();
        return knoxPolicyManager.applyPolicyManager(forceUpdate);
    }

    @Override
    public int applyPremiumVpnPolicy() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "applyPremiumVpnPolicy");
        AbstractKnoxPolicyManager knoxPolicyManager = getEnterprisePremiumVpnPolicyManager();
        // The premium VPN manager is always null for Knox 2, so this reports STATUS_SUCCESS
        // without applying anything.
        if (knoxPolicyManager == null) {
            LogUtil.debug(TAG, getClass().getSimpleName() + "applyPremiumVpnPolicyNotSupported");
            return STATUS_SUCCESS;
        } else {
            return knoxPolicyManager.applyPolicyManager();
        }
    }

    @Override
    public int applyBrowserPolicy() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "applyBrowserPolicy");
        AbstractKnoxPolicyManager knoxPolicyManager = getBrowserPolicyManager();
        return knoxPolicyManager.applyPolicyManager();
    }

    @Override
    public int applyEmailAccountPolicy() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "applyEmailAccountPolicy");
        AbstractKnoxPolicyManager knoxPolicyManager = getEmailAccountPolicyManager();
        return knoxPolicyManager.applyPolicyManager();
    }

    @Override
    public int applyEmailPermissionPolicy() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "applyEmailPermissionPolicy");
        AbstractKnoxPolicyManager knoxPolicyManager = getEmailPermissionPolicyManager();
        return knoxPolicyManager.applyPolicyManager();
    }

    @Override
    public int applyDeviceAccountPolicy() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "applyDeviceAccountPolicy");
        AbstractKnoxPolicyManager knoxPolicyManager = getDeviceAccontPolicyManager();
        return knoxPolicyManager.applyPolicyManager();
    }

    @Override
    public synchronized int applyKnoxGenericVpnPolicy() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "applyKnoxGenericVpnPolicy");
        AbstractKnoxPolicyManager knoxPolicyManager = getKnoxGenericVpnPolicyManager();
        return knoxPolicyManager.applyPolicyManager();
    }

    @Override
    public int applyAuditLogyPolicy() {
        LogUtil.debug(TAG, getClass().getSimpleName() + "applyAuditLogyPolicy");
        AbstractKnoxPolicyManager knoxPolicyManager = getAuditLogyPolicyManager();
        return knoxPolicyManager.applyPolicyManager();
    }

    @Override
    public synchronized int applyGenericPerAppVpnPolicy(boolean forceUpdate) {
        LogUtil.debug(TAG, getClass().getSimpleName() + "applyGenericPerAppVpnPolicy->"+forceUpdate);
        AbstractKnoxPolicyManager knoxPolicyManager = getGenericPerAppVpnPolicy();
        return knoxPolicyManager.applyPolicyManager(forceUpdate);
    }

    @Override
    public synchronized int applyGenericPerDeviceAppVpnPolicy(boolean forceUpdate) {
        LogUtil.debug(TAG, getClass().getSimpleName() + "applyGenericPerDeviceAppVpnPolicy->" +forceUpdate);
        AbstractKnoxPolicyManager knoxPolicyManager = getGenericPerDeviceAppVpnPolicy();
        return knoxPolicyManager.applyPolicyManager(forceUpdate);
    }

    @Override
    public int applyKnoxBillingPolicy() {
        // The billing manager is fetched before logging, and its status is returned unchanged.
        AbstractKnoxPolicyManager knoxPolicyManager = getKnoxBillingPolicyManager();
        LogUtil.info(TAG, "Billing policies ");
        return knoxPolicyManager.applyPolicyManager();
    }
    
    @Override
    public String getEASID() {
        LogUtil.debug(TAG, "knox2-getEASID-begin");
        // Stays null when no container is tracked or when reading the id throws SecurityException.
        // Other exceptions are not caught here.
        String deviceId = null;
        KnoxContainerManager containerMgr = getKnoxContainerManager(SamsungAgent.getApp());
        if (containerMgr != null) {
            ExchangeAccountPolicy exchangeAccountPolicy = containerMgr.getExchangeAccountPolicy();
            try {
                // Reads the device id through the container's Exchange account policy, not a
                // device-wide one.
                deviceId = exchangeAccountPolicy.getDeviceId();
                LogUtil.debug(TAG, "containerMgr is not null deviceId: " + deviceId);
            } catch (SecurityException e) {
                LogUtil.debug(TAG,"can't get deviceId for knox");
            }
        }
        LogUtil.debug(TAG, "knox2-getEASID-end deviceId: " + deviceId);
        return deviceId;
    }
    /**
     * Telravio Knox2 container types.
     *
     */
    public enum CONTAINER_TYPE {
        /**
        * Standard enterprise container/multi use container.
        */
        STANDARD_CONTAINER(0), 
        /**
        * Light weight container.
        */
        LWC_CONTAINER(1);
        private int value;

        CONTAINER_TYPE(int value) {
            this.value = value;
        }

        /**
         * An int overload beside the generated valueOf(String). Only 1 gives LWC_CONTAINER, and 0
         * or any other number, such as 7 or -1, gives STANDARD_CONTAINER.
         */
        public static CONTAINER_TYPE valueOf(int value) {
            CONTAINER_TYPE result = STANDARD_CONTAINER;
            switch (value) {
                case 0:
                    result = STANDARD_CONTAINER;
                    break;
                default:
                    result = STANDARD_CONTAINER;
                    break;
                case 1:
                    result = LWC_CONTAINER;
                    break;
            }
            return result;
        }

        /**
         * Returns the numeric code given in the constructor, 0 for standard and 1 for lightweight.
         */
        public int value() {
            return value;
        }
    }
}
