/*
 * Checks whether an email address already exists among the device's email accounts, choosing the
 * Knox 1 or Knox 2 email policy manager by the runtime type of the current Knox instance.
 */
package com.telravio.agent.samsung.knox.email;

import android.app.enterprise.Account;
import android.app.enterprise.EmailAccountPolicy;

import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.agent.Knox1Manager;

public final class EmailUtil {

	private EmailUtil() {
	}

	public static boolean isEmailDuplicate(String emailAddress) {
		boolean isEmailDuplicate = false;
		// Any instance that is not a Knox1Manager takes the Knox2 branch.
		if (AbstractKnoxManager.getKnoxInstance() instanceof Knox1Manager) {
			EmailAccountPolicy policy =
				KnoxEmailAccountPolicyManager.getInstance().provideEmailAccountPolicy();
			// Each branch gets the policy, lists all accounts with it, then compares the address
			// against them, using one manager's singleton for all three calls.
			Account[] accounts = KnoxEmailAccountPolicyManager.getInstance().getAllEmailAccounts(policy);
			isEmailDuplicate =
				KnoxEmailAccountPolicyManager.getInstance().isEmailAccountDuplicate(emailAddress, accounts);
		} else {
			EmailAccountPolicy policy =
				Knox2EmailAccountPolicyManager.getInstance().provideEmailAccountPolicy();
			Account[] accounts = Knox2EmailAccountPolicyManager.getInstance().getAllEmailAccounts(policy);
			isEmailDuplicate =
				Knox2EmailAccountPolicyManager.getInstance().isEmailAccountDuplicate(emailAddress, accounts);
		}
		return isEmailDuplicate;
	}
}
