/*
 * Holds the two lists of sub-value items that KnoxSyncDataManager fills in loadPolicy and reads
 * when applying. One list is for apps whose sync is allowed and the other for apps whose sync is
 * disallowed. A list stays null when its key was absent.
 */
package com.telravio.agent.samsung.knox.syncData;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicy;
import com.telravio.agent.samsung.knox.KnoxSubValueItem;

import java.util.List;

public class KnoxSyncDataPolicy extends AbstractKnoxPolicy{

    private List<KnoxSubValueItem> mAllowDataSync;
    private List<KnoxSubValueItem> mDiaAllowDataSync;
    
    /**
     * Always reports not applied, and setPolicyApplied stores nothing, so this policy keeps no
     * applied state.
     */
    @Override
    public boolean isPolicyApplied() {
        return false;
    }

    @Override
    public void setPolicyApplied(boolean policyApplied) {
        
    }
    
    public void setAllowDataSync(List<KnoxSubValueItem> syncAllowDataList){
        mAllowDataSync = syncAllowDataList;
    }
    
    public List<KnoxSubValueItem> getAllowDataSync(){
        return mAllowDataSync;
    }
    
    public void setDisAllowDataSync(List<KnoxSubValueItem> syncDisallowDataList){
        mDiaAllowDataSync = syncDisallowDataList;
    }
    
    public List<KnoxSubValueItem> getDisAllowDataSync(){
        return mDiaAllowDataSync;
    }

}
