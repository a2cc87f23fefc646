/*
 * Checks whether an email address already belongs to an Exchange account on the device, picking
 * the Knox 1 or Knox 2 policy manager by the runtime type of the current Knox manager. Each branch
 * gets the policy object, lists all accounts from it, then tests the address against that list.
 */
package com.telravio.agent.samsung.knox.exchange;

import android.app.enterprise.Account;
import android.app.enterprise.ExchangeAccountPolicy;

import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.agent.Knox1Manager;

public final class ExchangeUtil {
	public static boolean isEmailDuplicate(String emailId) {
		boolean isDuplicate;
		if(AbstractKnoxManager.getKnoxInstance() instanceof Knox1Manager){
			ExchangeAccountPolicy exchangeAccPolicy = KnoxExchangePolicyManager.getInstance().provideExchangeAccountPolicy();
			Account[] accountArray = KnoxExchangePolicyManager.getInstance().getAllExchangeAccounts(exchangeAccPolicy);
			isDuplicate = KnoxExchangePolicyManager.getInstance().isEmailAccountDuplicate(emailId, accountArray);
		}else{
			ExchangeAccountPolicy exchangeAccPolicy = Knox2ExchangePolicyManager.getInstance().provideExchangeAccountPolicy();
			Account[] accountArray = Knox2ExchangePolicyManager.getInstance().getAllExchangeAccounts(exchangeAccPolicy);
			isDuplicate = Knox2ExchangePolicyManager.getInstance().isEmailAccountDuplicate(emailId, accountArray);
		}
		
		return isDuplicate;
	}
	
	/**
	 * Private so the class, which has only static members, cannot be instantiated.
	 */
	private ExchangeUtil(){
		
	}
}
