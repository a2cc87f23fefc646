/*
 * Carries the wanted TIMA keystore enable flag. Its applied state is kept in KnoxProviderUtils as
 * an inverted changed flag rather than in this object, so every instance reads the same state.
 */
package com.telravio.agent.samsung.knox.timakeystore;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicy;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;

public class TimaKeyStorePolicy extends AbstractKnoxPolicy{
    private static final String TAG = "TimaKeyStorePolicy";
    
    private boolean mIsTimaKeyStoreEnabled;
    
    @Override
    public boolean isPolicyApplied() {
        // Applied means the provider's changed flag is false; setPolicyApplied writes the inverse
        // back.
        return !KnoxProviderUtils.isTimaKeyStorePolicyChanged();
    }

    @Override
    public void setPolicyApplied(boolean policyApplied) {
        KnoxProviderUtils.setTimaKeyStorePolicyChanged(!policyApplied);
    }
    
    public boolean isTimaKeyStoreEnabled(){
        return mIsTimaKeyStoreEnabled;
    }
    
    public void setTimaKeyStoreEnabled(boolean isTimeKeyStoreEnabled){
        mIsTimaKeyStoreEnabled = isTimeKeyStoreEnabled;
    }

}
