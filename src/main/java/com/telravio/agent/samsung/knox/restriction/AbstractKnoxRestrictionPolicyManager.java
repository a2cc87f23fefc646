package com.telravio.agent.samsung.knox.restriction;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;

import java.util.Map;

/**
 * Base for the restriction policy managers. loadPolicy builds the desired settings from stored
 * provider values, and the subclasses apply them to the container.
 */
public abstract class AbstractKnoxRestrictionPolicyManager extends
        AbstractKnoxPolicyManager {

    private final static String TAG = "AbstractKnoxRestrictionPolicyManager";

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
        throw new UnsupportedOperationException();
    }

    @Override
    public void loadPolicy() {
        // A key missing from the map leaves that field at its KnoxRestrictionPolicy default.
        // Boolean.valueOf gives true only for "true" in any case; every other string gives false.
        Map<Integer, String> policyMap = KnoxProviderUtils.getRestrictionPolices();
        KnoxRestrictionPolicy policy = new KnoxRestrictionPolicy();

        String item = policyMap.get(5201);
        if (item != null) {
            policy.setAllowShareList(Boolean.valueOf(item));
        }

        item = policyMap.get(5202);
        if (item != null) {
            policy.setAllowCamera(Boolean.valueOf(item));
        }

        item = policyMap.get(5203);
        if (item != null) {
            policy.setUseSecureKeypad(Boolean.valueOf(item));
        }

        item = policyMap.get(5204);
        if (item != null) {
            policy.setScreenCapture(Boolean.valueOf(item));
        }

        item = policyMap.get(5205);
        if (item != null) {
            policy.setAllowMoveFilesToContainer(Boolean.valueOf(item));
        }

        item = policyMap.get(5206);
        if (item != null) {
            policy.setAllowMoveFilesToOwner(Boolean.valueOf(item));
        }

        // The data sync lists come from separate sub-value items. A null list is skipped when the
        // policy is applied.
        policy.setAllowChangeDataSync(KnoxProviderUtils
                .getSubValueStatusProfile(5207));
        policy.setDisallowChangeDataSync(KnoxProviderUtils
                .getSubValueStatusProfile(5208));

        setPolicy(policy);

    }

}
