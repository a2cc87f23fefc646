/*
 * Applies the loaded TIMA keystore flag to the device through the Knox manager and reports the
 * outcome. applyPolicy returns early if it is not allowed or if the policy is already marked
 * applied. Otherwise it compares the device's current state with the wanted flag and calls
 * enableTimaKeystore only when they differ. It then marks the policy applied and sends one
 * notification with a total of one.
 */
package com.telravio.agent.samsung.knox.timakeystore;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.EnterpriseKnoxManager;
import com.sec.enterprise.knox.keystore.TimaKeystore;

import java.util.HashMap;

public final class Knox2TimaKeyStoreManager extends AbstractKnoxTimaPlayStoreManager{

    private static final String TAG = "Knox2TimaKeyStoreManager";
    
    private static Knox2TimaKeyStoreManager mInstance = null;
    
    public static Knox2TimaKeyStoreManager getInstance(){
        if (mInstance == null){
            mInstance = new Knox2TimaKeyStoreManager();
        }
        return mInstance;
    }
    
    @Override
    public void applyPolicy() {
        if (!isAllowed()) {
            LogUtil.info(TAG, "Not in the right states to apply policy.");
            return ;
        }
        
        if (getPolicy().isPolicyApplied()) {
            LogUtil.info(TAG, "Policy was applied.");
            return ;
        }
        // Starts true so that a device already matching the policy counts as a success without any
        // call.
        boolean result = true;
        int success = 0;
        // The total is 1 because this policy has a single setting, so success ends as 1 or 0.
        int count = 1;
        HashMap<String, Boolean> details = new HashMap<String, Boolean>();
        try {
            TimaKeyStorePolicy policy = (TimaKeyStorePolicy)getPolicy();
            
            AbstractKnoxManager abstractknoxManger = AbstractKnoxManager.getKnoxInstance();
            EnterpriseKnoxManager ekm = abstractknoxManger.getKnoxManager();
            TimaKeystore tks = ekm.getTimaKeystorePolicy(SamsungAgent.getApp());
            LogUtil.debug(TAG, "Before is Tima Key Store enable " + tks.isTimaKeystoreEnabled() + " timaKeyStore " + policy.isTimaKeyStoreEnabled());
            if(tks.isTimaKeystoreEnabled() != policy.isTimaKeyStoreEnabled()){
                result = tks.enableTimaKeystore(policy.isTimaKeyStoreEnabled());
                LogUtil.debug(TAG, "set TimaKeyStore to " + policy.isTimaKeyStoreEnabled() + " success: " + result);
            }
            
            if(result){
                success ++;
            }
            LogUtil.debug(TAG, "After is Tima Key Store enable " + tks.isTimaKeystoreEnabled() + " timaKeyStore " + policy.isTimaKeyStoreEnabled());
            // Marking the policy applied clears the provider's changed flag, so later calls return
            // early until the policy changes. This line is reached even when enableTimaKeystore
            // returned false.
            policy.setPolicyApplied(true);
        } catch (SecurityException e) {
            result = false;
            LogUtil.warning(TAG, "Failed to apply Tima KeyStore policy. \n" + e);
        }
        details.put("knox_timakeystore_enable", result);
        KnoxNotificationUtils.notify("knox_timakeystore", count, success, details);
        
    }
    
}
