/*
 * Applies a stored Knox application policy to the container through ContainerApplicationPolicy and
 * reports how many of its items succeeded. applyPolicy checks the allowed state and the applied
 * flag, reads seven item lists from the policy, counts the items whose status is not 1 as the
 * expected total, and logs both the received lists and the device's current clear lists. It then
 * runs five steps in order: disable, install whitelist, home shortcut, clear-data lists and
 * clear-cache lists. Each step undoes status-1 items and applies the rest, writing per-package
 * results into one shared status map and returning its own success count. The summed count, the
 * total and the map go into a notification, and a SecurityException sends a failure notification
 * instead.
 */
package com.telravio.agent.samsung.knox.application;

import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.ContainerApplicationPolicy;
import com.sec.enterprise.knox.EnterpriseContainerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps no per-call state in fields; each applyPolicy run builds its own counter and status map,
 * so only the lazily created instance is shared.
 */
public final class KnoxApplicationPolicyManager extends AbstractKnoxApplicationPolicyManager {

    private static final String TAG = "KnoxApplicationPolicyManager";
    
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static KnoxApplicationPolicyManager sInstance;

    /**
     * Private so that instances come only from getInstance.
     */
    private KnoxApplicationPolicyManager(){
    }

    /**
     * The first call creates the instance; every later call returns that same object.
     */
    public static KnoxApplicationPolicyManager getInstance() {
        if (sInstance == null) {
            sInstance = new KnoxApplicationPolicyManager();
        }
        return sInstance;
    }

    @Override
    public void applyPolicy() {

    	// The allowed check comes before the applied check, and either one skips all device calls
    	// and sends no notification.
    	if (!isAllowed()) {
            LogUtil.info(TAG, "Not in the right states to apply policy.");
    	} else if (getPolicy().isPolicyApplied()) {
    	    LogUtil.info(TAG, "Policy was applied.");
    	} else {
    	    // getPolicy must return a KnoxApplicationPolicy here, because this cast sits before
    	    // the try block and its failure is not caught below.
    	    KnoxApplicationPolicy policy = (KnoxApplicationPolicy) getPolicy();
            try {    
                // Any SecurityException from this lookup chain or from the policy calls below
                // lands in the catch, which skips the provider cleanup and the applied flag.
                AbstractKnoxManager knoxManager = AbstractKnoxManager.getKnoxInstance();
                EnterpriseContainerManager ecm = knoxManager.getEnterpriseContainerManager();
                ContainerApplicationPolicy appPolicy = ecm.getContainerApplicationPolicy();
                int successCount = 0;
                // Keys are a feature prefix joined directly to the package name, with no
                // separator, and values are the result of that package's device call; a package
                // repeated in one list overwrites its own entry.
                HashMap<String, Boolean> statusDetails = new HashMap<String, Boolean>();
                
                List<KnoxApplicationPolicyItem> disabledApps = policy.getDisabledApps();
                List<KnoxApplicationPolicyItem> installAppWhitelistApps = policy.getInstallAppWhitelistApps();
                List<KnoxApplicationPolicyItem> knoxAddHomeShortcutApps = policy.getKnoxAddHomeShortcutApps();
                List<KnoxApplicationPolicyItem> dataClearableWhitelistApps = policy.getDataClearableWhitelistApps();
                List<KnoxApplicationPolicyItem> dataClearableBlacklistApps = policy.getDataClearableBlacklistApps();
                List<KnoxApplicationPolicyItem> cacheClearableWhitelistApps = policy.getCacheClearableWhitelistApps();
                List<KnoxApplicationPolicyItem> cacheClearableBlacklistApps = policy.getCacheClearableBlacklistApps();
                
                // Only items with a status other than 1 count, matching the steps, which never add
                // removals to successCount. For example, a disabled list of three items with one
                // at status 1 adds 2, and a null list adds 0.
                int totalSize = getCountOfGPExisted(disabledApps) + getCountOfGPExisted(installAppWhitelistApps) +
                         getCountOfGPExisted(knoxAddHomeShortcutApps)+ getCountOfGPExisted(dataClearableWhitelistApps) + getCountOfGPExisted(dataClearableBlacklistApps)
                        + getCountOfGPExisted(cacheClearableWhitelistApps) + getCountOfGPExisted(cacheClearableBlacklistApps);

                // Each received item is logged as type-value-status before any list is changed.
                printList("receivedInstallAppWhitelistApps:", installAppWhitelistApps);
                printList("receivedKnoxAddHomeShortcutApps:", knoxAddHomeShortcutApps);
                printList("receivedDataClearableWhitelistApps:", dataClearableWhitelistApps);
                printList("receivedDataClearableBlacklistApps:", dataClearableBlacklistApps);
                printList("receivedCacheClearableWhitelistApps:", cacheClearableWhitelistApps);
                printList("receivedCacheClearableBlacklistApps:", cacheClearableBlacklistApps);

                // These reads show the device's clear-data and clear-cache lists as they were
                // before this run changes them.
                List<String> tmpList = appPolicy.getPackagesFromClearCacheBlackList();
                printList1("getPackagesFromClearCacheBlackList:", tmpList);
                tmpList = appPolicy.getPackagesFromClearCacheWhiteList();
                printList1("getPackagesFromClearCacheWhiteList:", tmpList);
                tmpList = appPolicy.getPackagesFromClearDataBlackList();
                printList1("getPackagesFromClearDataBlackList:", tmpList);
                tmpList = appPolicy.getPackagesFromClearDataWhiteList();
                printList1("getPackagesFromClearDataWhiteList:", tmpList);
                // The order matters because the clear-data and clear-cache steps delete status-1
                // items from the lists passed to them, which is why totalSize and the logging are
                // done first.
                successCount += applyPolicyForDisableApplication(appPolicy, disabledApps, statusDetails);
                successCount += applyPolicyForInstallAppWhitelist(appPolicy, installAppWhitelistApps, statusDetails);
                successCount += applyPolicyForAddHomeShortcut(appPolicy, knoxAddHomeShortcutApps, statusDetails);
                successCount += applyPolicyForClearData(appPolicy, dataClearableWhitelistApps, dataClearableBlacklistApps, statusDetails);
                successCount += applyPolicyForClearCache(appPolicy, cacheClearableWhitelistApps, cacheClearableBlacklistApps, statusDetails);
                
                // drop the items that were marked for deletion (status 1)
                KnoxProviderUtils.deleteKnoxApplicationPoliciesByStatus(1);
                // Set after every step finishes, even if some items failed, so a later applyPolicy
                // call returns early until something clears the flag.
                policy.setPolicyApplied(true);
                // For example, a total of 5 with 4 successes reports one failure, and
                // statusDetails says which package and feature failed.
                KnoxNotificationUtils.notify("knox_application", totalSize, successCount, statusDetails);
            } catch (SecurityException e) {
                // The applied flag stays unset and status-1 rows stay in the provider, so a later
                // call will attempt the whole policy again.
                LogUtil.warning(TAG, "Failed to apply application policy. \n" + e);
                KnoxNotificationUtils.notify("knox_application", false);
            }
    	}
    }
    
