/*
 * Holds the Google Play enable flag and stores its applied state in the provider's changed flag,
 * inverted, so "applied" means "not changed since the last apply".
 */
package com.telravio.agent.samsung.knox.googleplay;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicy;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;

public class GooglePlayPolicy extends AbstractKnoxPolicy {

	private static final String TAG = "GooglePlayPolicy";
	/**
	 * Whether to enable google play
	 */
	private boolean mIsGooglePlayEnabled;

	@Override
	public boolean isPolicyApplied() {
		// This reads provider state rather than a field, so every policy instance reports the same
		// value.
		return !KnoxProviderUtils.isGooglePlayPolicyChanged();
	}

	@Override
	public void setPolicyApplied(boolean policyApplied) {
		// Passing true clears the changed flag, and applyPolicy then returns early until the flag
		// is set again.
		KnoxProviderUtils.setGooglePlayPolicyChanged(!policyApplied);
	}

	public boolean isGooglePlayEnabled() {
		return mIsGooglePlayEnabled;
	}

	public void setGooglePlayEnabled(boolean isGooglePlayEnabled) {
		mIsGooglePlayEnabled = isGooglePlayEnabled;
	}

}
