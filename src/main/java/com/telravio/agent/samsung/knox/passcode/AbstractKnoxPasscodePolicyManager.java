/*
 * Reads stored Knox passcode settings into a KnoxPasscodePolicy and hands it to setPolicy, leaving
 * subclasses to push that policy to a device. loadPolicy fetches a map keyed by PolicyKeyConstants
 * from KnoxProviderUtils. It copies each value that is present onto a fresh policy, and absent
 * keys keep the policy's defaults. isSameList and printList are helpers for subclasses that
 * compare and log forbidden-string lists. ONE_SECOND_IN_MILLISECOND lets subclasses turn second
 * counts into milliseconds.
 */
package com.telravio.agent.samsung.knox.passcode;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.PolicyKeyConstants;
import com.telravio.agent.samsung.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class AbstractKnoxPasscodePolicyManager extends AbstractKnoxPolicyManager {
	private static final String TAG = "AbstractPasscodePolicyManager";
	
	protected AbstractKnoxPasscodePolicyManager()
    {
        super();
    }
	
	@Override
	public void loadPolicy() {
		// Keys KNOX_PASSWORDPOLICYSET_VISIBLE to KNOX_PASSWORDPOLICYSET_MIN_UPPERCASE each feed one
		// policy field. An empty map still yields a default policy, so a later apply always has an
		// object to work on.
		HashMap<Integer, String> passwordPolicyMap = KnoxProviderUtils.getPasscodePolicies();
		if (passwordPolicyMap.size() == 0) {
		    LogUtil.debug(TAG, "No policies defined");
		    setPolicy(new KnoxPasscodePolicy());
		} else {
			KnoxPasscodePolicy newPolicy = new KnoxPasscodePolicy();
			
			// Each lookup follows the same pattern: a null value means the key was not stored, so
			// the setter is skipped and the policy keeps its own default.
			String enablePasswordVisibilityValue = passwordPolicyMap.get(PolicyKeyConstants.KNOX_PASSWORDPOLICYSET_VISIBLE);
			if(enablePasswordVisibilityValue != null) {
				// Boolean.valueOf yields true only for "true" in any letter case, so any other
				// stored text, such as "1" or "yes", becomes false.
				newPolicy.setEnablePasswordVisibility(Boolean.valueOf(enablePasswordVisibilityValue));
			}
			
			String maxCharOccuranceValue = passwordPolicyMap.get(PolicyKeyConstants.KNOX_PASSWORDPOLICYSET_MAX_CHAR_OCCUR);
			if(maxCharOccuranceValue != null) {
				// Integer.valueOf throws NumberFormatException on non-numeric text such as "abc".
				// Only the JSON parse below is guarded, so that exception leaves loadPolicy before
				// setPolicy is called.
				newPolicy.setMaxCharOccurance(Integer.valueOf(maxCharOccuranceValue));
			}
			
			String maxCharSequenceLengthValue = passwordPolicyMap.get(PolicyKeyConstants.KNOX_PASSWORDPOLICYSET_MAX_CHAR_SEQUENCE);
			if(maxCharSequenceLengthValue != null) {
				newPolicy.setMaxCharSequenceLength(Integer.valueOf(maxCharSequenceLengthValue));
			}
			
			String maxFailedPasswordAttemptsValue = passwordPolicyMap.get(PolicyKeyConstants.KNOX_PASSWORDPOLICYSET_MAX_FAILED_ATTEMPTS);
			if(maxFailedPasswordAttemptsValue != null) {
				newPolicy.setMaxFailedPasswordAttempts(Integer.valueOf(maxFailedPasswordAttemptsValue));
			}
			
			String maxNumericalSequenceLengthValue = passwordPolicyMap.get(PolicyKeyConstants.KNOX_PASSWORDPOLICYSET_MAX_NUM_SEQUENCE);
			if(maxNumericalSequenceLengthValue != null) {
				newPolicy.setMaxNumericalSequenceLength(Integer.valueOf(maxNumericalSequenceLengthValue));
			}
			
			String passwordExpireDaysValue = passwordPolicyMap.get(PolicyKeyConstants.KNOX_PASSWORDPOLICYSET_MAX_PIN_AGE_IN_DAYS);
			if(passwordExpireDaysValue != null) {
				newPolicy.setPasswordExpireDays(Integer.valueOf(passwordExpireDaysValue));
			}
			
			String minPasswordComplexCharsValue = passwordPolicyMap.get(PolicyKeyConstants.KNOX_PASSWORDPOLICYSET_MIN_COMPLEX_CHARS);
			if(minPasswordComplexCharsValue != null) {
				newPolicy.setMinPasswordComplexChars(Integer.valueOf(minPasswordComplexCharsValue));
			}
			
			String minPasswordChangeLengthValue = passwordPolicyMap.get(PolicyKeyConstants.KNOX_PASSWORDPOLICYSET_MIN_CHANGE_LENGTH);
			if(minPasswordChangeLengthValue != null) {
				newPolicy.setMinPasswordChangeLength(Integer.valueOf(minPasswordChangeLengthValue));
			}
			
			String passwordHistoryValue = passwordPolicyMap.get(PolicyKeyConstants.KNOX_PASSWORDPOLICYSET_PIN_HISTORY);
			if(passwordHistoryValue != null) {
				newPolicy.setPasswordHistory(Integer.valueOf(passwordHistoryValue));
			}
			
			String passwordLockDelaySecondsValue = passwordPolicyMap.get(PolicyKeyConstants.KNOX_PASSWORDPOLICYSET_MAX_INACTIVITY);
			if(passwordLockDelaySecondsValue != null) {
				newPolicy.setPasswordLockDelaySeconds(Integer.valueOf(passwordLockDelaySecondsValue));
			}
			
			String forbiddenStringsJson = passwordPolicyMap.get(PolicyKeyConstants.KNOX_PASSWORDPOLICYSET_FORBIDDEN);
			if(forbiddenStringsJson != null) {
				try {
					// The value must be JSON array text such as ["1234","abcd"], which becomes a
					// two-element list. If parsing fails, the error is logged, the policy keeps
					// its default forbidden list, and the remaining keys are still read.
					JSONArray json = new JSONArray(forbiddenStringsJson);
					if(json != null) {
					    List<String> forbiddenStrs = new ArrayList<String>(json.length());
					    for(int i = 0; i < json.length(); ++ i)
					    	forbiddenStrs.add(json.getString(i));
						newPolicy.setForbiddenStrings(forbiddenStrs);
					}
				} catch (JSONException e) {
					LogUtil.error(TAG, "forbidden string in db is not a json array", e);
				}
			}
			
			String passwordQualityValue = passwordPolicyMap.get(PolicyKeyConstants.KNOX_PASSWORDPOLICYSET_PIN_QUALITY);
			if(passwordQualityValue != null) {
				newPolicy.setPasswordQuality(Integer.valueOf(passwordQualityValue));
			}

			String passwordMinLengthValue = passwordPolicyMap.get(PolicyKeyConstants.KNOX_PASSWORDPOLICYSET_MIN_LENGTH);
			if(passwordMinLengthValue != null) {
				newPolicy.setPasswordMinLength(Integer.valueOf(passwordMinLengthValue));
			}

		    String minLowerCaseValue = passwordPolicyMap.get(PolicyKeyConstants.KNOX_PASSWORDPOLICYSET_MIN_LOWERCASE);
		    if(minLowerCaseValue != null) {
		        newPolicy.setMinLowerCase(Integer.valueOf(minLowerCaseValue));
		    }

		    String minUpperCaseValue = passwordPolicyMap.get(PolicyKeyConstants.KNOX_PASSWORDPOLICYSET_MIN_UPPERCASE);
		    if(minUpperCaseValue != null) {
		        newPolicy.setMinUpperCase(Integer.valueOf(minUpperCaseValue));
		    }

			// The policy is set once, after every key has been read, so callers of getPolicy never
			// see a partly filled object from this method.
			setPolicy(newPolicy);
		 }
	}
	
	@Override
	public boolean isAllowed(int command) {
		// There is no per-command permission check for passcode policy, so any caller of this
		// overload gets UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}
	
	public abstract boolean enforcePasswordChange();
	
	/**
	 * Compares the two lists as sets, so order and duplicates do not matter.
	 */
	protected boolean isSameList(List<String> src, List<String> dest) {
    	boolean result = false;
    	
    	// Exactly one null list counts as different.
    	if(src == null && dest != null || src != null && dest == null)
    		return result;
    		
    	// The same reference, including both null, counts as equal without building any sets.
    	if(src == dest)
    		return true;
    		
    	// Each list must contain every element of the other. For example, ["a","a","b"] and
    	// ["b","a"] are equal, while src ["a"] and dest ["a","b"] fail in the first loop because
    	// "b" is not in src.
    	Set<String> srcSet = new HashSet<String>(src);
    	for(String item : dest) {
    		if(!srcSet.contains(item))
    			return result;
    	}
    	
    	Set<String> destSet = new HashSet<String>(dest);
    	for(String item : src) {
    		if(!destSet.contains(item))
    			return result;
    	}
    	
    	return true;
    }
    
    /**
     * Logs the message first, then one debug line per element; a null list logs only the message.
     */
    protected void printList(String msg, List<String> list) {
    	LogUtil.debug(TAG, msg);
    	if(list != null ) {
    		for(String s : list)
    			LogUtil.debug(TAG, s);
    	}
    }
    
    /**
     * Subclasses use this to turn a lock delay given in seconds into the milliseconds the device
     * API compares against, e.g. 300 seconds becomes 300000.
     */
    protected static final int ONE_SECOND_IN_MILLISECOND = 1000;
}
