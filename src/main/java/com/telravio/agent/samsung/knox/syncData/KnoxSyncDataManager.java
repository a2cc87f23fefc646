/*
 * Builds a data-sync policy from stored profile values and pushes it into a Knox container
 * configuration. loadPolicy reads the profile policy map and fills the policy with sub-value item
 * lists for whichever of the two sync keys are present. applyPolicy(KnoxConfigurationType) then
 * walks the allow list with true and the disallow list with false, calling setDataSyncPolicy once
 * per usable item. The single instance is created on first use. loadPolicy must run before the
 * configType overload, which reads the stored policy and casts it.
 */
package com.telravio.agent.samsung.knox.syncData;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.KnoxSubValueItem;
import com.telravio.agent.samsung.knox.PolicyKeyConstants;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.container.KnoxConfigurationType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class KnoxSyncDataManager extends AbstractKnoxPolicyManager {

    /**
     * Created on the first getIntance call and returned on every later call.
     */
    private static KnoxSyncDataManager mInstance = null;
    private static final String TAG = "KnoxSyncDataManager";
    
    private  KnoxSyncDataManager() {
        
    }
    
    public static KnoxSyncDataManager getIntance(){
        if (mInstance == null) {
            mInstance = new KnoxSyncDataManager();
        }
        return mInstance;
    }
    
    //
    // AbstractKnoxPolicyManager class.
    //
    @Override
    public boolean isAllowed(){
        return false;
    }
    
    @Override
    public boolean isAllowed(int command){
        return false;
    }
    
    @Override
    public void loadPolicy() {
        Map<Integer, String> policyMap = KnoxProviderUtils.getProfilePolicies(PolicyKeyConstants.KNOX_SYNC_DATA_PROFILE);
        KnoxSyncDataPolicy newpolicy = new KnoxSyncDataPolicy();
        // An empty map still stores a fresh policy whose two lists are null, and
        // applyAllowDataSync skips each of them.
        if(policyMap.isEmpty()){
            setPolicy(newpolicy);
        } else {
            // Each list is set only when its key is present, so a missing key leaves that list
            // null.
            if(policyMap.containsKey(PolicyKeyConstants.KNOX_SYNC_DATA_ALLOW_DATA_SYNC)){
                newpolicy.setAllowDataSync(KnoxProviderUtils.getSubValueStatusProfile(PolicyKeyConstants.KNOX_SYNC_DATA_ALLOW_DATA_SYNC));
            }
            if(policyMap.containsKey(PolicyKeyConstants.KNOX_SYNC_DATA_DISALLOW_DATA_SYNC)){
                newpolicy.setDisAllowDataSync(KnoxProviderUtils.getSubValueStatusProfile(PolicyKeyConstants.KNOX_SYNC_DATA_DISALLOW_DATA_SYNC));
            }
            setPolicy(newpolicy);
        }
    }
    
    @Override
    public void applyPolicy() {
        
    }
    
    public void applyPolicy(KnoxConfigurationType configType){
        // Assumes the stored policy is the KnoxSyncDataPolicy built by loadPolicy.
        KnoxSyncDataPolicy policy = (KnoxSyncDataPolicy) getPolicy();
        
        // Allow items are applied before disallow items, so if an app and property appear in both
        // lists, the disallow call is made last.
        applyAllowDataSync(configType, policy.getAllowDataSync(), true);
        applyAllowDataSync(configType, policy.getDisAllowDataSync(), false);
    }
    
    private void applyAllowDataSync(KnoxConfigurationType configType, List<KnoxSubValueItem> appsList, boolean allowSync){
        if(appsList == null){
            LogUtil.debug(TAG, "applyAllowDataSync allowSync " + allowSync +" is Null");
            return;
        }
        for(KnoxSubValueItem item : appsList){
            // Each sub-value is split on the pipe character, so "A|B" gives app "A" and property
            // "B". Items with fewer than two parts are skipped, and any parts after the second are
            // ignored.
            String[] subVals = item.subValue.split("\\|");
             
            if(subVals == null || subVals.length<2){
                continue;
            }
            
            String appname = subVals[0];
            String property = subVals[1];
            LogUtil.debug(TAG,  "appName: " + appname + " property: " + property + " isAllow " + allowSync);
            // setDataSyncPolicy takes a list, so each app is wrapped in its own one-element list
            // and applied in a separate call.
            List<String> appsArray = new ArrayList<String>();
            appsArray.add(appname);
            // For the app named "Notifications", the value sent is the inverse of allowSync:
            // allow-list items send "false" and disallow-list items send "true". Every other app
            // gets String.valueOf(allowSync).
            if(appname.equals("Notifications")){
                configType.setDataSyncPolicy(appsArray, property, String.valueOf(!allowSync)); 
            } else {
                configType.setDataSyncPolicy(appsArray, property, String.valueOf(allowSync)); 
            }
        }
    }

}
