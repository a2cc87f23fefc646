package com.telravio.agent.samsung.knox.email;

import android.app.enterprise.Account;
import android.app.enterprise.EmailAccountPolicy;
import android.app.enterprise.EmailPolicy;
import android.app.enterprise.ExchangeAccountPolicy;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.EnterpriseContainerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Pushes per-address forwarding and HTML restrictions and the account-addition rule into the
 * active container, then reports the totals.
 */
@SuppressWarnings("deprecation")
public final class KnoxEmailPermissionPolicyManager extends AbstractKnoxPolicyManager
{

	private static final String TAG = "KnoxEmailPermissionPolicyManager";
	private static KnoxEmailPermissionPolicyManager sInstance;

	private KnoxEmailPermissionPolicyManager()
	{
	}

	/**
	 * Lazily creates the single shared instance on first call.
	 */
	public static KnoxEmailPermissionPolicyManager getInstance()
	{
		if (sInstance == null)
			sInstance = new KnoxEmailPermissionPolicyManager();

		return sInstance;
	}

	@Override
	public boolean isAllowed()
	{
		// 91: container is active
		return (AbstractKnoxManager.getKnoxInstance().getContainerStatus() == 91);
	}

	@Override
	public boolean isAllowed(int command)
	{
		// Only the no-argument check is supported; any call here throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public void applyPolicy()
	{
		if (!isAllowed())
		{
			LogUtil.info(TAG, "Not in the right states to apply policy.");
			return;
		}

		// Settings are pushed only while the policy is not yet marked applied, so repeated calls
		// do nothing until the flag is cleared.
		if (getPolicy().isPolicyApplied())
		{
			LogUtil.info(TAG, "Policy was applied.");
			return;
		}

		KnoxEmailPermissionPolicy p = (KnoxEmailPermissionPolicy) getPolicy();
		try
		{
			AbstractKnoxManager knoxManager = AbstractKnoxManager.getKnoxInstance();
			EnterpriseContainerManager knoxContainerManager = knoxManager.getEnterpriseContainerManager();
			EmailAccountPolicy emailAccountPolicy = knoxContainerManager.getEmailAccountPolicy();
			EmailPolicy emailPolicy = knoxContainerManager.getEmailPolicy();
			ExchangeAccountPolicy easPolicy = knoxContainerManager.getExchangeAccountPolicy();

			int total = 0;
			int successCount = 0;
			HashMap<String, Boolean> statusDetails = new HashMap<String, Boolean>();
			// Create a local set to contain all the emails.
			// We'll remove the ones that has been handled later, and handle email accounts not present in the context.
			Set<String> emailsForwardings = new HashSet<String>(p.getAllowedEmailForwardings());
			Set<String> emailsAllowHtmls = new HashSet<String>(p.getAllowedHtmlEmails());
			// One status entry per listed address per setting. For example, 2 forwarding and 3
			// HTML addresses give total 5, and the account-addition entry makes it 6.
			total += emailsForwardings.size() + emailsAllowHtmls.size();

			boolean result = false;

			// Handle the "allow email forwarding" and "allow HTML content" settings for email accounts present in this context.
			Account[] emails = emailAccountPolicy.getAllEmailAccounts();
			// Plain email and Exchange accounts are handled alike, so the two lists are merged.
			Account[] exchanges = easPolicy.getAllEASAccounts();

			List<Account> accounts = new ArrayList<Account>();

			if (emails != null) {
				for (Account emailAccount : emails)
					accounts.add(emailAccount);
			}

			if (exchanges != null) {
				for (Account exchangeAccount : exchanges)
					accounts.add(exchangeAccount);
			}

			if (accounts != null)
			{
				for (Account account : accounts)
				{
					LogUtil.debug(TAG, "handle account:" + account.mEmailAddress);
					// An unlisted account gets forwarding re-enabled. That call's result is not
					// counted in total or statusDetails.
					if (emailsForwardings.contains(account.mEmailAddress)) // include this email address in the policy.
					{
						// Starting at true means an address whose setting is already disallowed
						// counts as a success without any set call.
						result = true;
						// Only change the setting when it is currently allowed.
						if (emailPolicy.getAllowEmailForwarding(account.mEmailAddress))
						{
							result = emailPolicy.setAllowEmailForwarding(account.mEmailAddress, false);
							LogUtil.debug(TAG, "actually setAllowEmailForwarding0:false");
						}
						LogUtil.info(TAG, "Set allow email forwarding for " + account.mEmailAddress + ", result=" + result);
						statusDetails.put("knox_email_permission_allow_forwarding" + account.mEmailAddress, result);
						if (result)
							successCount++;
						// Removing handled addresses leaves only those with no account here for
						// the loops below.
						emailsForwardings.remove(account.mEmailAddress);
					} else if (!p.getAllowedEmailForwardings().contains(account.mEmailAddress)) // exclude this email address from the policy (set to be allowed by default).
					{
						emailPolicy.setAllowEmailForwarding(account.mEmailAddress, true);
					}
					
					if (emailsAllowHtmls.contains(account.mEmailAddress)) // include this email address in the policy.
					{
						result = true;
						// Only change the setting when it is currently allowed.
						if (emailPolicy.getAllowHtmlEmail(account.mEmailAddress))
						{
							result = emailPolicy.setAllowHtmlEmail(account.mEmailAddress, false);
							LogUtil.debug(TAG, "actually setAllowHtmlEmail0:false");
						}
						LogUtil.info(TAG, "Set allowed html email for " + account.mEmailAddress + ", result=" + result);
						statusDetails.put("knox_email_permission_allow_html" + account.mEmailAddress, result);
						if (result)
							successCount++;
						emailsAllowHtmls.remove(account.mEmailAddress);
					} 
					else if (!p.getAllowedHtmlEmails().contains(account.mEmailAddress)) // exclude this email address from the policy (set to be allowed by default).
					{
						emailPolicy.setAllowHtmlEmail(account.mEmailAddress, true);
					}
				}
			}
			else
			{
				LogUtil.debug(TAG, "getAllEmailAccounts is null");
			}

			// Handle the "allow email forwarding" policy settings for email accounts not present in this context.
			for (String email : emailsForwardings)
			{
				// Listed addresses with no matching account still get the restriction, applied by
				// address alone.
				result = true;
				if (emailPolicy.getAllowEmailForwarding(email))
				{
					result = emailPolicy.setAllowEmailForwarding(email, false);
					LogUtil.debug(TAG, "actually setAllowEmailForwarding1:false");
				}
				LogUtil.info(TAG, "Set allow email forwarding for " + email + ", result=" + result);
				statusDetails.put("knox_email_permission_allow_forwarding" + email, result);
				if (result)
					successCount++;
			}

			// Handle the "allow HTML content" policy settings for email accounts not present in this context.
			for (String email : emailsAllowHtmls)
			{
				result = true;
				if (emailPolicy.getAllowHtmlEmail(email))
				{
					result = emailPolicy.setAllowHtmlEmail(email, false);
					LogUtil.debug(TAG, "actually setAllowHtmlEmail1:false");
				}
				LogUtil.info(TAG, "Set allowed html email for " + email + ", result=" + result);
				statusDetails.put("knox_email_permission_allow_html" + email, result);
				if (result)
					successCount++;
			}

			// Handle the email account addition setting.
			result = true;
			// The setter is called only when the current state differs from the policy.
			if (emailPolicy.isAccountAdditionAllowed() != p.isAllowAccountAddition())
			{
				result = emailPolicy.allowAccountAddition(p.isAllowAccountAddition());
				LogUtil.debug(TAG, "actually allowAccountAddition:" + p.isAllowAccountAddition());
			}
			LogUtil.info(TAG, "Set allow account addition to " + p.isAllowAccountAddition() + ", result=" + result);
			statusDetails.put("knox_email_permission_addition", result);
			total++;
			if (result)
				successCount++;

			// Mark the policy as "applied".
			p.setPolicyApplied(true);
			// The applied flag is set before notifying. On either exception below it stays unset,
			// so a later call retries. Changes already made are not undone.
			KnoxNotificationUtils.notify("knox_email_permission", total, successCount, statusDetails);
		} catch (SecurityException se)
		{
			LogUtil.warning(TAG, "Failed to apply email permission policy. \n" + se);
			KnoxNotificationUtils.notify("knox_email_permission", false);
		}
		catch(NoSuchMethodError ne)
		{
			// Thrown when the installed Knox API lacks one of these methods.
			LogUtil.warning(TAG, "Api is not supported", ne);
			KnoxNotificationUtils.notify("knox_email_permission", false);
		}
	}

	@Override
	public void loadPolicy()
	{
		KnoxEmailPermissionPolicy p = new KnoxEmailPermissionPolicy(KnoxProviderUtils.getEmailPermissions());
		setPolicy(p);
	}
}
