/*
 * Holds the billing setting JSON and maps the applied state onto the provider's inverted
 * billing-changed flag, so that state lives outside this object.
 */
package com.telravio.agent.samsung.knox.enterprisebilling;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicy;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;

public class KnoxBillingPolicies extends AbstractKnoxPolicy
{
	/**
	 * A null value means no setting, which makes Knox2BillingPolicyManager remove all profiles.
	 */
	private String mBillingSetting;

	@Override
	public boolean isPolicyApplied()
	{
		return !KnoxProviderUtils.isKnoxBillingPolicyChanged();
	}

	@Override
	public void setPolicyApplied(boolean policyApplied)
	{
		KnoxProviderUtils.setKnoxBillingPolicyChanged(!policyApplied);
	}

	public void setBillingSetting(String jsonSetting)
	{
		mBillingSetting = jsonSetting;
	}

	public String getBillingSetting()
	{
		return mBillingSetting;
	}
}
