/*
 * Holds the multi-factor authentication enforcement flag and stores its applied state in the
 * provider's changed flag, inverted, so "applied" means "not changed since the last apply".
 */
package com.telravio.agent.samsung.knox.multifactorauthentication;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicy;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;

public class MultiFactorAuthenticationPolicy extends AbstractKnoxPolicy {

	private static final String TAG = "MultiFactorAuthenticationPolicy";

	/**
	 * Whether multi factor authentication is enforced
	 */
	private boolean mIsMultiFactorAuthenticationPolicyEnabled;

	@Override
	public boolean isPolicyApplied() {
		// This reads provider state, so every policy instance reports the same value.
		return !KnoxProviderUtils.isMultiFactorAuthenticationPolicyChanged();
	}

	@Override
	public void setPolicyApplied(boolean policyApplied) {
		// Passing true clears the changed flag, and applyPolicy then returns early until the flag
		// is set again.
		KnoxProviderUtils.setMultiFactorAuthenticationPolicyChanged(!policyApplied);
	}

	public boolean isMultiFactorAuthenticationPolicyEnabled() {
		return mIsMultiFactorAuthenticationPolicyEnabled;
	}

	public void setMultiFactorAuthenticationPolicy(
			boolean isMultiFactorAuthenticationPolicyEnabled) {
		mIsMultiFactorAuthenticationPolicyEnabled = isMultiFactorAuthenticationPolicyEnabled;
	}

}
