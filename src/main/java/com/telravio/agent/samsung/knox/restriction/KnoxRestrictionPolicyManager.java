/*
 * Applies the loaded restriction policy to a container through the ContainerRestrictionPolicy of
 * the shared instance's EnterpriseContainerManager. Only three settings are handled: share list,
 * camera and secure keypad. The file-move and data-sync fields of the policy are not read here.
 * The flow matches the Knox 2 manager: check isAllowed and the applied flag, compare each setting
 * with the device and write only on difference, count outcomes, mark applied, then send one
 * notification.
 */
package com.telravio.agent.samsung.knox.restriction;

import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.ContainerRestrictionPolicy;
import com.sec.enterprise.knox.EnterpriseContainerManager;

import java.util.HashMap;

/**
 * KnoxRestrictionPolicy manager. It applies the restriction policy
 * in the container.
 *
 */
public final class KnoxRestrictionPolicyManager extends
        AbstractKnoxRestrictionPolicyManager {

    private final static String TAG = "KnoxRestrictionPolicyManager";

    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static KnoxRestrictionPolicyManager instance = null;

    private KnoxRestrictionPolicyManager() {
    }

    public static KnoxRestrictionPolicyManager getInstance() {
        if (instance == null) {
            instance = new KnoxRestrictionPolicyManager();
        }

        return instance;
    }

    @Override
    public boolean isAllowed() {
        // Returns true only when the shared instance reports status 91; otherwise applyPolicy
        // returns early.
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
        // flag is set again.
        if (getPolicy().isPolicyApplied()) {
            LogUtil.info(TAG, "Policy was applied.");
            return;
        }

        LogUtil.info(TAG, "Attempt to apply restriction policy.");

        KnoxRestrictionPolicy policy = (KnoxRestrictionPolicy) getPolicy();

        try {
            AbstractKnoxManager knoxAgent = AbstractKnoxManager.getKnoxInstance();

            // No cast is needed here, because getEnterpriseContainerManager is called on
            // AbstractKnoxManager itself.
            EnterpriseContainerManager ecm = knoxAgent
                    .getEnterpriseContainerManager();

            ContainerRestrictionPolicy restrictionPolicy = ecm
                    .getContainerRestrictionPolicy();

            int totalCount = 0;
            int successCount = 0;
            HashMap<String, Boolean> statusDetails = new HashMap<String, Boolean>();

            // result starts true, so a setting that already matches counts as a success without
            // any write call.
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
            // Unlike the Knox 2 manager, the secure keypad is read and set through
            // ContainerRestrictionPolicy.
            if (allow != restrictionPolicy.isUseSecureKeypadEnabled()) {
                result = restrictionPolicy.setUseSecureKeypad(allow);
                LogUtil.debug(TAG, "actually setUseSecureKeypad:" + allow);
            }
            LogUtil.info(TAG,
                    "Use secure keypad:" + allow + ", result=" + result);
            statusDetails.put("knox_restriction_use_securekeypad", result);
            totalCount++;
            if (result) {
                successCount++;
            }

            // The policy is marked applied even if some writes returned false; those failures
            // appear only in the counts.
            policy.setPolicyApplied(true);

            // totalCount is always 3 here, one for each setting.
            KnoxNotificationUtils.notify("knox_restriction", totalCount,
                    successCount, statusDetails);

        } catch (SecurityException ex) {
            // A SecurityException skips the remaining settings and leaves the policy unmarked, so
            // the next call retries all three.
            LogUtil.warning(TAG, "Failed to apply restriction policy. \n" + ex);
            KnoxNotificationUtils.notify("knox_restriction", false);
        }
    }
}
