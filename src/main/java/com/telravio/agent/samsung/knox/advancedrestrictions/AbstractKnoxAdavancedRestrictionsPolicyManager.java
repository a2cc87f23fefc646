package com.telravio.agent.samsung.knox.advancedrestrictions;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.PolicyKeyConstants;

/**
 * 
 * Abstract class for Advanced restrictions policy manager of Samsung
 * 
 */
public abstract class AbstractKnoxAdavancedRestrictionsPolicyManager extends AbstractKnoxPolicyManager {

	/**
	 * Always true because the command-specific isAllowed(int) below is never supported.
	 */
	@Override
	public boolean isAllowed()
	{
		/* always return true as command specific api can never be called. */
		return true;
	}
	
	/**
	 * Throws for every command id; callers must use the no-argument isAllowed().
	 */
	@Override
	public boolean isAllowed(int iCmdId)
	{
		throw new UnsupportedOperationException();
	}
	/**
	 * Load the Advanced Restrictions policy from the stored profile policies.
	 */
	@Override
	public void loadPolicy()
	{
		// Each call builds a fresh policy object, so values set through setters on the previous
		// one are discarded.
		KnoxAdavanceRestrictionPolicy policy = new KnoxAdavanceRestrictionPolicy(KnoxProviderUtils.getProfilePolicies(PolicyKeyConstants.KNOX_ADVANED_RESTRICTION_PROFILE));
		setPolicy(policy);
	}
}
