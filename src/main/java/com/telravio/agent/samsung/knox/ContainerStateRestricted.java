package com.telravio.agent.samsung.knox;

/**
 * The one-argument form checks a given state. The no-argument form checks the device's current
 * state. AbstractKnoxPolicyManager leaves both to its subclasses.
 */
public interface ContainerStateRestricted {
	
	/**
	 * Check the container state
	 * @param state the container state to check
	 * @return true if allowed
	 */
	public boolean isAllowed(int state);
	
	/**
	 * Check the container state. Current State == Devcie State
	 * @return true if allowed
	 */
	public boolean isAllowed();
}
