/*
 * Applies the loaded restriction policy to a Knox 2 container through the RestrictionPolicy,
 * ContainerConfigurationPolicy and RCPPolicy objects of its KnoxContainerManager. applyPolicy runs
 * only when isAllowed is true and the policy is not marked applied. For each setting it reads the
 * device's current value, writes only when that value differs, records the outcome under a fixed
 * key in statusDetails and counts totals and successes. It then marks the policy applied and sends
 * one notification. The two data-sync lists go through applyAllowChangeDataSync one app/property
 * pair at a time. setHibernationTimeout is a separate entry point for the container's hibernation
 * timeout.
 */
package com.telravio.agent.samsung.knox.restriction;

import android.app.enterprise.RestrictionPolicy;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.KnoxSubValueItem;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.agent.Knox2Manager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.container.ContainerConfigurationPolicy;
import com.sec.enterprise.knox.container.KnoxContainerManager;
import com.sec.enterprise.knox.container.RCPPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class Knox2RestrictionPolicyManager extends
        AbstractKnoxRestrictionPolicyManager {

    private final static String TAG = "Knox2RestrictionPolicyManager";

    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static Knox2RestrictionPolicyManager instance = null;

    private Knox2RestrictionPolicyManager() {
    }

    public static Knox2RestrictionPolicyManager getInstance() {
        if (instance == null) {
            instance = new Knox2RestrictionPolicyManager();
        }

        return instance;
    }

    @Override
    public boolean isAllowed() {
        AbstractKnoxManager knoxAgent = AbstractKnoxManager.getKnoxInstance();
        // 91: container is active
        if (knoxAgent.getContainerStatus() == 91) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isAllowed(int command) {
        // The command-specific check is not supported; every call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void applyPolicy() {
        if (!isAllowed()) {
            LogUtil.info(TAG, "Not in the right states to apply policy.");
            return;
        }

        // Once marked applied, later calls do nothing until the provider's restriction-changed
        // flag is set again (see KnoxRestrictionPolicy).
        if (getPolicy().isPolicyApplied()) {
            LogUtil.info(TAG, "Policy was applied.");
            return;
        }

        LogUtil.info(TAG, "Attempt to apply restriction policy.");

        KnoxRestrictionPolicy policy = (KnoxRestrictionPolicy) getPolicy();

        try {
            // The shared Knox instance must be a Knox2Manager here. Any other type throws
            // ClassCastException, which the SecurityException handler below does not catch.
            Knox2Manager knoxAgent = (Knox2Manager) AbstractKnoxManager
                    .getKnoxInstance();

            KnoxContainerManager kmcm = knoxAgent
                    .getKnoxContainerManager(SamsungAgent.getApp());

            RestrictionPolicy restrictionPolicy = kmcm.getRestrictionPolicy();
            ContainerConfigurationPolicy ccp = kmcm
                    .getContainerConfigurationPolicy();

            int totalCount = 0;
            int successCount = 0;
            HashMap<String, Boolean> statusDetails = new HashMap<String, Boolean>();

            // result starts true, so a setting that already matches the device counts as a success
            // without any write call.
            boolean result = true;
            boolean allow = policy.isAllowShareList();
            if (allow != restrictionPolicy.isShareListAllowed()) {
                result = restrictionPolicy.allowShareList(allow);
                LogUtil.debug(TAG, "actually allowShareList:" + allow);
            }
            LogUtil.info(TAG,
                    "Allow share list:" + allow + ", result=" + result);
            statusDetails.put("knox_restriction_allow_sharelist", result);
            totalCount++;
            if (result) {
                successCount++;
            }

            result = true;
            allow = policy.isAllowCamera();
            if (allow != restrictionPolicy.isCameraEnabled(false)) {
                result = restrictionPolicy.setCameraState(allow);
                LogUtil.debug(TAG, "actually setCameraState:" + allow);
            }
            LogUtil.info(TAG, "Allow camera:" + allow + ", result=" + result);
            statusDetails.put("knox_restriction_allow_camera", result);
            totalCount++;
            if (result) {
                successCount++;
            }

            result = true;
            allow = policy.isUseSecureKeypad();
            // Here the secure keypad is read and set through the container configuration policy,
            // not through RestrictionPolicy.
            if (allow != ccp.isUseSecureKeypadEnabled()) {
                result = ccp.setUseSecureKeypad(allow);
                LogUtil.debug(TAG, "actually setUseSecureKeypad:" + allow);
            }
            LogUtil.info(TAG,
                    "Use secure keypad:" + allow + ", result=" + result);
            statusDetails.put("knox_restriction_use_securekeypad", result);
            totalCount++;
            if (result) {
                successCount++;
            }

            result = true;
            allow = policy.isScreenCaptureEnabled();
            if (allow != restrictionPolicy.isScreenCaptureEnabled(false)) {
                result = restrictionPolicy.setScreenCapture(allow);
                LogUtil.debug(TAG, "actually setScreenCapture:" + allow);
            }
            LogUtil.info(TAG, "setScreenCapture:" + allow + ", result="
                    + result);
            statusDetails.put("knox_restriction_set_screen_capture", result);
            totalCount++;
            if (result) {
                successCount++;
            }

            // The RCPPolicy handles both file-move settings and the data-sync pairs below.
            RCPPolicy rcpPolicy = kmcm.getRCPPolicy();

            result = true;
            allow = policy.isAllowMoveFilesToContainerEnabled();
            if (allow != rcpPolicy.isMoveFilesToContainerAllowed()) {
                result = rcpPolicy.allowMoveFilesToContainer(allow);
            }
            LogUtil.info(TAG, "allowMoveFilesToContainer:" + allow
                    + ", result=" + result);
            statusDetails.put(
                    "knox_restriction_set_allow_move_files_to_container",
                    result);
            totalCount++;
            if (result) {
                successCount++;
            }

            result = true;
            allow = policy.isAllowMoveFilesToOwnerEnabled();
            if (allow != rcpPolicy.isMoveFilesToOwnerAllowed()) {
                result = rcpPolicy.allowMoveFilesToOwner(allow);
            }
            LogUtil.info(TAG, "allowMoveFilesToOwner:" + allow + ", result="
                    + result);
            statusDetails.put(
                    "knox_restriction_set_allow_move_files_to_owner", result);
            totalCount++;
            if (result) {
                successCount++;
            }

            // The disallow list is applied first with false, then the allow list with true. If the
            // same app/property pair is in both lists, it ends up true because the allow pass runs
            // last. Per-item results go into statusDetails under key+subValue, while the group's
            // overall result goes under the bare key.
            result = applyAllowChangeDataSync(
                    rcpPolicy,
                    policy.getDisallowChangeDataSync(),
                    false,
                    statusDetails,
                    "knox_restriction_set_disallow_change_data_sync");
            statusDetails.put(
                    "knox_restriction_set_disallow_change_data_sync", result);
            totalCount++;
            if (result) {
                successCount++;
            }

            result = applyAllowChangeDataSync(
                    rcpPolicy,
                    policy.getAllowChangeDataSync(),
                    true,
                    statusDetails,
                    "knox_restriction_set_allow_change_data_sync");
            statusDetails.put("knox_restriction_set_allow_change_data_sync",
                    result);
            totalCount++;
            if (result) {
                successCount++;
            }

            // The policy is marked applied however many settings failed; failures show up only in
            // the counts and statusDetails.
            policy.setPolicyApplied(true);

            // totalCount is 8 here: six single settings plus the two data-sync groups, each
            // counted once.
            KnoxNotificationUtils.notify("knox_restriction", totalCount,
                    successCount, statusDetails);
        } catch (SecurityException ex) {
            // A SecurityException at any step skips the remaining settings and leaves the policy
            // unmarked. The next applyPolicy call therefore tries the whole set again.
            LogUtil.warning(TAG, "Failed to apply restriction policy. \n" + ex);
            KnoxNotificationUtils.notify("knox_restriction", false);
        }
    }

    /**
     * Applies every item of one data-sync list with the value isAllow and returns true only if
     * each counted item succeeded. A null list returns true at once.
     */
    private boolean applyAllowChangeDataSync(RCPPolicy rcpPolicy,
            List<KnoxSubValueItem> syncList, boolean isAllow,
            HashMap<String, Boolean> statusDetails,
            String key) {
        int totalCount = 0;
        int successCount = 0;

        if (syncList == null) {
            LogUtil.debug(TAG, "return as syncList is null");
            return true;
        }

        for (KnoxSubValueItem each : syncList) {
            String value = each.subValue;
            // subValue has the form "package|property", split on a literal pipe. For
            // "com.example.mail|Calendar", appName is "com.example.mail" and property is
            // "Calendar". Parts after the second are ignored, and an item with fewer than two
            // parts is skipped without being counted.
            String[] valueArray = value.split("\\|");
            if (valueArray == null || valueArray.length < 2) {
                continue;
            }

            String appName = valueArray[0]; // package name
            String property = valueArray[1];
            boolean result = true;

            LogUtil.debug(TAG, "appName: " + appName + " property: " + property
                    + " staus: " + each.status);
            // The setter takes a list of packages, so the single package is wrapped in a
            // one-element list.
            List<String> apps = new ArrayList<String>();
            apps.add(appName);

            // STATUS_DELETE means the item is being removed. The pair is set to false whatever
            // isAllow is, and the stored item is deleted. The item is neither counted nor added to
            // statusDetails.
            if (each.status == KnoxSubValueItem.STATUS_DELETE) {
                // reset the value and remove the item
                rcpPolicy.setAllowChangeDataSyncPolicy(apps, property, false);
                KnoxProviderUtils.deleteSubValueStatusProfile(each);
                continue;
            }

            // Only items that are not being deleted count toward the result.
            totalCount++;

            // The current value is read for this one package and property. A write happens only
            // when it differs from isAllow.
            boolean allow = rcpPolicy.getAllowChangeDataSyncPolicy(appName,
                    property);
            if (allow != isAllow) {
                result = rcpPolicy.setAllowChangeDataSyncPolicy(apps, property,
                        isAllow);
            }

            if (result) {
                successCount++;
            }

            // statusDetails may be null, in which case per-item results are only counted.
            if (statusDetails != null) {
                LogUtil.debug(TAG, "[" + key + value + "]" + result);
                statusDetails.put(key + value, result);
            }
        }

        // For example, 3 counted items with 2 successes give false. A list holding only deleted or
        // malformed items gives 0 == 0, which is true.
        return totalCount == successCount;
    }

    /**
     * Set hibernation timeout of containerconfigurationpolicy
     * 
     * @param time hibernation timeout to set
     * @param knox2Manager adapter of knox2 api 
     **/
    public boolean setHibernationTimeout(long time, Knox2Manager knox2Manager) {
        // result stays false on each early exit: an unsupported version, no container manager, or
        // no configuration policy.
        boolean result = false;

        if (!knox2Manager.isLaterThenKnox2Dot2()) {
            LogUtil.warning(TAG,
                    "setHibernationTimeout Operation is not supported on current device version");
            return result;
        }

        KnoxContainerManager kmcm = knox2Manager
                .getKnoxContainerManager(SamsungAgent.getApp());
        if (kmcm == null) {
            LogUtil.warning(TAG, "No container manager found:"
                    + knox2Manager.getContainerId());
            return result;
        }

        ContainerConfigurationPolicy ccp = kmcm
                .getContainerConfigurationPolicy();
        if (ccp == null) {
            LogUtil.warning(TAG, "No ContainerConfigurationPolicy instance:"
                    + knox2Manager.getContainerId());
            return result;
        }

        long currentTimeoutSet = ccp.getHibernationTimeout();
        LogUtil.info(TAG, "setHibernationTimeout:time" + time
                + ":currentTimeoutSet:" + currentTimeoutSet);
        // An equal timeout counts as success without a write.
        if (currentTimeoutSet == time) {
            return true;
        }

        result = ccp.setHibernationTimeout(time);
        LogUtil.info(TAG, "setHibernationTimeout:time" + time + ":result:"
                + result);

        return result;
    }

}
