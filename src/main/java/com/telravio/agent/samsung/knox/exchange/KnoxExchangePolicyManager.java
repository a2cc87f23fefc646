/*
 * Keeps the Exchange ActiveSync accounts inside a Knox container in line with the account records
 * held by KnoxProviderUtils. loadPolicy reads every record into a KnoxExchangePolicy, and
 * applyPolicy then hands each record to doApplyKnoxExchange. That method finds the matching device
 * account and, depending on the record's status, creates, updates, deletes or flags the account,
 * then writes the new status and device id back to the record. State is shared through the single
 * instance, the policy held by the base class, and each record's mAccountID, which is filled in
 * during the account lookup. The smart card credential requirement for each email is kept in step
 * at the same points.
 */
package com.telravio.agent.samsung.knox.exchange;

import android.app.enterprise.Account;
import android.app.enterprise.ExchangeAccountPolicy;
import android.app.enterprise.HostAuth;
import android.text.TextUtils;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.email.EmailUtil;
import com.telravio.agent.samsung.utils.CompareUtil;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.EnterpriseContainerManager;
import com.sec.enterprise.knox.smartcard.policy.SmartCardEmailPolicy;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class KnoxExchangePolicyManager extends AbstractKnoxPolicyManager {

	/**
	 * Log tag used by every message in this class.
	 */
	private static final String TAG = "KnoxExchangePolicyManager";

	private KnoxExchangePolicyManager() {
		//Prevent instantiation
	}
	
	/**
	 * Created lazily on the first getInstance call and reused for every later call.
	 */
	private static KnoxExchangePolicyManager instance = null;
	public static KnoxExchangePolicyManager getInstance() {
		if (instance == null) {
			instance = new KnoxExchangePolicyManager();
		}
		return instance;
	}

	/**
	 * Needs loadPolicy to have set the policy first. It does nothing unless the container is in
	 * the allowed state and the policy is not yet marked applied. Each account is processed in
	 * list order. The applied flag is set after the loop whatever each account's outcome, so a
	 * later call is a no-op until the flag is cleared.
	 */
	@Override
	public void applyPolicy() {
		if(!isAllowed()) {
			LogUtil.info(TAG, "Not in the right states to apply policy.");
			return;
		} 
		if(getPolicy().isPolicyApplied()) {
			LogUtil.info(TAG, "Policy was applied.");
			return;
		}
		List<ExchangeAccount> exchangeAccounts = ((KnoxExchangePolicy)getPolicy()).getExchangeAccounts();
		for(ExchangeAccount e : exchangeAccounts) {
			doApplyKnoxExchange(e);
		}
		getPolicy().setPolicyApplied(true);
	}
	
	/**
	 * Pushes the record's settings onto an existing device account. The client certificate,
	 * accept-all-certificates and SSL are always written. When the device account details are
	 * known, each remaining setting is written only if it differs from the device. If
	 * exchangeAccount is null, only the first three are set before the broadcast.
	 */
	private void updateAccountWithNewConfigParam(long exchangeAccountID, Account exchangeAccount,
	                                            ExchangeAccount accountInDB, ExchangeAccountPolicy exchangePolicy) {
		boolean result;

		// A NORMAL exchange type clears any client certificate. Any other type loads the
		// certificate bytes from mClientCertPath and sets them with the stored password.
		if (accountInDB.mExchangeType == ExchangeAccount.ExchangeType.NORMAL.ordinal()) {
			exchangePolicy.setClientAuthCert(null, null, exchangeAccountID);
		} else {
			byte[] cert = getDataFromFile(accountInDB.mClientCertPath);
			exchangePolicy.setClientAuthCert(cert, accountInDB.mClientCertPassword, exchangeAccountID);
		}

		result = exchangePolicy.setAcceptAllCertificates(accountInDB
				.mAcceptAllCertificates, exchangeAccountID);
		LogUtil.debug(TAG, "setAcceptAllCertificates:" + accountInDB.mAcceptAllCertificates + ", result:" + result);
		result = exchangePolicy.setSSL(accountInDB.mSSL,
				exchangeAccountID);
		LogUtil.debug(TAG, "setSSL:" + accountInDB.mSSL + ", result:" + result);

		if (exchangeAccount != null) {
			if (!exchangeAccount.mDisplayName.equals(accountInDB.mPayloadDisplayName)) {
				result = exchangePolicy
						.setAccountName(accountInDB.mPayloadDisplayName, exchangeAccountID);
				LogUtil.debug(TAG, "exchangePolicy.setAccountName, result="
						+ result);
			}

            if (exchangeAccount.mEmailNotificationVibrateAlways != accountInDB.mEmailNotificationVibrateAlways)
            {
                result = exchangePolicy.setAlwaysVibrateOnEmailNotification(
                        accountInDB.mEmailNotificationVibrateAlways, exchangeAccountID);
                LogUtil.debug(TAG, "mEmailNotificationVibrateAlways:"
                        + accountInDB.mEmailNotificationVibrateAlways
                        + ", result:" + result);
            }
			boolean schedule_calendar = false;
			boolean schedule_contact = false;

			// The record stores the calendar and contacts sync flags as ints, and only 1 counts as
			// true. For example, mSyncCalendar=1 and mSyncContacts=0 against a device with both on
			// gives a mismatch on contacts, so setDataSyncs(true, false, ...) runs.
			if (accountInDB.mSyncCalendar == 1) {
				schedule_calendar = true;
			}

			if (accountInDB.mSyncContacts == 1) {
				schedule_contact = true;
			}
			if (exchangeAccount.mSyncCalendar != schedule_calendar || exchangeAccount.mSyncContacts != schedule_contact) {

				// Tasks and notes are passed through from the device account unchanged, so this
				// call only alters the calendar and contacts flags.
				result = exchangePolicy.setDataSyncs(schedule_calendar,
						schedule_contact,
						exchangeAccount.mSyncTasks,
						exchangeAccount.mSyncNotes, exchangeAccountID);
				LogUtil.debug(
						TAG,
						"setDataSyncs:syncCalendar, syncContact:"
								+ schedule_calendar + "," + schedule_contact
								+ ", result:" + result);
			}

			if (exchangeAccount.mSyncLookback != accountInDB
					.mMailNumberOfPastDaysToSync) {
				result = exchangePolicy
						.setPastDaysToSync(
								accountInDB.mMailNumberOfPastDaysToSync,
								exchangeAccountID);
				LogUtil.debug(TAG, "setPastDaysToSync:"
						+ accountInDB.mMailNumberOfPastDaysToSync
						+ ", result:" + result);
			}

			// A null signature in the record leaves the device signature untouched. The signature
			// is only written when the record has one and it differs, with nulls handled by
			// StringUtils.equals.
			if (accountInDB.mSignature != null && !StringUtils.equals(exchangeAccount.mSignature, accountInDB.mSignature)) {
				result = exchangePolicy.setSignature(accountInDB.mSignature, exchangeAccountID);
				LogUtil.debug(TAG,
						"checkPolicySingatureNotNull"
								+ accountInDB.mSignature
								+ ", result:" + result);
			}

			// Email notification vibrate (silent mode)
			if (exchangeAccount.mEmailNotificationVibrateWhenSilent != accountInDB.mEmailNotificationVibrateWhenSilent) {
                result = exchangePolicy
                        .setSilentVibrateOnEmailNotification(
                                accountInDB.mEmailNotificationVibrateWhenSilent,
                                exchangeAccountID);
                LogUtil.debug(TAG,
                        "mEmailNotificationVibrateWhenSilent:"
                                + accountInDB.mEmailNotificationVibrateWhenSilent + ", result:" + result);
			}
            // The peak days, start minute and end minute are written together whenever any one of
            // the three differs.
            if (exchangeAccount.mPeakDays != accountInDB.mPeakDays ||
                exchangeAccount.mPeakStartMinute != accountInDB.mPeakStartMinute ||
                exchangeAccount.mPeakEndMinute != accountInDB.mPeakEndMinute) {
                result = exchangePolicy
                        .setSyncPeakTimings(
                        		accountInDB.mPeakDays,
                        		accountInDB.mPeakStartMinute,
                        		accountInDB.mPeakEndMinute,
                                exchangeAccountID);
                LogUtil.debug(TAG,
                        "setSyncPeakTimings:mPeakDays,mPeakStartMinute,mPeakEndMinute:"
                                + accountInDB.mPeakDays + ","
                                + accountInDB.mPeakStartMinute + ","
                                + accountInDB.mPeakEndMinute
                                + ", result:" + result);
            }
            
            // The peak, off-peak and roaming schedules are likewise written as one set when any of
            // them differs.
            if (exchangeAccount.mPeakSyncSchedule != accountInDB.mPeakSyncSchedule || 
                	exchangeAccount.mOffPeakSyncSchedule != accountInDB.mOffPeakSyncSchedule ||
                	exchangeAccount.mRoamingSyncSchedule != accountInDB.mRoamingSyncSchedul) {
                result = exchangePolicy.setSyncSchedules(
                		accountInDB.mPeakSyncSchedule,
                		accountInDB.mOffPeakSyncSchedule,
                		accountInDB.mRoamingSyncSchedul,
                        exchangeAccountID);
                LogUtil.debug(TAG,
                        "setSyncSchedules:mPeakSyncSchedule,mOffPeakSyncSchedule,mRoamingSyncSchedule:"
                                + accountInDB.mPeakSyncSchedule + ","
                                + accountInDB.mOffPeakSyncSchedule + ","
                                + accountInDB.mRoamingSyncSchedul
                                + ", result:" + result);
            }
            // This can only make the account the default. A record with mIsDefaultAccount false
            // never removes an existing default.
            if (!exchangeAccount.mIsDefault && accountInDB.mIsDefaultAccount) {
                result = exchangePolicy.setAsDefaultAccount(exchangeAccountID);
                LogUtil.debug(TAG, "setAdDefaultAccount:" + result);
            }
			SmartCardEmailPolicy smartCardEmailPolicy = SmartCardEmailPolicy.getInstance(SamsungAgent.getInstance().getApplication());
			// The smart card requirement is keyed by email address and only changed when the
			// current requirement differs from mUseSmartCardAuth.
			if (smartCardEmailPolicy.isCredentialRequired(accountInDB.mEmail) != accountInDB.mUseSmartCardAuth) {
				result = smartCardEmailPolicy.requireCredentials(accountInDB.mEmail, accountInDB.mUseSmartCardAuth);
				LogUtil.debug(TAG, "smartCardAuthentication set " + result);
			}
		}

		// send accounts changed broadcast
		exchangePolicy.sendAccountsChangedBroadcast();
	}

	/**
	 * Returns the new device account id, or a negative value on failure. On success it stores
	 * STATUS_PENDING and the id against mCorrelationID. On failure the record's status is left
	 * unchanged.
	 */
	private long addExchangeAccount(ExchangeAccountPolicy exchangePolicy,
	                               ExchangeAccount accountInDB) {

		// A result of -1 or below means failure. Any value from 0 upward is treated as the new
		// device account id.
		long result;
		// Any pending account for the same email, user, domain and server is removed first, so the
		// new account is not added alongside a leftover pending entry.
		exchangePolicy.removePendingAccount(accountInDB.mEmail,
				accountInDB.mUserID, accountInDB.mDomain, accountInDB.mServer);

		LogUtil.info(TAG, "It's a create");
		
		LogUtil.debug(TAG, "checkCertPath->" + accountInDB.mClientCertPath);
		// A non-null, non-empty certificate path picks the create call that carries certificate
		// bytes and a password. Otherwise the same call is made with null for both.
		if (accountInDB.mClientCertPath != null
				&& accountInDB.mClientCertPath.length() != 0) {
			//create account with client certificate
			LogUtil.info(TAG, "It's a create with client cert");
			byte[] cert = getDataFromFile(accountInDB.mClientCertPath);
			LogUtil.debug(TAG, "checkCertDataIsNotNull->" + (cert != null));
			result = exchangePolicy.addNewAccount(
			        accountInDB.mPayloadDisplayName, accountInDB.mEmail,
			        accountInDB.mUserID, accountInDB.mDomain,
			        accountInDB.mMailNumberOfPastDaysToSync,
			        accountInDB.mPeakSyncSchedule, accountInDB.mIsDefaultAccount, "",
			        accountInDB.mProtocolVersion, accountInDB.mSignature,
			        accountInDB.mEmailNotificationVibrateAlways,
					accountInDB.mEmailNotificationVibrateWhenSilent,
			        accountInDB.mServer, accountInDB.mSSL, accountInDB.mTLS,
			        accountInDB.mAcceptAllCertificates, accountInDB.mPassowrd,
			        null, accountInDB.mPeakStartMinute,
			        accountInDB.mPeakEndMinute, accountInDB.mPeakDays,
			        accountInDB.mOffPeakSyncSchedule,
			        accountInDB.mRoamingSyncSchedul,
			        0, accountInDB.mRetrivalSize, accountInDB.mPeriodCalendar,
			        accountInDB.mIsNotify, 
			        accountInDB.mSyncContacts, accountInDB.mSyncCalendar,
					cert, accountInDB.mClientCertPassword);
		} else {
			//create account without client certificate
		    result = exchangePolicy.addNewAccount(accountInDB.mPayloadDisplayName,
			                                      accountInDB.mEmail, accountInDB.mUserID,
			                                      accountInDB.mDomain,
			                                      accountInDB.mMailNumberOfPastDaysToSync,
			                                      accountInDB.mPeakSyncSchedule, accountInDB.mIsDefaultAccount,
			                                      "", accountInDB.mProtocolVersion, accountInDB.mSignature,
			                                      accountInDB.mEmailNotificationVibrateAlways,
				    								accountInDB.mEmailNotificationVibrateWhenSilent,
			                                      accountInDB.mServer, accountInDB.mSSL, accountInDB.mTLS,
			                                      accountInDB.mAcceptAllCertificates, accountInDB.mPassowrd,
			                                      null, accountInDB.mPeakStartMinute, accountInDB.mPeakEndMinute,
			                                      accountInDB.mPeakDays, accountInDB.mOffPeakSyncSchedule,
			                                      accountInDB.mRoamingSyncSchedul, 0, accountInDB.mRetrivalSize,
			                                      accountInDB.mPeriodCalendar, accountInDB.mIsNotify,
			                                      accountInDB.mSyncContacts, accountInDB.mSyncCalendar,
				                                      null, null);
		}
		
		SmartCardEmailPolicy smartCardEmailPolicy = SmartCardEmailPolicy.getInstance(SamsungAgent.getInstance().getApplication());
		// The smart card requirement is only adjusted once the account was created, and only if it
		// differs from the record.
		if (result > -1 && smartCardEmailPolicy.isCredentialRequired(accountInDB.mEmail) != accountInDB.mUseSmartCardAuth) {
			boolean ret = smartCardEmailPolicy.requireCredentials(accountInDB.mEmail, accountInDB.mUseSmartCardAuth);
			LogUtil.info(TAG, "requireCredentials " + ret);
		}
		// On success the record is set to STATUS_PENDING before the device id is stored, and the
		// change broadcast is sent only in this case.
		if(result > -1) {
			KnoxProviderUtils.updateExchangeAccountStatus(accountInDB.mCorrelationID, ExchangeAccount.STATUS_PENDING);
			KnoxProviderUtils.updateExchangeAccountId(accountInDB.mCorrelationID, result);
			exchangePolicy.sendAccountsChangedBroadcast();
		}
		LogUtil.info(TAG, "Add exchange account result:" + result);
		return result;
	}
	
	/**
	 * The buffer is sized from File.length(), which is 0 for a missing file, so a missing file
	 * gives an empty array. Read errors are logged but not thrown, and the array is returned
	 * either way, holding whatever was read into it.
	 */
	private byte[] getDataFromFile(String certificateFileName) {
		LogUtil.debug(TAG, "getDataFromFile. :\n" + certificateFileName);
		File file = new File(certificateFileName);
		byte[] contents = new byte[(int) file.length()];
		try (DataInputStream dataIStream = new DataInputStream(new FileInputStream(file))) {
			dataIStream.readFully(contents);
		} catch (FileNotFoundException e) {
			LogUtil.warning(TAG, "File not found exception. :\n"
					+ certificateFileName + ":Error " + e);
		} catch (IOException e) {
			LogUtil.warning(TAG, "IOException occured:\n" + certificateFileName
					+ ":Error " + e);
		}
		LogUtil.debug(TAG,
				"getDataFromFile, data obtained successfully and byte array size is:\n"
						+ contents.length);
		return contents;
	}
	
	/**
	 * Replaces the held policy with a fresh one built from every stored Exchange record.
	 * applyPolicy reads the policy this sets.
	 */
	@Override
	public void loadPolicy() {
		List<ExchangeAccount> list = KnoxProviderUtils.getKnoxExchangeAccounts();
		KnoxExchangePolicy policy = new KnoxExchangePolicy(list);
		this.setPolicy(policy);
	}
	
	/**
	 * Exchange policy can only be applied while the Knox container status is exactly 91.
	 */
	@Override
	public boolean isAllowed() {
		return AbstractKnoxManager.getKnoxInstance().getContainerStatus() == 91;
	}

	/**
	 * Only the no-argument form is supported. This one always throws.
	 */
	@Override
	public boolean isAllowed(int state) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Removes the smart card credential requirement for the account's email, if set.
	 */
	private boolean resetSmartCardAuthentication(ExchangeAccount accountInDB) {
		LogUtil.info(TAG, "resetSmartCardAuthentication");
		// Starts as true, so an email with no credential requirement reports success without
		// calling requireCredentials.
		boolean removeSmartCard = true;
		SmartCardEmailPolicy smartCardEmailPolicy = SmartCardEmailPolicy.getInstance(SamsungAgent.getInstance().getApplication());
		if (smartCardEmailPolicy.isCredentialRequired(accountInDB.mEmail)) {
			removeSmartCard = smartCardEmailPolicy.requireCredentials(accountInDB.mEmail, false);
		}
		LogUtil.info(TAG, "resetSmartCardAuthentication success" + removeSmartCard);
		return removeSmartCard;
	}
	
    /**
     * Returns the id of the first device EAS account that matches the record, or ACCOUNT_NOT_FOUND_ID. A match is
     * either the same email ignoring case, or the same server and login. The record's mAccountID
     * is filled only while it is still ACCOUNT_NOT_FOUND_ID, so a stored id is never overwritten here.
     */
    private long getExchangeAccountId(ExchangeAccountPolicy exchangePolicy, ExchangeAccount policy) {
		// Only the first matching account is used, because the loop breaks on it. Device accounts
		// with a null email address are skipped entirely, even if their server and login would
		// match.
		long accountID = ExchangeAccount.ACCOUNT_NOT_FOUND_ID;
		Account[] accounts = exchangePolicy.getAllEASAccounts();
		if(accounts != null) {
			for(Account account : accounts) {
				if(account.mEmailAddress != null) {
					LogUtil.debug(TAG, "account.mEmailAddress: " + account.mEmailAddress + " new Email: " + policy.mEmail);
					if(account.mEmailAddress.equalsIgnoreCase(policy.mEmail) || compareUseridDomainHost(account, policy)) {
						LogUtil.debug(TAG, "accountID : " + account.mId);
						accountID = account.mId;
						break;
					}
				}
			}
		}
		if(policy.mAccountID == ExchangeAccount.ACCOUNT_NOT_FOUND_ID)
			policy.mAccountID = accountID;
		LogUtil.debug(TAG, "account not found return -1");
		return accountID;
	}
    
    private boolean compareUseridDomainHost(Account account, ExchangeAccount policy) {
		//Get configured account userID,domain,host
		HostAuth hostAuthRecv = account.mHostAuthRecv;
		boolean result = false;
		
		if(hostAuthRecv != null && hostAuthRecv.mAddress != null && hostAuthRecv.mLogin != null) {
			if(hostAuthRecv.mAddress.equalsIgnoreCase(policy.mServer)) {
				if(policy.mDomain == null || TextUtils.isEmpty(policy.mDomain.trim())) {
					if(hostAuthRecv.mLogin.equalsIgnoreCase(policy.mUserID)) {
						 result = true;
					}
				} else {
					if(hostAuthRecv.mLogin.equalsIgnoreCase(policy.mDomain + "\\" + policy.mUserID)) {
						result = true;
					}
				}	
			}
			LogUtil.debug(TAG, "address: " + hostAuthRecv.mAddress + " Login: " + hostAuthRecv.mLogin);
		}
		LogUtil.debug(TAG, "result=" + result);
		return result;
	}

	/**
	 * Returns true when the device account stored under the record's mAccountID exists but no
	 * longer matches the record. That happens when the email differs, ignoring case, or the server
	 * and login check fails. A missing device account returns false, and callers treat false as
	 * safe to update in place.
	 */
	private boolean checkDuplicateConfiguredAccount(ExchangeAccountPolicy exchangePolicy, ExchangeAccount accountInDB) {
		LogUtil.debug(TAG, "checkDuplicateConfiguredAccount()-->Begin");
		
		boolean isAccountChanged = false;
		LogUtil.debug(TAG, "accountInDB.mAccountID="+accountInDB.mAccountID);
		Account account = exchangePolicy.getAccountDetails(accountInDB.mAccountID);
		if (account != null) {
			LogUtil.debug(TAG, "account is not null");
			if(!StringUtils.equalsIgnoreCase(account.mEmailAddress, accountInDB.mEmail) || !compareUseridDomainHost(account, accountInDB)) {
				isAccountChanged= true;
			}
		}
		LogUtil.debug(TAG, "checkDuplicateConfiguredAccount()-->End"
				  + " result: "
				  + isAccountChanged);
		return isAccountChanged;
	}

	/**
	 * Manually update the input KNOX exchange account
	 */
	public void manuallyUpdateKnoxExchangeAccount(String correlationId) {
		// Selects the record by its correlation id. If no record is found, nothing happens.
		String where = "correlationid=?";
        String[] args = {correlationId};
		ExchangeAccount account = KnoxProviderUtils.getKnoxExchangeAccount(where, args);
		if(account != null) {
			// STATUS_NEW makes doApplyKnoxExchange delete the account by its stored id and then add
			// it again from the record.
			account.mStatus = ExchangeAccount.STATUS_NEW;
			doApplyKnoxExchange(account);
		}
	}
	
	/**
	 * Runs one step of the record's status. It writes STATUS_COMPLETE after an in-place update, STATUS_UPDATE when the
	 * matched device account differs from the record, STATUS_DUPLICATE when the email is already taken, and STATUS_PENDING
	 * via addExchangeAccount after a successful create.
	 */
	private void doApplyKnoxExchange(ExchangeAccount accountInDB) {
		// Only a SecurityException is caught, and it is reported through the failure notification.
		// Any other exception propagates to the caller, which in applyPolicy stops the remaining
		// accounts and leaves the applied flag unset.
		try {
			ExchangeAccountPolicy exchangePolicy = provideExchangeAccountPolicy();
			// A missing container manager gives no policy object. The failure notification is
			// raised and the record is left as it is.
			if (exchangePolicy == null) {
				KnoxNotificationUtils.notify("knox_exchange", false);
				return;
			}
			LogUtil.info(TAG, "status: " + accountInDB.mStatus + ", id=" + accountInDB.mAccountID);
			// This lookup also fills in mAccountID when it was unset, so the later checks against
			// mAccountID can see the id just found.
			long accountId = getExchangeAccountId(exchangePolicy, accountInDB);
			LogUtil.debug(TAG,
					"accountId->" + accountId + "->accountInDBId->"
							+ accountInDB.mAccountID);
			
			switch (accountInDB.mStatus) {
			case ExchangeAccount.STATUS_UNKNOWN:
				LogUtil.debug(TAG, "checkStatus->" + accountInDB.mStatus);
				LogUtil.debug(TAG,
						"checkExchangeAccountId->" + accountId);
				// When a device account is found, it is updated in place only if it still matches
				// the record. Otherwise the record is flagged STATUS_UPDATE and the device account
				// is not touched.
				if(accountId > ExchangeAccount.ACCOUNT_NOT_FOUND_ID) {
					if(!checkDuplicateConfiguredAccount(exchangePolicy, accountInDB)) {
						LogUtil.debug(TAG, "findAccountAlreadyCreated");
						Account exchangeAccount = exchangePolicy.getAccountDetails(accountId);
						updateAccountWithNewConfigParam(accountId, exchangeAccount, accountInDB, exchangePolicy);
						KnoxProviderUtils.updateExchangeAccountId(accountInDB.mCorrelationID, accountId);
						KnoxProviderUtils.updateExchangeAccountStatus(accountInDB.mCorrelationID, ExchangeAccount.STATUS_COMPLETE);
					} else {
						KnoxProviderUtils.updateExchangeAccountStatus(accountInDB.mCorrelationID, ExchangeAccount.STATUS_UPDATE);
					}
				} else {
					boolean existed = EmailUtil.isEmailDuplicate(accountInDB.mEmail);
					if(existed) {
						LogUtil.debug(TAG, "checkAccountWasDuplicated");
						KnoxProviderUtils.updateExchangeAccountStatus(accountInDB.mCorrelationID, ExchangeAccount.STATUS_DUPLICATE);
					} else {
						addExchangeAccount(exchangePolicy, accountInDB);
					}
				}
				break;
			case ExchangeAccount.STATUS_NEW:
				// The old device account is deleted by its stored id before recreating. The
				// one-second pause sits between that delete and the duplicate check and add.
				if(accountInDB.mAccountID != ExchangeAccount.ACCOUNT_NOT_FOUND_ID) {
					boolean isDeleted = exchangePolicy.deleteAccount(accountInDB.mAccountID);
					LogUtil.debug(TAG, "deleteResult=" + isDeleted);
					
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						LogUtil.warning(TAG, e);
					}
				}
				// existed is declared in this case and reused by the later cases. That works
				// because a switch body is one block, and each later case assigns it before
				// reading it.
				boolean existed = EmailUtil.isEmailDuplicate(accountInDB.mEmail);
				if(existed) {
					LogUtil.debug(TAG, "checkAccountWasDuplicated");
					KnoxProviderUtils.updateExchangeAccountStatus(accountInDB.mCorrelationID, ExchangeAccount.STATUS_DUPLICATE);
				} else {
					addExchangeAccount(exchangePolicy, accountInDB);
				}
				break;
			case ExchangeAccount.STATUS_DUPLICATE:
				// A record stays at STATUS_DUPLICATE until the email is no longer in use. Only
				// then is the account created.
				existed = EmailUtil.isEmailDuplicate(accountInDB.mEmail);
				if (!existed){
					LogUtil.debug(TAG, "checkAccountNotDuplicateAnyMore");
					// The status is reset to STATUS_UNKNOWN before the add. If the add fails, the record is
					// left at STATUS_UNKNOWN and handled as a new configuration on the next pass.
					KnoxProviderUtils.updateExchangeAccountStatus(accountInDB.mCorrelationID, ExchangeAccount.STATUS_UNKNOWN);
					addExchangeAccount(exchangePolicy, accountInDB);
				}
				break;
			case ExchangeAccount.STATUS_DELETE:
				LogUtil.info(TAG, "It's a delete, accountId:" + accountId);
				// A configured account has its smart card requirement cleared before it is
				// deleted. When there is no device account, only a pending entry for the same
				// details is removed.
				if (accountId > ExchangeAccount.ACCOUNT_NOT_FOUND_ID) {
					resetSmartCardAuthentication(accountInDB);
					boolean result = exchangePolicy.deleteAccount(accountId);
					LogUtil.debug(TAG, "Account deleted:" + result);			
				} else {
					LogUtil.info(TAG, "Not a valid account or not yet configured by user");
					exchangePolicy.removePendingAccount(accountInDB.mEmail,
							accountInDB.mUserID, accountInDB.mDomain,
							accountInDB.mServer);
				}
			    	
			    // The stored record is removed whether or not a device account was found, so a
			    // delete is handled once and does not come back on a later pass.
			    KnoxProviderUtils.deleteExchangeAccount(accountInDB.mCorrelationID);
			    
			    try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					LogUtil.warning(TAG, e);
				}
				
				break;
			case ExchangeAccount.STATUS_COMPLETE:
			case ExchangeAccount.STATUS_UPDATE:
			case ExchangeAccount.STATUS_PENDING:
				// These three settled states follow the same path as STATUS_UNKNOWN when a
				// matching device account exists: update in place and mark STATUS_COMPLETE, or
				// mark STATUS_UPDATE when the match no longer fits the record.
				if(accountId > ExchangeAccount.ACCOUNT_NOT_FOUND_ID) {
					if(!checkDuplicateConfiguredAccount(exchangePolicy, accountInDB)) {
						Account exchangeAccount = exchangePolicy.getAccountDetails(accountId);
						updateAccountWithNewConfigParam(accountId, exchangeAccount, accountInDB, exchangePolicy);
						KnoxProviderUtils.updateExchangeAccountId(accountInDB.mCorrelationID, accountId);
						KnoxProviderUtils.updateExchangeAccountStatus(accountInDB.mCorrelationID, ExchangeAccount.STATUS_COMPLETE);
						LogUtil.debug(TAG, "updateExistingExchangeAccountConfig");
					} else {
						KnoxProviderUtils.updateExchangeAccountStatus(accountInDB.mCorrelationID, ExchangeAccount.STATUS_UPDATE);
					}
				}
				else {
					existed = EmailUtil.isEmailDuplicate(accountInDB.mEmail);
					if(existed) {
						LogUtil.debug(TAG, "checkAccountWasDuplicated");
						KnoxProviderUtils.updateExchangeAccountStatus(accountInDB.mCorrelationID, ExchangeAccount.STATUS_DUPLICATE);
					} else {
						// A record already at STATUS_PENDING with no matching device account is left as it is
						// and not created again. For STATUS_COMPLETE and STATUS_UPDATE, an account still present under the
						// stored id is marked STATUS_UPDATE instead of being added.
						if(accountInDB.mStatus != ExchangeAccount.STATUS_PENDING) {
							// Looks up by the stored id rather than by the email or login match.
							// This catches an account that still exists but whose identifying
							// details have changed.
							Account existingAccount = exchangePolicy.getAccountDetails(accountInDB.mAccountID);
							if(existingAccount != null) {
								KnoxProviderUtils.updateExchangeAccountStatus(accountInDB.mCorrelationID, ExchangeAccount.STATUS_UPDATE);
							} else {
								addExchangeAccount(exchangePolicy, accountInDB);
							}
						}
					}
				}
		
				break;
			default:
				// A status outside the known constants is logged and the record is left unchanged.
				LogUtil.error(TAG,
						"exchangeAccountStatusUnknown->"
								+ accountInDB.mStatus);
			}
		} catch (SecurityException e) {
			LogUtil.warning(TAG, "Failed to apply exchange policy. \n" + e);
			KnoxNotificationUtils.notify("knox_exchange", false);
		}
	}

	/**
	 * Returns null when the Knox instance has no container manager, and doApplyKnoxExchange checks
	 * for that before any lookup.
	 */
	ExchangeAccountPolicy provideExchangeAccountPolicy() {
    	AbstractKnoxManager knoxInstance = AbstractKnoxManager.getKnoxInstance();
    	EnterpriseContainerManager containerManager = knoxInstance.getEnterpriseContainerManager();
    	return containerManager == null ? null : containerManager.getExchangeAccountPolicy();
    }

	/**
	 * Returns null for a null policy instead of calling through.
	 */
	Account[] getAllExchangeAccounts(ExchangeAccountPolicy exchangePolicy) {
	    return exchangePolicy == null ? null : exchangePolicy.getAllEASAccounts();
    }

    /**
     * Wraps the email in a ComparableEmailAccount and defers the comparison against the given
     * accounts to CompareUtil.isDuplicate.
     */
    public boolean isEmailAccountDuplicate(String email, Account... accounts) {
        return CompareUtil.isDuplicate(new CompareUtil.ComparableEmailAccount(email), accounts);
    }

}
