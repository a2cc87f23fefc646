/*
 * Reconciles stored email account entries with the accounts inside a Knox container, using the
 * container's EmailAccountPolicy. loadPolicy builds a KnoxEmailAccountPolicy from the provider
 * rows. applyPolicy then walks those entries once, provided the container status allows it and the
 * policy is not already marked applied. For each entry it looks up the matching container account
 * id and, by the entry's status, adds, deletes or updates the account, or moves the provider row
 * to another status. The helpers all receive the same EmailAccountPolicy for the pass and write
 * the container account id back into the entry's accountId field, which later steps compare
 * against.
 */
package com.telravio.agent.samsung.knox.email;

import android.app.enterprise.Account;
import android.app.enterprise.EmailAccountPolicy;
import android.text.TextUtils;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.agent.Knox2Manager;
import com.telravio.agent.samsung.knox.exchange.ExchangeUtil;
import com.telravio.agent.samsung.utils.CompareUtil;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.container.KnoxContainerManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Singleton policy manager for Knox 2 containers that maps each KnoxEmailAccount entry to a
 * container email account and keeps both in step.
 */
@SuppressWarnings("deprecation")
public final class Knox2EmailAccountPolicyManager extends AbstractKnoxPolicyManager {

	private final static String TAG = "KnoxEmailAccountPolicyManager";
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static Knox2EmailAccountPolicyManager sInstance;
	
