/*
 * Turns the stored advanced restrictions profile map into ODE trusted boot and CC mode settings
 * for the apply step. The constructor reads the ODE entry as a plain boolean string and the CC
 * mode entry as a JSON object. The applied state is not a field here: it is kept, inverted, in the
 * changed flag held by KnoxProviderUtils.
 */
package com.telravio.agent.samsung.knox.advancedrestrictions;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicy;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.PolicyKeyConstants;
import com.telravio.agent.samsung.utils.LogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * The class contains advanced restrictions profile policy information.
 * 
 */
public class KnoxAdavanceRestrictionPolicy extends AbstractKnoxPolicy
{

    private final static String TAG = "KnoxAdavanceRestrictionPolicy";

    private boolean mODETrustedBootVerification;
    private boolean mCCMode;
    private int mMaxAttemptsBeforeWipe;
    private static final int DEFAULT_MAX_ATTEMPTS_BEFORE_WIPE = 10;

    public final static String CCMODE_ENABLED = "CCModeEnable";
    public static final String CCMODE_MAX_ATTEMPTS_BEFORE_WIPE = "CCModeMaximumAttemptsBeforeWipe";
    
    public KnoxAdavanceRestrictionPolicy(Map<Integer, String> policies)
    {
    	LogUtil.debug(TAG, "KnoxAdavanceRestrictionPolicy");
    	if(policies.containsKey(PolicyKeyConstants.KNOX_ADVANCEDRESTRICTION_ODE_TRUSTED_BOOT_VERIFICATION))
    	{
    		String strValue = policies.get(PolicyKeyConstants.KNOX_ADVANCEDRESTRICTION_ODE_TRUSTED_BOOT_VERIFICATION);
    		// Boolean.valueOf gives true only for "true" in any case; any other text, or null,
    		// gives false.
    		mODETrustedBootVerification = Boolean.valueOf(strValue).booleanValue();
    		LogUtil.debug(TAG, "mODETrustedBootVerification=" + mODETrustedBootVerification);
    	}
    	if(policies.containsKey(PolicyKeyConstants.KNOX_ADVANCEDRESTRICTION_CC_MODE))
    	{
    		 String strValue = policies.get(PolicyKeyConstants.KNOX_ADVANCEDRESTRICTION_CC_MODE);
             JSONObject jsonObject;
    		 try {
				// If this parse fails, nothing below runs, so mCCMode stays false and
				// mMaxAttemptsBeforeWipe stays 0, not the default 10.
				jsonObject = new JSONObject(strValue);
				if (jsonObject.has(CCMODE_ENABLED)) {
					mCCMode = jsonObject.getBoolean(CCMODE_ENABLED);
				}
				// The default is set only once the JSON has parsed, so a CC mode entry without the
				// attempts key still yields 10.
				mMaxAttemptsBeforeWipe = DEFAULT_MAX_ATTEMPTS_BEFORE_WIPE;
				if (jsonObject.has(CCMODE_MAX_ATTEMPTS_BEFORE_WIPE)) {
					// If the value cannot be read as an int, the JSONException is caught and the
					// default 10 already set remains.
					mMaxAttemptsBeforeWipe = jsonObject
							.getInt(CCMODE_MAX_ATTEMPTS_BEFORE_WIPE);
				}
			} catch (JSONException e) {
				LogUtil.debug(TAG, e);
			}
    		 LogUtil.debug(TAG, "mCCMode="+ mCCMode);
    	}
    }

    public void setODETrustedBootVerification(boolean policyValue){
        mODETrustedBootVerification = policyValue;
    }

    public boolean getODETrustedBootVerification(){
        return mODETrustedBootVerification;
    }

    public void setCCMode(boolean policyValue){
    	mCCMode = policyValue;
    }
    
    public boolean getCCMode(){
    	return mCCMode;
   }
  
   /**
   * whether this policy has been applied.
   * 
   * @return boolean - true if this policy has been applied.
   */
   @Override
   public boolean isPolicyApplied() {
	  // A changed flag means the stored profile has not been pushed to the device yet.
	  return !KnoxProviderUtils.isAdavancedRestrictionsPolicyChanged();
   }
   
   public void setMaxAttemptsBeforeWipe(int max){
	   mMaxAttemptsBeforeWipe = max;
   }
   
   public int getMaxAttemptsBeforeWipe(){
	   return mMaxAttemptsBeforeWipe;
   }
    
  @Override
  public void  setPolicyApplied(boolean policyApplied){
	   // Passing false marks the policy changed, so the next applyPolicy call runs in full again.
	   KnoxProviderUtils.setAdavancedRestrictionsPolicyChanged(!policyApplied);
  }  
  
}
