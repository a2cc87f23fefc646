/*
 * Carries a list of Exchange accounts as a Knox policy whose applied state lives not in the
 * instance but in a shared exchange-changed flag in KnoxProviderUtils, stored inverted.
 */
package com.telravio.agent.samsung.knox.exchange;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicy;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;

import java.util.List;

public class KnoxExchangePolicy extends AbstractKnoxPolicy {
	//varialbes
	List<ExchangeAccount> mExchangeAccounts;
	
	
	//default constructer
	public KnoxExchangePolicy(){ }
	
	//constructer
	public KnoxExchangePolicy(List<ExchangeAccount> exchangeAccountList){
		mExchangeAccounts = exchangeAccountList;
	}
	
	//properties to indicate if the policy is applied
	@Override
	public boolean isPolicyApplied() {
		// A pending change (flag true) reports the policy as not applied.
		return !KnoxProviderUtils.isExchangePolicyChanged();		
	}

	@Override
	public void setPolicyApplied(boolean policyApplied) {
		// setPolicyApplied(true) clears the changed flag; false raises it again.
		KnoxProviderUtils.setExchangePolicyChanged(!policyApplied);		
	}
	
	//getter and setter
	public List<ExchangeAccount> getExchangeAccounts() {
		return mExchangeAccounts;
	}
	public void setExchangeAccounts(List<ExchangeAccount> exchangeAccountList) {
		this.mExchangeAccounts = exchangeAccountList;
	}
}