	private Knox2EmailAccountPolicyManager() {
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static Knox2EmailAccountPolicyManager getInstance() {
		if (sInstance == null) {
			sInstance = new Knox2EmailAccountPolicyManager();
		}
		return sInstance;
	}
	
	@Override
	public boolean isAllowed() {
		// True only when the container status reported by the Knox instance equals 91. Otherwise
		// applyPolicy logs and returns without touching any account.
		return (AbstractKnoxManager.getKnoxInstance().getContainerStatus() == 91);
	}

	@Override
	public boolean isAllowed(int component) {
		// Per-component checks are not supported here; any call throws
		// UnsupportedOperationException, so callers must use the no-argument form.
		throw new java.lang.UnsupportedOperationException();
	}

	@Override
	public void applyPolicy() {
		if (!isAllowed()) {
			LogUtil.info(TAG, "Not in the right states to apply policy.");
			return;
		} else if (getPolicy().isPolicyApplied()) {
			LogUtil.info(TAG, "Policy was applied.");
			return;
		} else {
			// The cast relies on the policy having been built by loadPolicy, which always stores a
			// KnoxEmailAccountPolicy.
			KnoxEmailAccountPolicy policy = (KnoxEmailAccountPolicy) getPolicy();
			try {
				// One EmailAccountPolicy is fetched per pass and passed to every helper, so all
				// lookups and changes in this loop go through the same container policy object.
				final EmailAccountPolicy emailAccountPolicy = provideEmailAccountPolicy();
				
				List<KnoxEmailAccount> profiles = policy.getAccounts();
				LogUtil.debug(TAG,"profiles count:" + profiles.size());
				
				for(KnoxEmailAccount email : profiles){
					LogUtil.debug(TAG,"email status:" + email.status);
					// Returns EMAIL_ACCOUNT_NOT_FOUND when no account in the container matches.
					long accountId = getEmailAccountId(email,emailAccountPolicy);
					
					LogUtil.debug(TAG, "accountId=" + accountId + ", status : " + email.status);
					switch (email.status) {
					// A new entry first has any existing container account for it deleted, so the
					// add starts from a clean slate. The delete result is only logged, and
					// addAccount runs either way.
					case KnoxEmailAccount.STATUS_NEW:
						boolean result = deleteAccountFromEmailApp(email,
								emailAccountPolicy);
						LogUtil.debug(TAG, "delete existing account, result:"
								+ result);
						addAccount(email, emailAccountPolicy);
						continue;
					
					case KnoxEmailAccount.STATUS_COMPLETED:
					case KnoxEmailAccount.STATUS_PENDING:
						// A duplicate address moves the entry to STATUS_DUPLICATE and skips it until a
						// later pass finds it no longer duplicated.
						if (ExchangeUtil.isEmailDuplicate(email.emailAddress)) {
							LogUtil.debug(TAG, "checkAccountWasDuplicated");
							KnoxProviderUtils.updateEmailAccounts(email,
									accountId,
									KnoxEmailAccount.STATUS_DUPLICATE);
							continue;
						}
						// Only STATUS_COMPLETED adds a missing account. A STATUS_PENDING entry with no matching
						// account is left as it is.
						if (accountId < 0
								&& email.status == KnoxEmailAccount.STATUS_COMPLETED) {
							/* 将不在知识盒中的账户在知识盒中增加 */
							addAccount(email, emailAccountPolicy);
							continue;
						}
						
						if (accountId < 0) {
							continue;
						}
						
						// A true result means the container account's logins differ from the
						// policy. The entry is moved to STATUS_UPDATE and its settings are not touched.
						if (checkDuplicateConfiguredAccount(email,
								emailAccountPolicy)) {
							/*
							 * 该账户在知识盒面板中存在，但是账户设定信息的incomserverlogin
							 * 与outcomserverlogin与流程中不符，不做处理
							 */
							KnoxProviderUtils.updateEmailAccounts(email,
									accountId,
									KnoxEmailAccount.STATUS_UPDATE);
						} else {
							// updatePolicy may get a new id back from the container and store it
							// in email.accountId. For example, with accountId 5, an incoming
							// address change that returns 7 leaves email.accountId at 7, so the
							// check below sees 5 != 7 and rewrites the row with 7.
							updatePolicy(email, emailAccountPolicy,accountId);/* 更新该账户在知识盒中的配置 */
							// The provider row is rewritten with STATUS_COMPLETED and the current id only
							// when the status was not already STATUS_COMPLETED or the id changed.
							if (email.status != KnoxEmailAccount.STATUS_COMPLETED
									|| accountId != email.accountId) {
								KnoxProviderUtils
										.updateEmailAccounts(
												email,
												email.accountId,
												KnoxEmailAccount.STATUS_COMPLETED);
							}
						}
						continue;
						
					// Deletion runs whatever accountId was found. deleteAccount also removes the
					// provider row, so the entry is gone after this pass.
					case KnoxEmailAccount.STATUS_DELETED:
						deleteAccount(email, emailAccountPolicy);
						continue;
						
					case KnoxEmailAccount.STATUS_UPDATE:
						// A STATUS_UPDATE entry is updated once the logins match again. While they
						// still differ it stays at STATUS_UPDATE with no provider write.
						if (!checkDuplicateConfiguredAccount(email,
								emailAccountPolicy)) {
							updatePolicy(email, emailAccountPolicy, accountId);/* 更新该账户在知识盒中的配置 */
							if (email.status != KnoxEmailAccount.STATUS_COMPLETED
									|| accountId != email.accountId) {
								KnoxProviderUtils.updateEmailAccounts(email,
										email.accountId,
										KnoxEmailAccount.STATUS_COMPLETED);
							}
						}
						continue;
						
					// An unknown entry with no matching container account is treated like a new
					// one, unless its address is a duplicate.
					case KnoxEmailAccount.STATUS_UNKNOWN:
						if (accountId < 0) {
							if (ExchangeUtil.isEmailDuplicate(email.emailAddress)) {
								LogUtil.debug(TAG, "checkAccountWasDuplicated");
								KnoxProviderUtils.updateEmailAccounts(email,
										accountId,
										KnoxEmailAccount.STATUS_DUPLICATE);
								continue;
							}
							
						    addAccount(email, emailAccountPolicy);
						    continue;
						}
						
						if (checkDuplicateConfiguredAccount(email,
								emailAccountPolicy)) {
							/*
							 * 该账户在知识盒面板中存在，但是账户设定信息的incomserverlogin
							 * 与outcomserverlogin与流程中不符，不做处理
							 */
							KnoxProviderUtils.updateEmailAccounts(email,
									accountId,
									KnoxEmailAccount.STATUS_UPDATE);
						} else {
							// Unlike STATUS_COMPLETED and STATUS_PENDING, STATUS_UNKNOWN always writes STATUS_COMPLETED after a
							// successful comparison.
							updatePolicy(email, emailAccountPolicy, accountId);/* 更新该账户在知识盒中的配置 */
							KnoxProviderUtils.updateEmailAccounts(email,
									email.accountId,
									KnoxEmailAccount.STATUS_COMPLETED);
						}
						continue;
						
					case KnoxEmailAccount.STATUS_DUPLICATE:
						// This adds the account back once the address is no longer a duplicate. It
						// resets the row to STATUS_NEW first and then lets addAccount write STATUS_PENDING if the add
						// succeeds.
						if (!ExchangeUtil.isEmailDuplicate(email.emailAddress)) {
							LogUtil.debug(TAG,
									"checkAccountNotDuplicateAnyMore");
							KnoxProviderUtils.updateEmailAccounts(
									email, accountId,
									KnoxEmailAccount.STATUS_NEW);
							addAccount(email, emailAccountPolicy);
						}
						continue;

					// Any other status is only logged. The provider row keeps its status and the
					// loop goes on to the next entry.
					default:
						LogUtil.debug(TAG, "status error");
					}

				}
				// Marked applied after the loop even when single adds or updates failed. A later
				// applyPolicy call then returns early at the isPolicyApplied check.
				policy.setPolicyApplied(true);
			} catch (SecurityException ex) {
				LogUtil.warning(
						TAG,
						"Failed to apply email account policy. \n"
								+ ex);
				// Only a SecurityException is caught here. The pass stops at the failing entry,
				// the policy stays unapplied, and a notification is raised; other exceptions
				// propagate to the caller.
				KnoxNotificationUtils.notify("knox_email_account", false);
			}
		}
	}
	
	/**
	 * Returns the container account id from addNewAccount, or a negative value when the add
	 * failed.
	 */
	private long addAccount(KnoxEmailAccount email, EmailAccountPolicy emailAccountPolicy) {
		// Clears any pending entry for the same address, protocol and server before adding, so the
		// add starts from no pending state.
		emailAccountPolicy.removePendingAccount(email.emailAddress, email.incomingProtocol, email.incomingServerAddress);
		long ret = emailAccountPolicy.addNewAccount(email.emailAddress,
				email.incomingProtocol, email.incomingServerAddress,
				email.incomingServerPort, email.incomingServerLogin,
				email.incomingServerPassword, email.outgoingProtocol,
				email.outgoingServerAddress, email.outgoingServerPort,
				email.outgoingServerLogin, email.outgoingServerPassword,
				email.outgoingServerUseSSL, email.outgoingServerUseTLS,
				email.outgoingServerAcceptAllCertificates,
				email.incomingServerUseSSL, email.incomingServerUseTLS,
				email.incomingServerAcceptAllCertificates, email.signature,
				email.isNotify);
		// A negative id means the add failed. Only then is nothing written, notified or broadcast.
		// The provider row gets the container account id.
		if (ret >= 0) {
			KnoxProviderUtils.updateEmailAccounts(email, ret,
					KnoxEmailAccount.STATUS_PENDING);
			
			KnoxNotificationUtils.notify("knox_email_account", false);
			
			emailAccountPolicy.sendAccountsChangedBroadcast();
			
			LogUtil.debug(TAG, "Add new email account successful");
		} else {
			LogUtil.debug(TAG, "Add new email account failed");
		}
		return ret;
	}
	
	/**
	 * Finds the first container account whose incoming login, outgoing login or email address
	 * equals the entry's value. Any one of the three is enough.
	 */
	private long getEmailAccountId(KnoxEmailAccount emailAccount,
			EmailAccountPolicy emailPolicy) {
		LogUtil.debug(TAG, "getEmailAccountId--->begin");
		long accountId = KnoxEmailAccount.EMAIL_ACCOUNT_NOT_FOUND;
		String outgoingServerLogin;
		String incomingServerLogin;
		// A null account array leaves the result at EMAIL_ACCOUNT_NOT_FOUND.
		Account[] accounts = emailPolicy.getAllEmailAccounts();
		if (null != accounts) {
			for (Account account : accounts) {
				
				incomingServerLogin = null;
				outgoingServerLogin = null;
				if (null != account.mHostAuthRecv) {
					incomingServerLogin = account.mHostAuthRecv.mLogin;
				}
				if (null != account.mHostAuthSend) {
					outgoingServerLogin = account.mHostAuthSend.mLogin;
				}
				LogUtil.debug(TAG, "incomingServerLogin=" + incomingServerLogin
						+ ", outgoingServerLogin=" + outgoingServerLogin
						+ ", emailaddress=" + account.mEmailAddress);
				// TextUtils.equals treats two nulls as equal. So an account with no send settings
				// (outgoing login null) matches an entry whose outgoingServerLogin is also null,
				// even when the addresses differ.
				if (TextUtils.equals(incomingServerLogin,
						emailAccount.incomingServerLogin)
						|| TextUtils.equals(outgoingServerLogin,
								emailAccount.outgoingServerLogin)
						|| TextUtils.equals(account.mEmailAddress,
								emailAccount.emailAddress)) {
					accountId = account.mId;
					// The first match wins. Later accounts that also match are not examined.
					break;
				}
			}
		}
		
		// Only an unset id (EMAIL_ACCOUNT_NOT_FOUND) is filled in. An id already stored on the entry is kept even when
		// a different account matched here.
		if (emailAccount.accountId==KnoxEmailAccount.EMAIL_ACCOUNT_NOT_FOUND) {
			emailAccount.accountId=accountId;
		}

		LogUtil.debug(TAG, "getEmailAccountId--->end, accountId=" + accountId);
		return accountId;
	}
	
	// Returns true when the configured account's server logins differ from the policy's
	private boolean checkDuplicateConfiguredAccount(
			KnoxEmailAccount emailAccount, EmailAccountPolicy emailPolicy) {
		LogUtil.debug(TAG,
				"checkDuplicateConfiguredAccount--->begin");
		boolean result = false;
		String incomingServerLogin;
		String outgoingServerLogin;

		// Looks up by the id stored on the entry, not the id just found in applyPolicy. If no
		// details come back, the result stays false, so the caller goes on to updatePolicy, which
		// returns early on a null account.
		Account account = emailPolicy.getAccountDetails(emailAccount.accountId);
		if (account != null) {
			incomingServerLogin = null;
			outgoingServerLogin = null;
			if (null != account.mHostAuthRecv) {
				incomingServerLogin = account.mHostAuthRecv.mLogin;
			}
			if (null != account.mHostAuthSend) {
				outgoingServerLogin = account.mHostAuthSend.mLogin;
			}
			LogUtil.debug(TAG, "incomingServerLogin=" + incomingServerLogin
					+ ", outgoingServerLogin=" + outgoingServerLogin);
			LogUtil.debug(TAG, "emailAccount.incomingServerLogin="
					+ emailAccount.incomingServerLogin
					+ ", emailAccount.outgoingServerLogin="
					+ emailAccount.outgoingServerLogin);
			// Either login differing is enough to return true. A null login on both sides counts
			// as equal.
			if (!TextUtils.equals(incomingServerLogin,
					emailAccount.incomingServerLogin)
					|| !TextUtils.equals(outgoingServerLogin,
							emailAccount.outgoingServerLogin)) {
				result = true;
			}
		}

		LogUtil.debug(TAG, "checkDuplicateConfiguredAccount--->end, result="
				+ result);
		return result;
	}

	private boolean deleteAccountFromEmailApp(KnoxEmailAccount email,
			EmailAccountPolicy emailAccountPolicy) {
		// Prefers the id found from login, server and protocol. It falls back to the stored id
		// only when that lookup returns EMAIL_ACCOUNT_NOT_FOUND.
		long accountId = emailAccountPolicy.getAccountId(
				email.incomingServerLogin, email.incomingServerAddress,
				email.incomingProtocol);
		if (accountId == KnoxEmailAccount.EMAIL_ACCOUNT_NOT_FOUND) {
			accountId = email.accountId;
		}

		LogUtil.debug(TAG, "remove account Id=" + accountId);
		boolean result = emailAccountPolicy.deleteAccount(accountId);

		LogUtil.debug(TAG, "Remove email account: " + result);

		try {
			// Pauses the calling thread for one second after each delete attempt, whatever the
			// result. An interrupt ends the pause early and is only logged.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			LogUtil.debug(TAG, e.getMessage());
		}

		// The change broadcast is sent only when the container reports a successful delete.
		if (result) {
			emailAccountPolicy.sendAccountsChangedBroadcast();
		}
		return result;
	}
	
	/**
	 * Returns whether the container account itself was deleted. The pending-account cleanup does
	 * not change the result.
	 */
	private boolean deleteAccount(KnoxEmailAccount email,
			EmailAccountPolicy emailAccountPolicy) {

		boolean result = deleteAccountFromEmailApp(email, emailAccountPolicy);

		// When the delete fails (for example, no account exists yet), any pending add for the same
		// address, protocol and server is removed instead.
		if (result == false) {

			LogUtil.debug(TAG, "accountId<0,so invoke removePendingAccount()");
			emailAccountPolicy.removePendingAccount(email.emailAddress,
					email.incomingProtocol, email.incomingServerAddress);
		}

		// The provider row, keyed by the entry's own id, is deleted in every case, even when both
		// container removals did nothing.
		KnoxProviderUtils.deleteEmailAccount(email.id);

		return result;
	}

	/**
	 * Compares each setting of the container account with the entry and calls a setter only where
	 * they differ. The server address and email address setters return an account id, which
	 * replaces accid for every call after them and finally ends up in email.accountId.
	 */
	private void updatePolicy(KnoxEmailAccount email,
			EmailAccountPolicy emailAccountPolicy, long accountId) {

		LogUtil.debug(TAG, "updatePolicy--start");
		long accid = accountId;
		Account account = emailAccountPolicy.getAccountDetails(accid);
		// With no details for the id, nothing is changed. email.accountId is left as it was and no
		// broadcast is sent.
		if (account == null) {
			LogUtil.debug(TAG, "account is null,, accid=" + accid);
			return;
		}
		if (account.mEmailNotificationVibrateAlways != email.alwaysVibrate) {
			emailAccountPolicy.setAlwaysVibrateOnEmailNotification(
					email.alwaysVibrate, accid);
		}
		// This only promotes the account to default. An entry with isDefault false never clears an
		// existing default.
		if (account.mIsDefault != true && email.isDefault == true) {
			emailAccountPolicy.setAsDefaultAccount(accid);
		}
		// A null name in the entry leaves the container's display name as it is.
		if (email.name != null && !email.name.equals(account.mDisplayName)) {
			emailAccountPolicy.setAccountName(email.name, accid);
		}
		if (null != account.mHostAuthRecv) {
			if (account.mHostAuthRecv.mAcceptAllCertificates != email.incomingServerAcceptAllCertificates) {
				emailAccountPolicy.setInComingServerAcceptAllCertificates(
						email.incomingServerAcceptAllCertificates, accid);
			}
			if (account.mHostAuthRecv.mPort != email.incomingServerPort) {
				emailAccountPolicy.setInComingServerPort(
						email.incomingServerPort, accid);
			}
			if (account.mHostAuthRecv.mUseSSL != email.incomingServerUseSSL) {
				emailAccountPolicy.setInComingServerSSL(
						email.incomingServerUseSSL, accid);
			}
			if (!TextUtils.equals(email.incomingServerAddress,
					account.mHostAuthRecv.mAddress)) {
				// The id returned here is used for the protocol and outgoing setters that follow,
				// so this assignment must come before them.
				accid = emailAccountPolicy
						.setInComingServerAddress(email.incomingServerAddress,
								accid);
				LogUtil.debug(TAG, "Update incoming server address : "
						+ email.incomingServerAddress + ", new account id="
						+ accid);
			}
			if (!TextUtils.equals(email.incomingProtocol,account.mHostAuthRecv.mProtocol)) {
				boolean result=emailAccountPolicy.setInComingProtocol(email.incomingProtocol,accid);
				LogUtil.debug(TAG,"Update incoming protocol : "+email.incomingProtocol+", result="+result);
			}
		}else{
			// With no receive settings on the container account, the incoming certificate, port,
			// SSL and address values are all written without comparison.
			emailAccountPolicy.setInComingServerAcceptAllCertificates(
					email.incomingServerAcceptAllCertificates, accid);
			emailAccountPolicy.setInComingServerPort(
					email.incomingServerPort, accid);
			emailAccountPolicy.setInComingServerSSL(
					email.incomingServerUseSSL, accid);
			accid = emailAccountPolicy
					.setInComingServerAddress(email.incomingServerAddress,
							accid);
			LogUtil.debug(TAG, "Update incoming server address : "
					+ email.incomingServerAddress + ", new account id="
					+ accid);
		}
		if (null != account.mHostAuthSend) {
			if (account.mHostAuthSend.mAcceptAllCertificates != email.outgoingServerAcceptAllCertificates) {
				emailAccountPolicy.setOutGoingServerAcceptAllCertificates(
						email.outgoingServerAcceptAllCertificates, accid);
			}
			if (account.mHostAuthSend.mPort != email.outgoingServerPort) {
				emailAccountPolicy.setOutGoingServerPort(
						email.outgoingServerPort, accid);
			}
			if (account.mHostAuthSend.mUseSSL != email.outgoingServerUseSSL) {
				emailAccountPolicy.setOutGoingServerSSL(
						email.outgoingServerUseSSL, accid);
			}
			if (!TextUtils.equals(email.outgoingServerAddress,
					account.mHostAuthSend.mAddress)) {
				accid = emailAccountPolicy
						.setOutGoingServerAddress(email.outgoingServerAddress,
								accid);
				LogUtil.debug(TAG, "Update outgoing server address : "
						+ email.outgoingServerAddress + ", new account id="
						+ accid);
			}
		} else {
			// Likewise, with no send settings, all outgoing values are written without comparison.
			emailAccountPolicy.setOutGoingServerAcceptAllCertificates(
					email.outgoingServerAcceptAllCertificates, accid);
			emailAccountPolicy.setOutGoingServerPort(email.outgoingServerPort, accid);
			emailAccountPolicy.setOutGoingServerSSL(email.outgoingServerUseSSL, accid);
			accid=emailAccountPolicy.setOutGoingServerAddress(email.outgoingServerAddress, accid);
			LogUtil.debug(TAG,"Update outgoing server address : "+ email.outgoingServerAddress+", new account id="+accid);

		}
		if (!TextUtils.equals(email.emailAddress, account.mEmailAddress)) {
			accid = emailAccountPolicy
					.setEmailAddress(email.emailAddress, accid);
			LogUtil.debug(TAG, "Update email address..., new Account Id : "
					+ accid);
		}
		// A null signature in the entry leaves the container signature unchanged.
		if (email.signature != null
				&& !StringUtils.equals(account.mSignature, email.signature)) {
			emailAccountPolicy.setSignature(email.signature, accid);
			LogUtil.debug(TAG, "actually setSignature" + email.signature);
		}
		// The sender name is written whenever the container has none, including when the entry's
		// sender is also null.
		if (account.mSenderName == null
				|| !account.mSenderName.equals(email.sender)) {
			emailAccountPolicy.setSenderName(email.sender, accid);
			LogUtil.debug(TAG, "actually setSenderName" + email.sender);
		}
		if (account.mEmailNotificationVibrateWhenSilent != email.silentVibrate) {
			emailAccountPolicy.setSilentVibrateOnEmailNotification(
					email.silentVibrate, accid);
			LogUtil.debug(TAG,
					"actually setSilentVibrateOnEmailNotification"
							+ email.silentVibrate);
		}
		// Stores the possibly new id so applyPolicy can see whether it changed and write it to the
		// provider row.
		email.accountId = accid;
		// Sent on every completed update, even when no setter was called.
		emailAccountPolicy.sendAccountsChangedBroadcast();
		LogUtil.debug(TAG, "updatePolicy--end");
	}

	@Override
	public void loadPolicy() {
		// Replaces the current policy with a new one built from the provider rows currently
		// stored.
		List<KnoxEmailAccount> accounts = KnoxProviderUtils.getEmailAccounts();
		setPolicy(new KnoxEmailAccountPolicy(accounts));
	}
	
	/**
	 * Get email account policy from Knox
	 * @return email account policy
	 */
	EmailAccountPolicy provideEmailAccountPolicy() {
		// Requires the Knox instance to be a Knox2Manager. Any other type makes this cast throw
		// ClassCastException.
		Knox2Manager knoxManager = (Knox2Manager) AbstractKnoxManager.getKnoxInstance();
		KnoxContainerManager containerManager = knoxManager.getKnoxContainerManager(); 
		return containerManager.getEmailAccountPolicy();
	}
	
	/**
	 * Get all the added email account
	 * @param emailAccountPolicy email account policy
	 * @return the accounts, or null if the policy is null
	 */
	Account [] getAllEmailAccounts(EmailAccountPolicy emailAccountPolicy) {
		return null == emailAccountPolicy ? null : emailAccountPolicy.getAllEmailAccounts();
	}
	
	public boolean isEmailAccountDuplicate(String emailAddress, Account ... accounts) {
		// Wraps the address in a ComparableEmailAccount and lets CompareUtil.isDuplicate check it
		// against the given accounts. An empty varargs call passes an empty array.
		return CompareUtil.isDuplicate (new CompareUtil.ComparableEmailAccount(emailAddress), accounts);
	}
}
