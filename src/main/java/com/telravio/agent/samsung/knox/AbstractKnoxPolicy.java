package com.telravio.agent.samsung.knox;

/**
 * Base class for all Knox policies
 *
 */
public abstract class AbstractKnoxPolicy{
	
	/**
	 * Check if the policy was applied
	 * @return True if the policy was applied, false if the policy is unapplied
	 */
	public abstract boolean isPolicyApplied();
	
	/**
	 * Set if the policy was applied
	 * @param applied true if the policy is applied, or false if it is not applied
	 */
	public abstract void setPolicyApplied(boolean applied);
}