    /**
     * Maps each item to its value, keeping the list's order and any duplicates.
     */
    private List<String> convertToStringArray(List<KnoxApplicationPolicyItem> array) {
    	List<String> strList = new ArrayList<String>();
    	for (KnoxApplicationPolicyItem item:array) {
    		strList.add(item.value);
    	}
    	return strList;
    }

    /**
     * For each status-1 item, removes its package from the clear-data whitelist one package at a
     * time, then drops the item from appList. After this runs, appList holds only the items to
     * add. The caller's list must support removal through its iterator, and removing through the
     * iterator avoids a ConcurrentModificationException during the loop.
     */
    private void removeDeletedFromWhiteList(ContainerApplicationPolicy appPolicy, List<KnoxApplicationPolicyItem> appList) {

        if(appList != null && appList.size() > 0) {
            List<String> tmpList = new ArrayList<String>();
            Iterator<KnoxApplicationPolicyItem> iterator = appList.iterator();
            while (iterator.hasNext()) {
               KnoxApplicationPolicyItem app = iterator.next();
               if (app.status == 1) {
                   // The one-element list is reused, so it is cleared first and each call sends
                   // exactly one package.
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
     * Works like removeDeletedFromWhiteList but against the clear-data blacklist, and it also
     * shrinks appList in place.
     */
    private void removeDeletedFromBlackList(ContainerApplicationPolicy appPolicy, List<KnoxApplicationPolicyItem> appList) {

        if(appList != null && appList.size() > 0) {
            List<String> tmpList = new ArrayList<String>();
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
     * Works like the clear-data version but removes status-1 packages from the clear-cache
     * whitelist and drops them from appList.
     */
    private void removeDeletedFromClearCacheWhiteList(ContainerApplicationPolicy appPolicy, List<KnoxApplicationPolicyItem> appList) {

        if(appList != null && appList.size() > 0) {
            List<String> tmpList = new ArrayList<String>();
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
     * Works like the clear-data version but removes status-1 packages from the clear-cache
     * blacklist and drops them from appList.
     */
    private void removeDeletedFromClearCacheBlackList(ContainerApplicationPolicy appPolicy, List<KnoxApplicationPolicyItem> appList) {

        if(appList != null && appList.size() > 0) {
            List<String> tmpList = new ArrayList<String>();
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
     * Removes status-1 packages first, so that the converted lists hold only packages to add. Each
     * list is then sent in one batch call, so success is all or nothing per list. For example, 2
     * whitelist and 3 blacklist packages, with the whitelist call true and the blacklist call
     * false, return 2 and put 5 map entries: 2 true and 3 false.
     */
    private int applyPolicyForClearData(ContainerApplicationPolicy appPolicy, List<KnoxApplicationPolicyItem> dataClearableWhitelistApps,
    		List<KnoxApplicationPolicyItem> dataClearableBlacklistApps, HashMap<String, Boolean> statusDetails) {
    	int successCount = 0;
        removeDeletedFromWhiteList(appPolicy, dataClearableWhitelistApps);
        removeDeletedFromBlackList(appPolicy, dataClearableBlacklistApps);

        List<String> whiteList = convertToStringArray(dataClearableWhitelistApps);
        List<String> blackList = convertToStringArray(dataClearableBlacklistApps);
        int whiteListSize = whiteList.size();
        int blackListSize = blackList.size();

        LogUtil.debug(TAG, "whiteListSize:" + whiteListSize + ", blackListSize=" + blackListSize);

        boolean ret;
        // An empty list skips the device call and records nothing in the map.
        if(whiteListSize > 0){
            ret = appPolicy.addPackagesToClearDataWhiteList(whiteList);
            LogUtil.debug(TAG, "addPackagesToClearDataWhiteList: " + ret);
            if(ret) {
                successCount += whiteListSize;
            }
            // A null map is accepted; the count is still returned.
            if(statusDetails != null) {
            	for(String pkg : whiteList) {
                    statusDetails.put("knox_application_data_clearable_whitelist"+pkg, ret);
            	}
            }
        }
        if(blackListSize > 0){
            ret = appPolicy.addPackagesToClearDataBlackList(blackList);
            LogUtil.debug(TAG, "addPackagesToClearDataBlackList: " + ret);
            if(ret) {
                successCount += blackListSize;
            }
            if(statusDetails != null) {
            	for(String pkg : blackList) {
                    statusDetails.put("knox_application_data_clearable_blacklist"+pkg, ret);
            	}
            }
        }
        return successCount;
    }
    
    /**
     * Follows the same batch logic as applyPolicyForClearData, but uses the clear-cache whitelist
     * and blacklist and their own map-key prefixes.
     */
    private int applyPolicyForClearCache(ContainerApplicationPolicy appPolicy, List<KnoxApplicationPolicyItem> cacheClearableWhitelistApps,
    		List<KnoxApplicationPolicyItem> cacheClearableBlacklistApps, HashMap<String, Boolean> statusDetails) {
    	int successCount = 0;
        removeDeletedFromClearCacheWhiteList(appPolicy, cacheClearableWhitelistApps);
        removeDeletedFromClearCacheBlackList(appPolicy, cacheClearableBlacklistApps);
        List<String> whiteList = convertToStringArray(cacheClearableWhitelistApps);
        List<String> blackList = convertToStringArray(cacheClearableBlacklistApps);
        int whiteListSize = whiteList.size();
        int blackListSize = blackList.size();

        LogUtil.debug(TAG, "whiteListSize:" + whiteListSize + ", blackListSize=" + blackListSize);

        boolean ret;
        if(whiteListSize > 0){
            ret = appPolicy.addPackagesToClearCacheWhiteList(whiteList);
            LogUtil.debug(TAG, "addPackagesToClearCacheWhiteList: " + ret);
            if(ret) {
                successCount += whiteListSize;
            }
            if(statusDetails != null) {
            	for(String pkg : whiteList) {
                    statusDetails.put("knox_application_cache_clearable_whitelist"+pkg, ret);
            	}
            }
        }
        if(blackListSize > 0){
            ret = appPolicy.addPackagesToClearCacheBlackList(blackList);
            LogUtil.debug(TAG, "addPackagesToClearCacheBlackList: " + ret);
            if(ret) {
                successCount += blackListSize;
            }
            if(statusDetails != null) {
            	for(String pkg : blackList) {
                    statusDetails.put("knox_application_cache_clearable_blacklist"+pkg, ret);
            	}
            }
        }
        return successCount;
    }
    
    
    /**
     * Counts the items whose status is anything other than 1; null or empty lists give 0. For
     * example, statuses 0, 1 and 2 give 2.
     */
    private int getCountOfGPExisted (List<KnoxApplicationPolicyItem> appList) {
        int count = 0;
        if(appList != null) {
            for (KnoxApplicationPolicyItem app : appList) {
                if (app.status != 1) {
                    count++;
                }
            }
        } 
        return count;
    }
    
    /**
     * Status-1 items are re-enabled, but they are neither counted nor recorded in the map. Every
     * other item is disabled with its own call, so one package can fail while others succeed, and
     * only successful calls add to the count.
     */
    final private int applyPolicyForDisableApplication(ContainerApplicationPolicy appPolicy, List<KnoxApplicationPolicyItem> appList,
    		HashMap<String, Boolean> statusDetails) {
        int successCount = 0;
        
        if(appList != null && appList.size() > 0) {
            for (KnoxApplicationPolicyItem app : appList) {
                if (app.status == 1) {
                    boolean result =  appPolicy.setEnableApplication(app.value);
                    LogUtil.debug(TAG, "setEnableApplication:" + app.value + ", result=" + result);
                } else {
                    boolean result = appPolicy.setDisableApplication(app.value);
                    LogUtil.debug(TAG, "Disable application " + app.value + ", result=" + result);
                    if(statusDetails != null) {
                        statusDetails.put("knox_application_disabled"+app.value, result);
                    }
                    if(result) {
                    	successCount++;
                    }
                }
            }
        }
        return successCount;
    }
    
    /**
     * Logs the device's install whitelist before changing it. Then status-1 items are removed from
     * that whitelist and the rest are added one package at a time; only the adds are recorded and
     * counted.
     */
    final private int applyPolicyForInstallAppWhitelist(ContainerApplicationPolicy appPolicy,
            List<KnoxApplicationPolicyItem> appList, HashMap<String, Boolean> statusDetails) {
        LogUtil.debug(TAG, "getPackagesFromInstallWhiteList:" + appPolicy.getPackagesFromInstallWhiteList());

        int successCount = 0;

        if(appList != null && appList.size() > 0) {
            for (KnoxApplicationPolicyItem app : appList) {
                if (app.status == 1) {
                    boolean result =  appPolicy.removePackageFromInstallWhiteList(app.value);
                    LogUtil.debug(TAG, "removePackageFromInstallWhiteList:" + app.value + ", result=" + result);
                } else {
                    boolean result = appPolicy.addPackageToInstallWhiteList(app.value);
                    LogUtil.debug(TAG, "addPackageToInstallWhiteList " + app.value + ", result=" + result);
                    if(statusDetails != null) {
                        statusDetails.put("knox_application_install_app_whitelist"+app.value, result);
                     }
                    if(result) {
                        successCount++;
                    }
                }
            }
        }
        return successCount;
    }
    
    /**
     * Status-1 items only lose their shortcut. For every other item, the shortcut is deleted first
     * with its result ignored and then added, and only the add result is recorded and counted.
     */
    final private int applyPolicyForAddHomeShortcut(ContainerApplicationPolicy appPolicy, List<KnoxApplicationPolicyItem> appList,
    		HashMap<String, Boolean> statusDetails) {
        int successCount = 0;
        
        if(appList != null && appList.size() > 0) {
            for (KnoxApplicationPolicyItem app : appList) {
                if (app.status == 1) {
                	boolean result = appPolicy.deleteHomeShortcut(app.value);
                    LogUtil.debug(TAG, "deleteHomeShortcut:" + app.value + ", result=" + result);
                } else {
                	appPolicy.deleteHomeShortcut(app.value);
                    boolean result = appPolicy.addHomeShortcut(app.value);
                    LogUtil.debug(TAG, "addHomeShortcut " + app.value + ", result=" + result);
                    if(statusDetails != null) {
                        statusDetails.put("knox_application_add_home_shortcut"+app.value, result);
                    }
                    if(result) {
                        successCount++;
                    }
                }
            }
        }
        return successCount;
    }

   /**
    * Logs the header and then each item as type-value-status; a null list logs the header only.
    */
   private void printList(String msg, List<KnoxApplicationPolicyItem> list) {
       LogUtil.debug(TAG, msg);
       if(list != null) {
           for (KnoxApplicationPolicyItem s:list) {
               LogUtil.debug(TAG, s.type + "-" + s.value + "-" + s.status);
           }
       }
    }
   /**
    * Does the same as the item overload, but for a plain string array, logging each element on its
    * own line.
    */
   private void printList(String msg, String[] list) {
       LogUtil.debug(TAG, msg);
       if(list != null) {
           for (String s:list) {
               LogUtil.debug(TAG, s);
           }
       }
    }
    /**
     * Needs its own name because a List<String> overload of printList would have the same erasure
     * as the List<KnoxApplicationPolicyItem> one, which Java rejects.
     */
    private void printList1(String msg, List<String> list) {
      LogUtil.debug(TAG, msg);
      if(list != null) {
          for (String s:list) {
              LogUtil.debug(TAG, s);
          }
      }
   }
}
