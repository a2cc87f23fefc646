/*
 * Applies an administrator's application policy to a Knox container through the container's
 * ApplicationPolicy, RCPPolicy and ContainerConfigurationPolicy, and offers a guarded re-enable of
 * a single app. applyPolicy reads ten item lists from the loaded KnoxApplicationPolicy and counts
 * the items to apply. It then passes each list to a helper that undoes items marked with status 1
 * and applies the rest, writing per-package outcomes into one shared status map. The helpers'
 * success counts are summed and reported against the total through KnoxNotificationUtils. The
 * class is a lazily created singleton reached through getInstance.
 */
package com.telravio.agent.samsung.knox.application;

import android.app.enterprise.AppControlInfo;
import android.app.enterprise.ApplicationPolicy;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.agent.Knox2Manager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.container.ContainerConfigurationPolicy;
import com.sec.enterprise.knox.container.KnoxContainerManager;
import com.sec.enterprise.knox.container.RCPPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class Knox2ApplicationPolicyManager extends AbstractKnoxApplicationPolicyManager {
    private static final String TAG = "Knox2ApplicationPolicyManager";
    /**
     * Single shared instance, created on the first getInstance call and returned on every call
     * after that.
     */
    private static Knox2ApplicationPolicyManager sInstance;
    /**
     * Package whose uninstallation applyPolicyForAppInstall disables in the container on every
     * install-list pass.
     */
    public static final String SSO_SERVICE_PACKAGE = "com.telravio.sso.samsung";

    /**
     * Private so that instances come only from getInstance.
     */
    private Knox2ApplicationPolicyManager() {
        super();
    }

    /**
     * Lazy creation with a plain null check, so every call after the first returns the same
     * object.
     */
    public static Knox2ApplicationPolicyManager getInstance() {
        if (sInstance == null) {
            sInstance = new Knox2ApplicationPolicyManager();
        }

        return sInstance;
    }

    @Override
    public void applyPolicy() {
        // isAllowed and getPolicy come from the superclass. When either guard returns early,
        // nothing on the device is touched and no notification is sent.
        if (!isAllowed()) {
            LogUtil.info(TAG, "Not in the right states to apply policy.");
            return;
        }

        if (getPolicy().isPolicyApplied()) {
            LogUtil.info(TAG, "Policy was applied.");
            return;
        }

        // The cast assumes the superclass holds a KnoxApplicationPolicy. successCount and
        // statusDetails collect results from every helper below.
        KnoxApplicationPolicy policy = (KnoxApplicationPolicy) getPolicy();
        int successCount = 0;
        HashMap<String, Boolean> statusDetails = new HashMap<>();
        try {
            // Assumes the active Knox instance is a Knox2Manager. The three policy objects below
            // all come from its container manager and are shared by the helpers.
            Knox2Manager knoxManager = (Knox2Manager)AbstractKnoxManager.getKnoxInstance();
            KnoxContainerManager kcm = knoxManager.getKnoxContainerManager();
            ApplicationPolicy appPolicy  = kcm.getApplicationPolicy();
            RCPPolicy rcpPolicy = kcm.getRCPPolicy();
            ContainerConfigurationPolicy ccp = kcm.getContainerConfigurationPolicy();

            List<KnoxApplicationPolicyItem> disabledApps = policy.getDisabledApps();
            List<KnoxApplicationPolicyItem> installAppWhitelistApps = policy.getInstallAppWhitelistApps();
            List<KnoxApplicationPolicyItem> knoxAddHomeShortcutApps = policy.getKnoxAddHomeShortcutApps();
            List<KnoxApplicationPolicyItem> dataClearableWhitelistApps = policy.getDataClearableWhitelistApps();
            List<KnoxApplicationPolicyItem> dataClearableBlacklistApps = policy.getDataClearableBlacklistApps();
            List<KnoxApplicationPolicyItem> cacheClearableWhitelistApps = policy.getCacheClearableWhitelistApps();
            List<KnoxApplicationPolicyItem> cacheClearableBlacklistApps = policy.getCacheClearableBlacklistApps();
            List<KnoxApplicationPolicyItem> allowMoveAppToContainer = policy.getAllowMoveAppToContainer();
            List<KnoxApplicationPolicyItem> appInstallWhitelist = policy.getAppInstallWhitelist();
            List<KnoxApplicationPolicyItem> appInstallBlacklist = policy.getAppInstallBlacklist();

            // The total counts every item whose status is not 1 across all ten lists, so items
            // being undone never count. Example: a disabled list with statuses 0, 1, 0 and all
            // other lists empty or null gives 2. It is computed before the helpers take status-1
            // items out of several of these lists.
            int totalSize = getCountOfGPExisted(disabledApps) + getCountOfGPExisted(installAppWhitelistApps)
                    + getCountOfGPExisted(knoxAddHomeShortcutApps) + getCountOfGPExisted(dataClearableWhitelistApps)
                    + getCountOfGPExisted(dataClearableBlacklistApps) + getCountOfGPExisted(cacheClearableWhitelistApps)
                    + getCountOfGPExisted(cacheClearableBlacklistApps) + getRCPCountOfGPExisted(allowMoveAppToContainer)
                    + getCountOfGPExisted(appInstallWhitelist) + getCountOfGPExisted(appInstallBlacklist);

            // Logs each received list as type-value-status lines before any change. A null list
            // logs only its header.
            printList("receivedDisabledApps:", disabledApps);
            printList("receivedInstallAppWhitelistApps:", installAppWhitelistApps);
            printList("receivedKnoxAddHomeShortcutApps:", knoxAddHomeShortcutApps);
            printList("receivedDataClearableWhitelistApps:", dataClearableWhitelistApps);
            printList("receivedDataClearableBlacklistApps:", dataClearableBlacklistApps);
            printList("receivedCacheClearableWhitelistApps:", cacheClearableWhitelistApps);
            printList("receivedCacheClearableBlacklistApps:", cacheClearableBlacklistApps);
            printList("allowMoveAppToContainer:", allowMoveAppToContainer);

            // Logs the container's current clear-cache and clear-data lists as read from the
            // device, for comparison with the received lists.
            List<String> tmpList = appPolicy.getPackagesFromClearCacheBlackList();
            printList1("getPackagesFromClearCacheBlackList:",tmpList);

            tmpList = appPolicy.getPackagesFromClearCacheWhiteList();
            printList1("getPackagesFromClearCacheWhiteList:",tmpList);

            tmpList = appPolicy.getPackagesFromClearDataBlackList();
            printList1("getPackagesFromClearDataBlackList:",tmpList);

            tmpList = appPolicy.getPackagesFromClearDataWhiteList();
            printList1("getPackagesFromClearDataWhiteList:",tmpList);

            //disabled app
            successCount += applyPolicyForDisableApplication(appPolicy, disabledApps, statusDetails);
            // The lists are applied in this fixed order, with disabled apps first and the
            // app-install lists last. Each helper returns its own success count and writes
            // per-item outcomes into statusDetails.
            successCount += applyPolicyForInstallAppWhitelist(ccp, installAppWhitelistApps, statusDetails);
            successCount += applyPolicyForAddHomeShortcut(appPolicy, knoxAddHomeShortcutApps, statusDetails);
            successCount += applyPolicyForClearData(appPolicy, dataClearableWhitelistApps, dataClearableBlacklistApps, statusDetails);
            successCount += applyPolicyForClearCache(appPolicy, cacheClearableWhitelistApps, cacheClearableBlacklistApps, statusDetails);
            successCount += applyRCPPolicies(rcpPolicy, allowMoveAppToContainer, statusDetails);
            successCount += applyPolicyForAppInstall(appPolicy, appInstallWhitelist, appInstallBlacklist, statusDetails);
            // Reached only after every helper has returned. It asks KnoxProviderUtils to delete
            // entries by status 1, and then marks the policy applied so the guard above skips the
            // next call. The notification then reports totalSize against successCount; for
            // example, 5 and 4 reports one item not applied.
            KnoxProviderUtils.deleteKnoxApplicationPoliciesByStatus(1);
            policy.setPolicyApplied(true);
            KnoxNotificationUtils.notify("knox_application", totalSize, successCount, statusDetails);
        }
        catch (SecurityException e){
            // A SecurityException from any Knox call lands here. setPolicyApplied is skipped, so a
            // later applyPolicy call runs the whole pass again. Changes already made by earlier
            // helpers stay on the device.
            LogUtil.warning(TAG, "Failed to apply application policy. \n" + e);
            KnoxNotificationUtils.notify("knox_application", false);
        }
    }

    /**
     * Counts items whose status is not 1, and a null list counts as 0. Example: statuses 0, 2, 1
     * give 2.
     */
    private int getCountOfGPExisted(List<KnoxApplicationPolicyItem> appList) {
        int count = 0;
        if (appList != null) {
            for (KnoxApplicationPolicyItem app : appList) {
                if (app.status != 1)
                count++;
            }
        }
        return count;
    }

    /**
     * Counts the move-to-container items by the same rule as getCountOfGPExisted: every status
     * except 1 counts, and null gives 0.
     */
    private int getRCPCountOfGPExisted(List<KnoxApplicationPolicyItem> itemList) {
        int count = 0;
        if (itemList != null) {
            for (KnoxApplicationPolicyItem item : itemList) {
                if (item.status != 1)
                count++;
            }
        }
        return count;
    }

    /**
     * Maps items to their value strings in list order, duplicates included. The list must not be
     * null, since the loop dereferences it.
     */
    private List<String> convertToStringArray(List<KnoxApplicationPolicyItem> array) {
        List<String> strList = new ArrayList<>();
        for (KnoxApplicationPolicyItem item : array) {
            strList.add(item.value);
        }

        return strList;
    }

    /**
     * Undoes status-1 items one package at a time. tmpList is cleared before each add, so every
     * device call passes a single package. Each undone item is then dropped from appList through
     * iterator.remove, which avoids a ConcurrentModificationException and leaves only items to
     * apply for the later conversion. The device result is only logged, so an item is dropped even
     * when its removal fails.
     */
    private void removeDeletedFromClearDataWhiteList(ApplicationPolicy appPolicy, List<KnoxApplicationPolicyItem> appList) {
        if (appList != null && appList.size() > 0) {
            List<String> tmpList = new ArrayList<>();
            Iterator<KnoxApplicationPolicyItem> iterator = appList.iterator();
            while (iterator.hasNext()) {
                KnoxApplicationPolicyItem app = iterator.next();
                if (app.status == 1) {
                    tmpList.clear();
                    tmpList.add(app.value);
                    boolean result = appPolicy.removePackagesFromClearDataWhiteList(tmpList);
                    LogUtil.debug(TAG, "removePackagesFromClearDataWhiteList:" + app.value + ", result=" + result);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Same per-package pass as for the clear-data whitelist, run against the clear-data blacklist.
     */
    private void removeDeletedFromClearDataBlackList(ApplicationPolicy appPolicy, List<KnoxApplicationPolicyItem> appList) {
        if (appList != null && appList.size() > 0) {
            List<String> tmpList = new ArrayList<>();
            Iterator<KnoxApplicationPolicyItem> iterator = appList.iterator();
            while (iterator.hasNext()) {
                KnoxApplicationPolicyItem app = iterator.next();
                if (app.status == 1) {
                    tmpList.clear();
                    tmpList.add(app.value);
                    boolean result = appPolicy.removePackagesFromClearDataBlackList(tmpList);
                    LogUtil.debug(TAG, "removePackagesFromClearDataBlackList:" + app.value + ", result=" + result);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Same per-package pass, run against the clear-cache whitelist.
     */
    private void removeDeletedFromClearCacheWhiteList(ApplicationPolicy appPolicy, List<KnoxApplicationPolicyItem> appList) {
        if (appList != null && appList.size() > 0) {
            List<String> tmpList = new ArrayList<>();
            Iterator<KnoxApplicationPolicyItem> iterator = appList.iterator();
            while (iterator.hasNext()) {
                KnoxApplicationPolicyItem app = iterator.next();
                if (app.status == 1) {
                    tmpList.clear();
                    tmpList.add(app.value);
                    boolean result = appPolicy.removePackagesFromClearCacheWhiteList(tmpList);
                    LogUtil.debug(TAG, "removePackagesFromClearCacheWhiteList:" + app.value + ", result=" + result);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Same per-package pass, run against the clear-cache blacklist.
     */
    private void removeDeletedFromClearCacheBlackList(ApplicationPolicy appPolicy, List<KnoxApplicationPolicyItem> appList) {
        if (appList != null && appList.size() > 0) {
            List<String> tmpList = new ArrayList<>();
            Iterator<KnoxApplicationPolicyItem> iterator = appList.iterator();
            while (iterator.hasNext()) {
                KnoxApplicationPolicyItem app = iterator.next();
                if (app.status == 1) {
                    tmpList.clear();
                    tmpList.add(app.value);
                    boolean result = appPolicy.removePackagesFromClearCacheBlackList(tmpList);
                    LogUtil.debug(TAG, "removePackagesFromClearCacheBlackList:" + app.value + ", result=" + result);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Undoes deleted items first, then adds each remaining list to the device in one bulk call.
     * One boolean covers the whole batch, so success counts either every package in a list or
     * none, and each package's status entry gets that same value. Example: a whitelist of three
     * items, one with status 1, leaves two packages. A true result adds 2, while a false one adds
     * 0 and records false for both.
     */
    private int applyPolicyForClearData(ApplicationPolicy appPolicy,
                                          List<KnoxApplicationPolicyItem> dataClearableWhitelistApps,
                                          List<KnoxApplicationPolicyItem> dataClearableBlacklistApps,
                                          HashMap<String, Boolean> statusDetails) {
        int successCount = 0;
        removeDeletedFromClearDataWhiteList(appPolicy, dataClearableWhitelistApps);
        removeDeletedFromClearDataBlackList(appPolicy, dataClearableBlacklistApps);

        // Both lists must be non-null here. The removal steps above have already taken out their
        // status-1 items.
        List<String> whiteList = convertToStringArray(dataClearableWhitelistApps);
        List<String> blackList = convertToStringArray(dataClearableBlacklistApps);

        int whiteListSize = whiteList.size();
        int blackListSize = blackList.size();
        LogUtil.debug(TAG,"whiteListSize:"+whiteListSize+", blackListSize="+blackListSize);
        if (whiteListSize > 0) {
            boolean ret = appPolicy.addPackagesToClearDataWhiteList(whiteList);
            LogUtil.debug(TAG,"addPackagesToClearDataWhiteList: "+ret);
            if (ret) {
                successCount += whiteListSize;
            }

            if (statusDetails != null) {
                for (String pkg : whiteList) {
                    // Each key is the prefix joined directly to the package name with no
                    // separator, such as the prefix followed by com.example.app.
                    statusDetails.put ("knox_application_data_clearable_whitelist" + pkg, ret);
                }
            }
        }

        if (blackListSize > 0) {
            boolean ret = appPolicy.addPackagesToClearDataBlackList(blackList);
            LogUtil.debug(TAG,"addPackagesToClearDataBlackList: "+ret);
            if (ret) {
                successCount += blackListSize;
            }

            if (statusDetails != null) {
                for (String pkg : blackList) {
                    statusDetails.put ("knox_application_data_clearable_blacklist" + pkg, ret);
                }
            }
        }
        return successCount;
    }

    /**
     * Follows the same two-phase flow as applyPolicyForClearData, for the clear-cache lists.
     * Status-1 items are removed per package, then each list gets one bulk add whose single result
     * decides both the count and every package's status entry.
     */
    private int applyPolicyForClearCache(ApplicationPolicy appPolicy,
                                          List<KnoxApplicationPolicyItem> cacheClearableWhitelistApps,
                                          List<KnoxApplicationPolicyItem> cacheClearableBlacklistApps,
                                          HashMap<String, Boolean> statusDetails) {
        int successCount = 0;
        removeDeletedFromClearCacheWhiteList(appPolicy, cacheClearableWhitelistApps);
        removeDeletedFromClearCacheBlackList(appPolicy, cacheClearableBlacklistApps);
        List<String> whiteList = convertToStringArray(cacheClearableWhitelistApps);
        List<String> blackList = convertToStringArray(cacheClearableBlacklistApps);

        int whiteListSize = whiteList.size();
        int blackListSize = blackList.size();
        LogUtil.debug(TAG,"whiteListSize:"+whiteListSize+", blackListSize="+blackListSize);
        if (whiteListSize > 0) {
            boolean ret = appPolicy.addPackagesToClearCacheWhiteList(whiteList);
            LogUtil.debug(TAG,"addPackagesToClearCacheWhiteList: "+ret);
            if (ret) {
                successCount += whiteListSize;
            }

            if (statusDetails != null) {
                for (String pkg : whiteList) {
                    statusDetails.put ("knox_application_cache_clearable_whitelist" + pkg, ret);
                }
            }
        }

        if (blackListSize > 0) {
            boolean ret = appPolicy.addPackagesToClearCacheBlackList(blackList);
            LogUtil.debug(TAG,"addPackagesToClearCacheBlackList: "+ret);
            if (ret) {
                successCount += blackListSize;
            }

            if (statusDetails != null) {
                for (String pkg : blackList) {
                    statusDetails.put ("knox_application_cache_clearable_blacklist" + pkg, ret);
                }
            }
        }

        return successCount;
    }

    /**
     * Logs both device install lists, undoes deleted items, always blacklists the agent's own
     * package, and then adds each remaining package on its own. Afterwards it whitelists the
     * global mobile apps and disables uninstallation of SSO_SERVICE_PACKAGE; neither step adds to
     * successCount or statusDetails. Example: two whitelist packages where one add fails, plus one
     * blacklist package that succeeds, return 2.
     */
    private int applyPolicyForAppInstall(ApplicationPolicy appPolicy,
                                        List<KnoxApplicationPolicyItem> installWhitelist,
                                        List<KnoxApplicationPolicyItem> installBlacklist,
                                        HashMap<String, Boolean> statusDetails) {
        int successCount = 0;
        // Logs the entries of every blacklist the device reports, before any change. A null or
        // empty result logs nothing.
        List<AppControlInfo> logList = appPolicy.getAppPackageNamesAllBlackLists();
        if (logList != null && logList.size() > 0) {
            for (AppControlInfo info : logList) {
                LogUtil.debug(TAG, "getAppPackageNamesAllBlackLists before apply: "+info.entries);
            }
        }
        logList = appPolicy.getAppPackageNamesAllWhiteLists();
        if (logList != null && logList.size() > 0) {
            for (AppControlInfo info : logList) {
                LogUtil.debug(TAG,"getAppPackageNamesAllWhiteLists before apply:"+info.entries);
            }
        }

        // Runs before the string conversion so that whiteList and blackList hold only items still
        // to apply.
        removeDeletedFromAppInstallWhiteList(appPolicy, installWhitelist);
        removeDeletedFromAppInstallBlackList(appPolicy, installBlacklist);

        List<String> whiteList = convertToStringArray(installWhitelist);
        List<String> blackList = convertToStringArray(installBlacklist);

        int whiteListSize = whiteList.size();
        int blackListSize = blackList.size();
        LogUtil.debug(TAG,"applyPolicyForInstall whiteListSize:"+whiteListSize+", blackListSize="+blackListSize);

        //always add MM to blacklist
        addMMClientToInstallBlacklist(appPolicy);

        if (whiteListSize > 0) {
            for (String pkg : whiteList) {
                // Each package gets its own call, unlike the bulk clear-data and clear-cache adds,
                // so one failing package does not cost the others their count.
                boolean ret = appPolicy.addAppPackageNameToWhiteList(pkg);
                LogUtil.debug(TAG,"addAppPackageNameToWhiteList: "+ pkg + ",result="+ret);

                if (statusDetails != null) {
                    statusDetails.put ("knox_application_app_install_whitelist" + pkg, ret);
                }

                if (ret) {
                    successCount++;
                }
            }
        }

        if (blackListSize > 0) {
            for (String pkg : blackList) {
                boolean ret = appPolicy.addAppPackageNameToBlackList(pkg);
                LogUtil.debug(TAG,"addAppPackageNameToBlackList: "+pkg+",result"+ret);
                if (statusDetails != null) {
                    statusDetails.put ("knox_application_app_install_blacklist" + pkg, ret);
                }
                if (ret) {
                    successCount++;
                }
            }
        }

        //sync mobile/global application
        syncAppInstallWhitelist(appPolicy);


        // Runs on every pass, whatever the lists hold. The read-back from
        // getApplicationUninstallationEnabled is only logged and does not change the returned
        // count.
        appPolicy.setApplicationUninstallationDisabled(SSO_SERVICE_PACKAGE);
        boolean result = appPolicy.getApplicationUninstallationEnabled(SSO_SERVICE_PACKAGE);
        LogUtil.debug(TAG,"disabledGlobalAppUninstallation for global app: "+SSO_SERVICE_PACKAGE+ ", uninstallation is allowed: "+result);

        // Logs the lists again after all changes, so the before and after snapshots can be
        // compared.
        logList = appPolicy.getAppPackageNamesAllBlackLists();
        if (logList != null && logList.size() > 0) {
            for (AppControlInfo info : logList) {
                LogUtil.debug(TAG, "getAppPackageNamesAllBlackLists after apply:"+info.entries);
            }
        }
        logList = appPolicy.getAppPackageNamesAllWhiteLists();
        if (logList != null && logList.size() > 0) {
            for (AppControlInfo info : logList) {
                LogUtil.debug(TAG,"getAppPackageNamesAllWhiteLists after apply:"+info.entries);
            }
        }
        return successCount;
    }

    /**
     * Adds the running agent's own package name, taken from the application object, to the
     * container's install blacklist. The result is only logged.
     */
    private void addMMClientToInstallBlacklist(ApplicationPolicy appPolicy){
        String mmPackageName = SamsungAgent.getApp().getPackageName();
        boolean ret = appPolicy.addAppPackageNameToBlackList(mmPackageName);
        LogUtil.debug(TAG,"addAppPackageNameToBlackList:mmPackageName "+ret);
    }
    /**
     * Adds each package from KnoxProviderUtils.getGlobalMobileApps to the install whitelist one at
     * a time. A null or empty result does nothing, and failures are only logged.
     */
    private void syncAppInstallWhitelist(ApplicationPolicy appPolicy) {
        List<String> mobileApps = KnoxProviderUtils.getGlobalMobileApps();
        if (mobileApps != null && mobileApps.size() > 0) {
            boolean bRet;
            for(String pkg : mobileApps) {
                bRet = appPolicy.addAppPackageNameToWhiteList(pkg);
                LogUtil.debug(TAG,"addAppPackageNameToWhiteList for global app: "+ pkg+",result="+bRet);
            }
        }
    }

    /**
     * Removes status-1 items from the device install whitelist one package at a time. Each is
     * dropped from appList through the iterator, so the later conversion sees only items to add.
     * Results are only logged.
     */
    private void removeDeletedFromAppInstallWhiteList(ApplicationPolicy appPolicy, List<KnoxApplicationPolicyItem> appList) {
        if (appList != null && appList.size() > 0) {
            Iterator<KnoxApplicationPolicyItem> iterator = appList.iterator();
            while (iterator.hasNext()) {
                KnoxApplicationPolicyItem app = iterator.next();
                if (app.status == 1) {
                    boolean result = appPolicy.removeAppPackageNameFromWhiteList(app.value);
                    LogUtil.debug(TAG, "removeAppPackageNameFromWhiteList:"+app.value+", result="+result);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Mirrors the whitelist removal for the install blacklist, dropping each status-1 item from
     * appList after its device call.
     */
    private void removeDeletedFromAppInstallBlackList(ApplicationPolicy appPolicy, List<KnoxApplicationPolicyItem> appList) {
        if (appList != null && appList.size() > 0) {
            Iterator<KnoxApplicationPolicyItem> iterator = appList.iterator();
            while (iterator.hasNext()) {
                KnoxApplicationPolicyItem app = iterator.next();
                if (app.status == 1) {
                    boolean result = appPolicy.removeAppPackageNameFromBlackList(app.value);
                    LogUtil.debug(TAG, "removeAppPackageNameFromBlackList:"+app.value+", result="+result);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * This list is not pruned. Status-1 items are re-enabled in place and every other item is
     * disabled, and only the disable calls count toward the result and appear in statusDetails.
     * Example: items with statuses 1, 0, 0 where both disables succeed return 2, while the
     * re-enable is only logged.
     */
    private int applyPolicyForDisableApplication(ApplicationPolicy appPolicy,
                                                 List<KnoxApplicationPolicyItem> appList,
                                                 HashMap<String, Boolean> statusDetails) {
        int successCount = 0;
        if (appList != null && appList.size() > 0) {
            for (KnoxApplicationPolicyItem app : appList) {
                if (app.status == 1) {
                    boolean result = appPolicy.setEnableApplication(app.value);
                    LogUtil.debug(TAG, "setEnableApplication:"+app.value+", result="+result);
                }
                else {
                    boolean result = appPolicy.setDisableApplication(app.value);
                    LogUtil.debug(TAG, "Disable application " + app.value + ", result="+result);
                    if (statusDetails != null) {
                        statusDetails.put ("knox_application_disabled" + app.value, result);
                    }

                    if (result) {
                        successCount++;
                    }
                }
            }
        }
        return successCount;
    }

    /**
     * Works on the ContainerConfigurationPolicy install whitelist, not the ApplicationPolicy
     * package whitelist used by applyPolicyForAppInstall. The current whitelist is logged first.
     * Status-1 items are removed and the rest added, one call per package, and only the adds are
     * counted and recorded.
     */
    private int applyPolicyForInstallAppWhitelist(ContainerConfigurationPolicy appPolicy,
                                                  List<KnoxApplicationPolicyItem> appList,
                                                  HashMap<String, Boolean> statusDetails) {
        LogUtil.debug(TAG, "getPackagesFromInstallWhiteList:"+appPolicy.getPackagesFromInstallWhiteList());
        int successCount = 0;
        if (appList != null && appList.size() > 0) {
            for (KnoxApplicationPolicyItem app : appList) {
                if (app.status == 1) {
                    boolean result = appPolicy.removePackageFromInstallWhiteList(app.value);
                    LogUtil.debug(TAG, "removePackageFromInstallWhiteList:"+app.value+", result="+result);
                }
                else {
                    boolean result = appPolicy.addPackageToInstallWhiteList(app.value);
                    LogUtil.debug(TAG, "addPackageToInstallWhiteList " + app.value + ", result="+result);
                    if (statusDetails != null) {
                        statusDetails.put ("knox_application_install_app_whitelist" + app.value, result);
                    }

                    if (result) {
                        successCount++;
                    }
                }
            }
        }
        return successCount;
    }

    /**
     * Status-1 items lose their home shortcut. Every other item first has any existing shortcut
     * deleted, with that result ignored, and then gets a new one. Only the add result is counted
     * and recorded, and both calls pass null as the second argument.
     */
    private int applyPolicyForAddHomeShortcut(ApplicationPolicy appPolicy,
                                                  List<KnoxApplicationPolicyItem> appList,
                                                  HashMap<String, Boolean> statusDetails) {
        int successCount = 0;
        if (appList != null && appList.size() > 0) {
            for (KnoxApplicationPolicyItem app : appList) {
                if (app.status == 1) {
                    boolean result = appPolicy.deleteHomeShortcut(app.value, null);
                    LogUtil.debug(TAG, "deleteHomeShortcut:"+app.value+", result="+result);
                }
                else {
                    appPolicy.deleteHomeShortcut(app.value, null);
                    boolean result = appPolicy.addHomeShortcut(app.value,  null);
                    LogUtil.debug(TAG, "addHomeShortcut " + app.value + ", result="+result);
                    if (statusDetails != null) {
                        statusDetails.put ("knox_application_add_home_shortcut" + app.value, result);
                    }

                    if (result) {
                        successCount++;
                    }
                }
            }
        }
        return successCount;
    }

    /**
     * Each item sets one container-wide flag, so later items override earlier ones on the device.
     * Every non-deleted item also writes the same statusDetails key, which leaves the last item's
     * result there.
     */
    private int applyRCPPolicies(RCPPolicy rcpPolicy,
                                  List<KnoxApplicationPolicyItem> policies,
                                  HashMap<String, Boolean> statusDetails) {
        int successCount = 0;
        if (policies != null) {
            for (KnoxApplicationPolicyItem policy : policies) {

                if (policy.status == 1) {
                    // reset to default value
                    boolean result = rcpPolicy.allowMoveAppsToContainer(false);
                    LogUtil.debug(TAG, "reset to default value : " + result);
                }
                else {
                    // Boolean.parseBoolean returns true only for the text true in any letter case.
                    // Any other value, null included, disallows moving apps.
                    boolean result = rcpPolicy.allowMoveAppsToContainer(Boolean.parseBoolean(policy.value));
                    LogUtil.debug(TAG, "allowMoveAppsToContainer:" + policy.value + " result: " + result);
                    if (statusDetails != null) {
                        statusDetails.put("knox_application_allow_move_app_to_container", result);
                    }

                    if (result) {
                        successCount++;
                    }
                }
            }
        }
        return successCount;
    }

    /**
     * Logs the header, then one type-value-status line per item. A null list logs only the header.
     */
    private void printList(String msg, List<KnoxApplicationPolicyItem> list) {
        LogUtil.debug(TAG, msg);
        if (list != null) {
            for (KnoxApplicationPolicyItem s : list) {
                LogUtil.debug(TAG, s.type+ "-"+s.value+"-"+s.status);
            }
        }
    }

    /**
     * Array form of the logger; a null array logs only the header.
     */
    private void printList(String msg, String[] list) {
        LogUtil.debug(TAG,msg);
        if (list != null) {
            for(String s : list) {
                LogUtil.debug(TAG, s);
            }
        }
    }

    /**
     * Logs the header and each package string. It needs its own name because a printList overload
     * taking List<String> would have the same erased signature as the
     * List<KnoxApplicationPolicyItem> one.
     */
    private void printList1(String msg, List<String> list) {
        LogUtil.debug(TAG,msg);
        if (list != null) {
            for(String s : list) {
                LogUtil.debug(TAG, s);
            }
        }
    }

    /**
     *Apply enable application
     * @param packageName package name
     * @param knoxManager knox manager
     */
    public void enableApplications(String packageName, Knox2Manager knoxManager) {
        // Returns without any change when the manager has no container.
        KnoxContainerManager kcm = knoxManager.getKnoxContainerManager();
        if (kcm == null) {
            LogUtil.warning(TAG,"No container present to enable application:"+packageName);
            return;
        }

        ApplicationPolicy appPolicy = kcm.getApplicationPolicy();
        // An app the container already reports as enabled is left alone, which also skips the
        // policy reload below.
        boolean isEnabled = appPolicy.getApplicationStateEnabled(packageName);
        if (isEnabled) {
            LogUtil.info(TAG,"App is already enabled"+packageName);
            return;
        }
        //do not enable the app if the admin set it to be disabled
        loadPolicy();
        // Uses the policy that loadPolicy has just reloaded, then scans its disabled list.
        KnoxApplicationPolicy policy = (KnoxApplicationPolicy)getPolicy();
        List<KnoxApplicationPolicyItem> disableApps = policy.getDisabledApps();
        boolean isDisabledByAdmin = false;
        if (disableApps != null && disableApps.size() > 0) {
            LogUtil.debug(TAG,"Disable application policy present");
            // Package names are matched ignoring case, and the scan stops at the first hit. Items
            // match whatever their status, so a status-1 entry also blocks enabling.
            for (KnoxApplicationPolicyItem knoxApplicationPolicyItem : disableApps) {
                if (knoxApplicationPolicyItem.value.equalsIgnoreCase(packageName)) {
                    LogUtil.info(TAG,"Admin is set app to be disabled:" + packageName);
                    isDisabledByAdmin = true;
                    break;
                }
            }
        }
        // The app is enabled only when no disabled-list entry matched, and the result is only
        // logged.
        if (!isDisabledByAdmin) {
            boolean result = appPolicy.setEnableApplication(packageName);
            LogUtil.info(TAG,"enableApplications result:"+packageName+result);
        }
    }
}
