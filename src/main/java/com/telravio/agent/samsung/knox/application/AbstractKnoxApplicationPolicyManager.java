/*
 * Base for application policy managers: the policy counts as allowed only when the Knox manager's
 * container status equals 91, and loading rebuilds the policy from the items KnoxProviderUtils
 * supplies.
 */
package com.telravio.agent.samsung.knox.application;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;

public abstract class AbstractKnoxApplicationPolicyManager extends AbstractKnoxPolicyManager {
	
	@Override
	public boolean isAllowed() {
		return AbstractKnoxManager.getKnoxInstance().getContainerStatus() == 91;
	}

	@Override
	public boolean isAllowed(int policyType) {
		// Per-type checks are not supported here; callers must use the no-argument form.
		throw new UnsupportedOperationException();
	}

	@Override
	public void loadPolicy() {
        KnoxApplicationPolicy policy = new KnoxApplicationPolicy(KnoxProviderUtils.getApplicationPolicies());
        this.setPolicy(policy);
	}
}
