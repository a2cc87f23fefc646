/*
 * Base for TIMA keystore managers. loadPolicy reads the keystore profile map into a
 * TimaKeyStorePolicy that holds a single enable flag, and subclasses supply applyPolicy. isAllowed
 * always returns true here, so the state check in subclasses passes unless they override it.
 */
package com.telravio.agent.samsung.knox.timakeystore;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.PolicyKeyConstants;
import com.telravio.agent.samsung.utils.LogUtil;

import java.util.Map;

public abstract class AbstractKnoxTimaPlayStoreManager extends AbstractKnoxPolicyManager {

    private static final String TAG = "AbstractKnoxTimaPlayStoreManager";
    
    @Override
    public boolean isAllowed() {
        return true;
    }

    @Override
    public boolean isAllowed(int command) {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public void loadPolicy() {

        Map<Integer, String> policyMap = KnoxProviderUtils.getProfilePolicies(PolicyKeyConstants.KNOX_TIMA_KEYSTORE_PROFILE);
        // With no stored policies, the default policy keeps its flag false, so
        // Knox2TimaKeyStoreManager would turn the keystore off if it is currently on.
        if (policyMap.size() == 0) {
            LogUtil.debug(TAG, "No policies defined, use default settings");
            setPolicy(new TimaKeyStorePolicy());
            return;
        }
        
        TimaKeyStorePolicy newPolicies = new TimaKeyStorePolicy();
       
        String enableTimaKeyStore = policyMap.get(PolicyKeyConstants.KNOX_ENALBE_TIMA_KEYSTORE);
        
        if (enableTimaKeyStore != null) {
            // Boolean.valueOf ignores case: "true" or "TRUE" gives true, while any other text,
            // such as "1" or "yes", gives false.
            newPolicies.setTimaKeyStoreEnabled(Boolean.valueOf(enableTimaKeyStore));
        }
        setPolicy(newPolicies);
    }


}
