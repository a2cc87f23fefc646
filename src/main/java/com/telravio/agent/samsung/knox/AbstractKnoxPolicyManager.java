package com.telravio.agent.samsung.knox;

import com.telravio.agent.samsung.utils.LogUtil;

/**
 * Base class for all Knox policy managers.<br>
 * Derived class should implement method {@link #applyPolicy()} to apply the managed policy.
 *
 */
public abstract class AbstractKnoxPolicyManager implements ContainerStateRestricted {
	
	/**
	 * This stays null until setPolicy is called. While it is null, isApplied and setApplied throw
	 * IllegalStateException.
	 */
	private AbstractKnoxPolicy policy;
	
	/**
	 * @return policy managed by this manager
	 */
	public AbstractKnoxPolicy getPolicy(){
		
		return policy;
	}

	/**
	 * @param policy set policy managed by this manager
	 */
	public void setPolicy(AbstractKnoxPolicy policy){
		
		this.policy = policy;
	}
	
	/**
	 * Check if this manager contains a policy.
	 * @return true if there is a policy in this manager
	 */
	public boolean containsPolicy() {
		
		return policy != null;
	}
	
	/**
	 * Load policies into this manager.<br>
	 * Derived class needs to override this and read its policy.
	 */
	public abstract void loadPolicy();
	
	/**
	 * Check whether this polices are applied.<br>
	 * Throws IllegalStateException when this manager does not contain any policy. 
	 * @return true if all polices in this manager are applied.
	 */
	public boolean isApplied() {
		
		if (!containsPolicy()) {
			throw new java.lang.IllegalStateException();
		}
		
		return policy.isPolicyApplied();
	}
	
	/**
	 * Change the applied state of the policy in this manager.<br>
	 * Throws IllegalStateException when this manager does not contain any policy. 
	 * @param isApplied value for is_applied
	 */
	public void setApplied(boolean isApplied) {
		
		if (!containsPolicy()) {
			throw new java.lang.IllegalStateException();
		}
		
		policy.setPolicyApplied(isApplied);
	}
	
	/**
	 * Apply the loaded policy.<br>
	 * Derived class needs to override this.
	 */
	public abstract void applyPolicy();
	
	/**
	 * Load and apply policies, do nothing if all policies are applied already.
	 * @param reapply if true, the policy is marked as unapplied before applying
	 * @return always 0
	 */
	public int applyPolicyManager(boolean reapply) {
		// Loading runs first so the checks below see the policy just read. loadPolicy may leave no
		// policy set.
		loadPolicy();
		
		// With reapply, a loaded policy is marked unapplied; with none, the check below logs it.
		if (reapply && containsPolicy())
			setApplied(false);
		
		if (!containsPolicy()) {
			LogUtil.info(getClass().getSimpleName(), "No policy");
		} else if (!isApplied()) {
			// This method never marks the policy applied afterwards. Unless applyPolicy does so,
			// every call applies it again.
			applyPolicy();
		} else {
			LogUtil.info(getClass().getSimpleName(), "No policy was applied.");
		}
		
		return 0;
	}
	
	/**
	 * Version of {@link #applyPolicyManager(boolean)} without reapply
	 * @return always 0
	 */
	public int applyPolicyManager() {
		return applyPolicyManager(false);
	}
}
