/*
 * Holds the premium VPN mode-of-operation flag, read from the provider profile at construction.
 * The applied state lives in the provider's premium VPN changed flag, not in this object.
 */
package com.telravio.agent.samsung.knox.vpn;

import android.text.TextUtils;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicy;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.PolicyKeyConstants;
import com.telravio.agent.samsung.utils.LogUtil;

import java.util.Map;

/**
 * This class represents the data of KNOX VPN.
 *
 */
public class KnoxPremiumVPNPolicy extends AbstractKnoxPolicy{
    private static final String TAG = "KnoxPremiumVPNPolicy";

    public static final int VPN_MODE_FALSE = 0;
    public static final int VPN_MODE_TRUE = 1;
    public static final int MARK_DELETE = -1;
    public static final boolean STATUS_SUCCESS = true;
    public static final boolean STATUS_FAIL = false;
    
	//VPN Mode of Operation
    public boolean mVpnModeOfOperation;
    
    /**
     * Constructor
     */
    public KnoxPremiumVPNPolicy() {
    	// The returned map is read without a null check, using the "policyvalue" and "profiletype"
    	// keys.
    	Map<String, String> result = KnoxProviderUtils.getProfile(PolicyKeyConstants.PREMIUM_VPN_MODE_OF_OPERATION);
    	String vpnMode = result.get("policyvalue");
    	String type = result.get("profiletype");
    	if(!TextUtils.isEmpty(vpnMode)){
        	// Only the value 1 gives true. An empty value leaves the field false, and a
        	// non-numeric value throws from the constructor.
        	mVpnModeOfOperation = Integer.parseInt(vpnMode) == VPN_MODE_TRUE; //respect the user configuration
        }
    	
    	// -1 equals MARK_DELETE, so an empty type also forces the mode to false.
    	int flag = -1;
    	if(!TextUtils.isEmpty(type)){
    		flag = Integer.parseInt(type);
    	}
        if(flag == MARK_DELETE){
        	mVpnModeOfOperation = (VPN_MODE_FALSE == VPN_MODE_TRUE); //keep the vpn mode as false
        }
        LogUtil.debug(TAG, "init KnoxPremiumVPNPolicy:" + mVpnModeOfOperation);
    }

    @Override
    public boolean isPolicyApplied() {
    	boolean ret = !KnoxProviderUtils.isPremiumVpnPolicyChanged();
    	LogUtil.debug(TAG, "isPolicyApplied:" + ret);
        return ret;
    }

    @Override
    public void setPolicyApplied(boolean applied) {
        // Applying clears the changed flag and records the applied state in the VPN mode status.
        KnoxProviderUtils.setPremiumVpnPolicyChanged(!applied);
        KnoxProviderUtils.updateVpnModeStatus(applied);
    }

}
