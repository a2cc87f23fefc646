/*
 * Shared base for the two restriction policy managers. loadPolicy builds a KnoxRestrictionPolicy
 * from stored provider values and hands it to setPolicy. The subclasses' applyPolicy later casts
 * getPolicy() to KnoxRestrictionPolicy, the type built here. isAllowed gates that work on the
 * status of the shared Knox instance.
 */
package com.telravio.agent.samsung.knox.restriction;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.PolicyKeyConstants;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;

import java.util.Map;

public abstract class AbstractKnoxRestrictionPolicyManager extends
        AbstractKnoxPolicyManager {

    private final static String TAG = "AbstractKnoxRestrictionPolicyManager";

    @Override
    public boolean isAllowed() {
        // Returns true only when the shared Knox instance reports status 91. Any other status
        // makes a subclass's applyPolicy return early without touching the device.
        AbstractKnoxManager knoxAgent = AbstractKnoxManager.getKnoxInstance();
        // 91: container is active
        if (knoxAgent.getContainerStatus() == 91) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isAllowed(int command) {
        // The command-specific check is not supported, so every call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void loadPolicy() {
        // Each of the six boolean keys is optional. A missing key leaves the field at its
        // KnoxRestrictionPolicy default. Boolean.valueOf gives true only for "true" in any case,
        // so a stored "1" or "yes" becomes false.
        Map<Integer, String> policyMap = KnoxProviderUtils.getRestrictionPolices();
        KnoxRestrictionPolicy policy = new KnoxRestrictionPolicy();

        String item = policyMap.get(PolicyKeyConstants.KNOX_RESTRICTIONPOLICYSET_ALLOW_SHARELIST);
        if (item != null) {
            policy.setAllowShareList(Boolean.valueOf(item));
        }

        item = policyMap.get(PolicyKeyConstants.KNOX_RESTRICTIONPOLICYSET_ALLOW_CAMERA);
        if (item != null) {
            policy.setAllowCamera(Boolean.valueOf(item));
        }

        item = policyMap.get(PolicyKeyConstants.KNOX_RESTRICTIONPOLICYSET_USE_SECUREKEYPAD);
        if (item != null) {
            policy.setUseSecureKeypad(Boolean.valueOf(item));
        }

        item = policyMap.get(PolicyKeyConstants.KNOX_RESTRICTIONPOLICYSET_SET_SCREEN_CAPTURE);
        if (item != null) {
            policy.setScreenCapture(Boolean.valueOf(item));
        }

        item = policyMap.get(PolicyKeyConstants.KNOX_RESTRICTIONPOLICYSET_ALLOW_MOVE_FILES_TO_CONTAINER);
        if (item != null) {
            policy.setAllowMoveFilesToContainer(Boolean.valueOf(item));
        }

        item = policyMap.get(PolicyKeyConstants.KNOX_RESTRICTIONPOLICYSET_ALLOW_MOVE_FILES_TO_OWNER);
        if (item != null) {
            policy.setAllowMoveFilesToOwner(Boolean.valueOf(item));
        }

        // The two data-sync lists come from a separate sub-value store, not from policyMap. They
        // are set even when null, and applyAllowChangeDataSync treats a null list as nothing to
        // do.
        policy.setAllowChangeDataSync(KnoxProviderUtils
                .getSubValueStatusProfile(PolicyKeyConstants.KNOX_RESTRICTIONPOLICYSET_ALLOW_DATA_SYNC));
        policy.setDisallowChangeDataSync(KnoxProviderUtils
                .getSubValueStatusProfile(PolicyKeyConstants.KNOX_RESTRICTIONPOLICYSET_DISALLOW_DATA_SYNC));

        // The policy is handed over only after every field is filled, so no partly built object is
        // ever set.
        setPolicy(policy);

    }

}
