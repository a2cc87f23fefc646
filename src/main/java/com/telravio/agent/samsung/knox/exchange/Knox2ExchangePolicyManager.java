/*
 * Pushes stored Exchange account settings into the accounts of the device's Knox container and
 * records each outcome back in the provider. loadPolicy reads the stored accounts through
 * KnoxProviderUtils into a KnoxExchangePolicy held by the base class, and applyPolicy later works
 * through that policy one account at a time. For each account, doApplyKnoxExchange first looks for
 * a matching container account by email address or by receive host and login. It then branches on
 * the stored status to add, update, delete or only relabel the account. Each branch writes the
 * resulting status, and any new account id, back through KnoxProviderUtils. The singleton instance
 * and the policy's applied flag are the state shared across calls.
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
import com.telravio.agent.samsung.knox.agent.Knox2Manager;
import com.telravio.agent.samsung.knox.email.EmailUtil;
import com.telravio.agent.samsung.utils.CompareUtil;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.container.KnoxContainerManager;
import com.sec.enterprise.knox.smartcard.policy.SmartCardEmailPolicy;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class Knox2ExchangePolicyManager extends AbstractKnoxPolicyManager {
    private static final String TAG = "Knox2ExchangePolicyManager";
    private static Knox2ExchangePolicyManager instance;

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static Knox2ExchangePolicyManager getInstance() {
        if (instance == null) {
            instance = new Knox2ExchangePolicyManager();
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private Knox2ExchangePolicyManager() {

    }

    @Override
    public void applyPolicy() {
        // When the container is not in the allowed state, nothing is applied and the policy's
        // applied flag is left as it was.
        if (!isAllowed()) {
            LogUtil.info(TAG, "Not in the right states to apply policy.");
        }
        else {
            // An already applied policy is skipped, so repeated calls after one successful pass do
            // nothing until the flag is set back to false.
            if (getPolicy().isPolicyApplied()) {
                LogUtil.info(TAG, "Policy was applied.");
            }
            else {
                // The cast relies on the policy being the KnoxExchangePolicy built by loadPolicy.
                List<ExchangeAccount> accounts = ((KnoxExchangePolicy)getPolicy()).getExchangeAccounts();
                for (ExchangeAccount account : accounts) {
                    doApplyKnoxExchange(account);
                }
                // The flag is set once the loop ends, whatever each account's outcome was.
                // doApplyKnoxExchange handles its own failures and returns normally.
                getPolicy().setPolicyApplied(true);
            }
        }
    }

    /**
     * Copies the stored settings onto an existing container account. The client certificate,
     * accept-all-certificates and SSL settings are written on every call. Every other setting is
     * written only when a current Account is given and its value differs from the stored one. The
     * method always ends by sending the accounts-changed broadcast.
     */
    private void updateAccountWithNewConfigParam(long accountID, Account account, ExchangeAccount accountInDB, ExchangeAccountPolicy exchangeAccountPolicy)
    {
        boolean returnValue;
        // A NORMAL exchange type clears any client certificate. Every other type reads the
        // certificate bytes from the stored path and sends them with the stored password.
        if (accountInDB.mExchangeType == ExchangeAccount.ExchangeType.NORMAL.ordinal()) {
            exchangeAccountPolicy.setClientAuthCert(null, null, accountID);
        }
        else {
            byte[] clientCertData = getDataFromFile(accountInDB.mClientCertPath);
            exchangeAccountPolicy.setClientAuthCert(clientCertData, accountInDB.mClientCertPassword, accountID);
        }

        returnValue = exchangeAccountPolicy.setAcceptAllCertificates(accountInDB.mAcceptAllCertificates, accountID);
        LogUtil.debug(TAG, "setAcceptAllCertificates:" + accountInDB.mAcceptAllCertificates + ", result:" +returnValue);

        returnValue = exchangeAccountPolicy.setSSL(accountInDB.mSSL, accountID);
        LogUtil.debug(TAG, "setSSL:" + accountInDB.mSSL + ", result:" +returnValue);

        // With a null account only the three settings above are applied, and the broadcast below
        // is still sent.
        if (account != null) {
            if (!account.mDisplayName.equals(accountInDB.mPayloadDisplayName)) {
                returnValue = exchangeAccountPolicy.setAccountName(accountInDB.mPayloadDisplayName, accountID);
                LogUtil.debug(TAG, "exchangePolicy.setAccountName, result=" +returnValue);
            }
            if (account.mEmailNotificationVibrateAlways != accountInDB.mEmailNotificationVibrateAlways) {
                returnValue = exchangeAccountPolicy.setAlwaysVibrateOnEmailNotification(accountInDB.mEmailNotificationVibrateAlways, accountID);
                LogUtil.debug(TAG, "mEmailNotificationVibrateAlways:" + accountInDB.mEmailNotificationVibrateAlways + ", result:" +returnValue);
            }
            // The stored sync flags are ints, and only the value 1 means enabled. For example, a
            // stored 0 or 2 both give false.
            boolean syncCalendar = (accountInDB.mSyncCalendar == 1) ? true : false;
            boolean syncContacts = (accountInDB.mSyncContacts == 1) ? true : false;
            if (account.mSyncCalendar != syncCalendar || account.mSyncContacts != syncContacts) {
                // Tasks and notes are passed through from the current account, so only the
                // calendar and contacts syncs change.
                returnValue = exchangeAccountPolicy.setDataSyncs(syncCalendar, syncContacts, account.mSyncTasks, account.mSyncNotes, accountID);
                LogUtil.debug(TAG, "setDataSyncs:syncCalendar, syncContact:" +syncCalendar + "," + syncContacts + ", result:" +returnValue);
            }
            if (account.mSyncLookback != accountInDB.mMailNumberOfPastDaysToSync) {
                returnValue = exchangeAccountPolicy.setPastDaysToSync(accountInDB.mMailNumberOfPastDaysToSync, accountID);
                LogUtil.debug(TAG, "setPastDaysToSync:" + accountInDB.mMailNumberOfPastDaysToSync + ", result:" +returnValue);
            }
            // A null stored signature leaves the current one in place. StringUtils.equals also
            // copes with a null current signature.
            if (accountInDB.mSignature != null && !StringUtils.equals(account.mSignature, (accountInDB.mSignature))) {
                returnValue = exchangeAccountPolicy.setSignature(accountInDB.mSignature, accountID);
                LogUtil.debug(TAG, "checkPolicySingatureNotNull" + accountInDB.mSignature + ", result:" +returnValue);
            }
            if (account.mEmailNotificationVibrateWhenSilent != accountInDB.mEmailNotificationVibrateWhenSilent) {
                returnValue = exchangeAccountPolicy.setSilentVibrateOnEmailNotification(accountInDB.mEmailNotificationVibrateWhenSilent, accountID);
                LogUtil.debug(TAG, "mEmailNotificationVibrateWhenSilent:" + accountInDB.mEmailNotificationVibrateWhenSilent + ", result:" +returnValue);
            }
            // A difference in any one of days, start minute or end minute resends all three values
            // together.
            if (account.mPeakDays != accountInDB.mPeakDays || account.mPeakStartMinute != accountInDB.mPeakStartMinute || account.mPeakEndMinute != accountInDB.mPeakEndMinute) {
                returnValue = exchangeAccountPolicy.setSyncPeakTimings(accountInDB.mPeakDays, accountInDB.mPeakStartMinute, accountInDB.mPeakEndMinute, accountID);
                LogUtil.debug(TAG, "setSyncPeakTimings:mPeakDays,mPeakStartMinute,mPeakEndMinute:" +accountInDB.mPeakDays+","+accountInDB.mPeakStartMinute+","
                        +accountInDB.mPeakEndMinute+ ", result:" +returnValue);
            }
            // As with peak timings, one differing schedule causes all three schedules to be sent.
            if (account.mPeakSyncSchedule != accountInDB.mPeakSyncSchedule || account.mOffPeakSyncSchedule != accountInDB.mOffPeakSyncSchedule
                    || account.mRoamingSyncSchedule != accountInDB.mRoamingSyncSchedul) {
                returnValue = exchangeAccountPolicy.setSyncSchedules(accountInDB.mPeakSyncSchedule, accountInDB.mOffPeakSyncSchedule, accountInDB.mRoamingSyncSchedul, accountID);
                LogUtil.debug(TAG, "setSyncSchedules:mPeakSyncSchedule,mOffPeakSyncSchedule,mRoamingSyncSchedule:" +accountInDB.mPeakSyncSchedule
                        +","+accountInDB.mOffPeakSyncSchedule+","+accountInDB.mRoamingSyncSchedul
                        + ", result:" +returnValue);
            }

            // This can only make the account the default. A stored false never removes the default
            // flag from an account that already has it.
            if (!account.mIsDefault && accountInDB.mIsDefaultAccount) {
                returnValue = exchangeAccountPolicy.setAsDefaultAccount(accountID);
                LogUtil.debug(TAG, "setAdDefaultAccount:"+returnValue);

            }

            // The smart card requirement is keyed by email address and is written only when it
            // differs from the stored flag.
            SmartCardEmailPolicy smartCardPolicy = SmartCardEmailPolicy.getInstance(SamsungAgent.getInstance().getApplication());
            if(smartCardPolicy.isCredentialRequired(accountInDB.mEmail) != accountInDB.mUseSmartCardAuth){
                returnValue = smartCardPolicy.requireCredentials(accountInDB.mEmail, accountInDB.mUseSmartCardAuth);
                LogUtil.debug(TAG, "smartCardAuthentication set "+returnValue);
            }
        }
        exchangeAccountPolicy.sendAccountsChangedBroadcast();
    }

    /**
     * Adds a new container account from the stored record and returns its id. The failure case is
     * any value not above -1. Any pending entry with the same email, user, domain and server is
     * removed before the add.
     */
    private long addExchangeAccount(ExchangeAccountPolicy exchangeAccountPolicy, ExchangeAccount accountInDB) {
        exchangeAccountPolicy.removePendingAccount(accountInDB.mEmail, accountInDB.mUserID,
                accountInDB.mDomain, accountInDB.mServer);
        LogUtil.info(TAG, "It's a create");
        long accountID = -1;
        LogUtil.debug(TAG, "checkCertPath->"+accountInDB.mClientCertPath);
        // A null or empty certificate path takes the plain branch. The two addNewAccount calls
        // differ only in their last two arguments, the certificate bytes and its password.
        if (accountInDB.mClientCertPath != null && accountInDB.mClientCertPath.length() != 0 ) {
            LogUtil.info(TAG, "It's a create with client cert");
            byte[] clientCertData = getDataFromFile(accountInDB.mClientCertPath);
            LogUtil.debug(TAG, "checkCertDataIsNotNull->"+(clientCertData != null));
            accountID = exchangeAccountPolicy.addNewAccount(accountInDB.mPayloadDisplayName, accountInDB.mEmail, accountInDB.mUserID, accountInDB.mDomain,
                    accountInDB.mMailNumberOfPastDaysToSync, accountInDB.mPeakSyncSchedule, accountInDB.mIsDefaultAccount, "",
                    accountInDB.mProtocolVersion, accountInDB.mSignature, accountInDB.mEmailNotificationVibrateAlways,
                    accountInDB.mEmailNotificationVibrateWhenSilent, accountInDB.mServer, accountInDB.mSSL,
                    accountInDB.mTLS, accountInDB.mAcceptAllCertificates, accountInDB.mPassowrd, null,
                    accountInDB.mPeakStartMinute, accountInDB.mPeakEndMinute, accountInDB.mPeakDays, accountInDB.mOffPeakSyncSchedule,
                    accountInDB.mRoamingSyncSchedul, 0, accountInDB.mRetrivalSize, accountInDB.mPeriodCalendar,
                    accountInDB.mIsNotify, accountInDB.mSyncContacts, accountInDB.mSyncCalendar, clientCertData, accountInDB.mClientCertPassword);
        }
        else {
            accountID = exchangeAccountPolicy.addNewAccount(accountInDB.mPayloadDisplayName, accountInDB.mEmail, accountInDB.mUserID, accountInDB.mDomain,
                    accountInDB.mMailNumberOfPastDaysToSync, accountInDB.mPeakSyncSchedule, accountInDB.mIsDefaultAccount, "",
                    accountInDB.mProtocolVersion, accountInDB.mSignature, accountInDB.mEmailNotificationVibrateAlways,
                    accountInDB.mEmailNotificationVibrateWhenSilent, accountInDB.mServer, accountInDB.mSSL,
                    accountInDB.mTLS, accountInDB.mAcceptAllCertificates, accountInDB.mPassowrd, null,
                    accountInDB.mPeakStartMinute, accountInDB.mPeakEndMinute, accountInDB.mPeakDays, accountInDB.mOffPeakSyncSchedule,
                    accountInDB.mRoamingSyncSchedul, 0, accountInDB.mRetrivalSize, accountInDB.mPeriodCalendar,
                    accountInDB.mIsNotify, accountInDB.mSyncContacts, accountInDB.mSyncCalendar, null, null);
        }
        SmartCardEmailPolicy smartCardPolicy = SmartCardEmailPolicy.getInstance(SamsungAgent.getInstance().getApplication());
        // The smart card requirement is adjusted only after a successful add, because the check
        // also needs accountID above -1.
        if (accountID > -1 && smartCardPolicy.isCredentialRequired(accountInDB.mEmail) != accountInDB.mUseSmartCardAuth) {
            boolean ret = smartCardPolicy.requireCredentials(accountInDB.mEmail, accountInDB.mUseSmartCardAuth);
            LogUtil.info(TAG, "requireCredentials " + ret);
        }
        if (accountID > -1)
        {
            // On success the stored status becomes STATUS_PENDING and the new id is saved.
            KnoxProviderUtils.updateExchangeAccountStatus(accountInDB.mCorrelationID, ExchangeAccount.STATUS_PENDING);
            KnoxProviderUtils.updateExchangeAccountId(accountInDB.mCorrelationID, accountID);
            // The broadcast is sent only on success. A failed add leaves the stored status and id
            // untouched.
            exchangeAccountPolicy.sendAccountsChangedBroadcast();
        }
        LogUtil.info(TAG, "Add exchange account result:"+accountID);
        return accountID;
    }

    /**
     * Reads the whole file into an array whose size is taken from File.length(). For a missing
     * file that length is 0, so the result is an empty array. Read errors are logged, and the
     * array is returned as it stands.
     */
    private byte[] getDataFromFile(String clientCertPath) {
        LogUtil.debug(TAG, "getDataFromFile. :\n" + clientCertPath);
        File file = new File(clientCertPath);
        byte[] clientCertData = new byte [(int) file.length()];
        try (DataInputStream dis = new DataInputStream(new FileInputStream(file)))
        {
            dis.readFully(clientCertData);  // read from file
        }
        catch(FileNotFoundException ex)
        {
            LogUtil.warning(TAG, "File not found exception. :\n" + clientCertPath + ":Error "+ex);
        }
        catch(IOException ex)
        {
            LogUtil.warning(TAG, "IOException occured:\n" + clientCertPath + ":Error "+ex);
        }
        LogUtil.debug(TAG, "getDataFromFile, data obtained successfully and byte array size is:\n" + clientCertData.length);
        return clientCertData;
    }

    @Override
    public void loadPolicy() {
        // Replaces the held policy with a fresh one built from every stored account. A policy
        // built this way is what applyPolicy later reads.
        List<ExchangeAccount> list = KnoxProviderUtils.getKnoxExchangeAccounts();
        setPolicy(new KnoxExchangePolicy(list));
    }

    @Override
    public boolean isAllowed() {
        // Allowed only when the container status equals 91 exactly. Any other value blocks
        // applyPolicy.
        AbstractKnoxManager knoxMgr = AbstractKnoxManager.getKnoxInstance();
        return knoxMgr.getContainerStatus() == 91;
    }

    @Override
    public boolean isAllowed(int policyCmd) {
        // The per-command check is not supported here, so only the no-argument form may be called.
        throw new UnsupportedOperationException();
    }

    /**
     * Turns off the smart card requirement for the account's email only when it is currently on.
     * When nothing needs changing the result is true.
     */
    private boolean resetSmartCardAuthentication(ExchangeAccount exchangeAccount){
        LogUtil.info(TAG, "resetSmartCardAuthentication");
        boolean success = true;
        SmartCardEmailPolicy smartCardPolicy = SmartCardEmailPolicy.getInstance(SamsungAgent.getInstance().getApplication());
        if(smartCardPolicy.isCredentialRequired(exchangeAccount.mEmail)){
            success = smartCardPolicy.requireCredentials(exchangeAccount.mEmail, false);
        }
        LogUtil.info(TAG, "resetSmartCardAuthentication success" +success);
        return success;
    }

    /**
     * Returns the id of the first EAS account whose address matches the stored email, ignoring
     * case, or whose receive host and login match. Accounts with a null address are skipped. The
     * result is ACCOUNT_NOT_FOUND_ID when nothing matches.
     */
    private long getExchangeAccountId(ExchangeAccountPolicy exchangeAccountPolicy, ExchangeAccount exchangeAccount) {
        long accountId = ExchangeAccount.ACCOUNT_NOT_FOUND_ID;
        Account[] accounts = exchangeAccountPolicy.getAllEASAccounts();
        // A null account array leaves the result at ACCOUNT_NOT_FOUND_ID.
        if (accounts != null) {
            for (Account item : accounts) {
                if (item.mEmailAddress != null) {
                    LogUtil.debug(TAG, "account.mEmailAddress: " + item.mEmailAddress + " new Email: " + exchangeAccount.mEmail);
                    // Match by e-mail address, or by server, domain and user id
                    if (item.mEmailAddress.equalsIgnoreCase(exchangeAccount.mEmail)
                            || compareUseridDomainHost(item, exchangeAccount)) {
                        LogUtil.debug(TAG, "accountID : " + item.mId);
                        accountId = item.mId;
                        break;
                    }
                }
            }
        }
        // Fills mAccountID from the match only while it is still ACCOUNT_NOT_FOUND_ID. Case STATUS_NEW and
        // checkDuplicateConfiguredAccount read mAccountID afterwards, so a stored id other than ACCOUNT_NOT_FOUND_ID
        // is kept even when the match found a different account.
        if (exchangeAccount.mAccountID == ExchangeAccount.ACCOUNT_NOT_FOUND_ID) {
            exchangeAccount.mAccountID = accountId;
        }
        LogUtil.debug(TAG, "account not found return -1");
        return accountId;
    }
    /**
     * True when the receive host equals the stored server, ignoring case, and the login matches.
     * With a null or blank domain the login must equal the user id. Otherwise it must equal the
     * domain, a backslash and the user id; for example, domain CORP and user jdoe match the login
     * corp\JDOE. A missing host, address or login gives false.
     */
    private boolean compareUseridDomainHost(Account item , ExchangeAccount exchangeAccount){
        boolean result=false;
        HostAuth host = item.mHostAuthRecv;
        if (host != null && host.mAddress != null && host.mLogin != null) {
            if(host.mAddress.equalsIgnoreCase(exchangeAccount.mServer)){
                if((exchangeAccount.mDomain ==null || TextUtils.isEmpty(exchangeAccount.mDomain.trim()))){
                    if(host.mLogin.equalsIgnoreCase(exchangeAccount.mUserID)){
                        result=true;
                    }
                }else{
                    if(host.mLogin.equalsIgnoreCase(exchangeAccount.mDomain+"\\"+exchangeAccount.mUserID)){
                        result=true;
                    }
                }
            }
            LogUtil.debug(TAG, "address: " + host.mAddress +" Login: "+host.mLogin);
        }
        LogUtil.debug(TAG, "result="+result);
        return result;
    }

    /**
     * Looks up the account by the stored id. The result is true only when that account exists and
     * either its address or its receive host and login differ from the stored ones. A missing
     * account gives false. Callers then set STATUS_UPDATE instead of updating.
     */
    private boolean checkDuplicateConfiguredAccount(ExchangeAccountPolicy exchangeAccountPolicy, ExchangeAccount accountInDB) {
        LogUtil.debug(TAG, "checkDuplicateConfiguredAccount()-->Begin");
        boolean result=false;
        LogUtil.debug(TAG, "accountInDB.mAccountID="+accountInDB.mAccountID);
        // The stored id here may already have been filled in by getExchangeAccountId during the
        // same pass.
        Account account = exchangeAccountPolicy.getAccountDetails(accountInDB.mAccountID);
        if(account!=null){
            LogUtil.debug(TAG, "account is not null");
            // Either test alone is enough. For example, the same email with a changed login on the
            // server still counts as a conflict and gives true.
            if(!StringUtils.equalsIgnoreCase(account.mEmailAddress, accountInDB.mEmail) ||
               !compareUseridDomainHost(account,accountInDB)){
                result=true;
            }
        }
        LogUtil.debug(TAG, "checkDuplicateConfiguredAccount()-->End result: "+result);
        return result;
    }

    /**
     * Sets STATUS_NEW only on the loaded copy, so the account is deleted and added again. The stored
     * status is not changed here.
     */
    public void manuallyUpdateKnoxExchangeAccount(String correlationID){
        // Loads the stored record by its correlation id. An unknown id gives null, and then
        // nothing happens.
        ExchangeAccount account = KnoxProviderUtils.getKnoxExchangeAccount("correlationid=?",
                new String[] { correlationID });
        if(account!=null){
            account.mStatus =ExchangeAccount.STATUS_NEW;
            doApplyKnoxExchange(account);
        }
    }
    /**
     * Dispatches on the stored status number. A SecurityException or a missing container stops
     * only this account.
     */
    private void doApplyKnoxExchange(ExchangeAccount accountInDB) {
            try {
                // When no container manager is available, a failure notice is raised and this
                // account is left unchanged.
                ExchangeAccountPolicy exchangeAccountPolicy = provideExchangeAccountPolicy();
                if (exchangeAccountPolicy == null) {
                    KnoxNotificationUtils.notify("knox_exchange", false);
                    return;
                }

                LogUtil.info(TAG, "status: " +accountInDB.mStatus +", id="+accountInDB.mAccountID);
                // This call must come before the switch. It can write mAccountID on the record,
                // which the STATUS_NEW and duplicate checks then read.
                long accountID = getExchangeAccountId(exchangeAccountPolicy, accountInDB);
                LogUtil.debug(TAG, "accountId->"+accountID+"->accountInDBId->"+accountInDB.mAccountID);
                // STATUS_UNKNOWN, STATUS_COMPLETE, STATUS_UPDATE and STATUS_PENDING share the update path when a container account matches.
                switch(accountInDB.mStatus){
                    case ExchangeAccount.STATUS_UNKNOWN:
                        LogUtil.debug(TAG, "checkStatus->" + accountInDB.mStatus);
                        LogUtil.debug(TAG, "checkExchangeAccountId->" + accountID);
                        // Any id above ACCOUNT_NOT_FOUND_ID means a container account matched.
                        if (accountID > ExchangeAccount.ACCOUNT_NOT_FOUND_ID) {

                            // When the matched account still agrees with the stored address and
                            // login, it is updated and the record marked complete. A conflict
                            // marks the record STATUS_UPDATE and leaves the container account
                            // unchanged.
                            if(!checkDuplicateConfiguredAccount(exchangeAccountPolicy,accountInDB)){
                                LogUtil.debug(TAG, "findAccountAlreadyCreated");
                                Account account = exchangeAccountPolicy.getAccountDetails(accountID);
                                updateAccountWithNewConfigParam(accountID, account, accountInDB, exchangeAccountPolicy);
                                // The matched id is saved, since it may differ from the id the
                                // record had before.
                                KnoxProviderUtils.updateExchangeAccountId(accountInDB.mCorrelationID, accountID);
                                KnoxProviderUtils.updateExchangeAccountStatus(accountInDB.mCorrelationID, ExchangeAccount.STATUS_COMPLETE);
                            }
                            else{
                                KnoxProviderUtils.updateExchangeAccountStatus(accountInDB.mCorrelationID, ExchangeAccount.STATUS_UPDATE);
                            }
                        }
                        else {
                            // No container account matched. An email already in use elsewhere
                            // gives STATUS_DUPLICATE instead of a new account.
                            if(EmailUtil.isEmailDuplicate(accountInDB.mEmail)){
                                LogUtil.debug(TAG, "checkAccountWasDuplicated");
                                KnoxProviderUtils.updateExchangeAccountStatus(accountInDB.mCorrelationID, ExchangeAccount.STATUS_DUPLICATE);
                            }
                            else{
                                addExchangeAccount(exchangeAccountPolicy, accountInDB);
                            }
                        }
                        break;
                    case ExchangeAccount.STATUS_NEW:
                        // Deletes the account recorded by id, then pauses one second before the
                        // duplicate check and the add. An interrupt during the pause is only
                        // logged.
                        if(accountInDB.mAccountID != ExchangeAccount.ACCOUNT_NOT_FOUND_ID){
                            boolean deleteResult = exchangeAccountPolicy.deleteAccount(accountInDB.mAccountID);
                            LogUtil.debug(TAG, "deleteResult=" +deleteResult);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ie) {
                                LogUtil.warning(TAG, ie);
                            }
                        }
                        // The duplicate check runs after any delete, so the old copy of this
                        // account is handled before the check.
                        if(EmailUtil.isEmailDuplicate(accountInDB.mEmail)){
                            LogUtil.debug(TAG, "checkAccountWasDuplicated");
                            KnoxProviderUtils.updateExchangeAccountStatus(accountInDB.mCorrelationID, ExchangeAccount.STATUS_DUPLICATE);
                        }
                        else{
                            addExchangeAccount(exchangeAccountPolicy, accountInDB);
                        }
                        break;
                    case ExchangeAccount.STATUS_COMPLETE:
                    case ExchangeAccount.STATUS_UPDATE:
                    case ExchangeAccount.STATUS_PENDING:
                        // A match follows the same update or conflict handling as STATUS_UNKNOWN.
                        if (accountID > ExchangeAccount.ACCOUNT_NOT_FOUND_ID) {

                            if(!checkDuplicateConfiguredAccount(exchangeAccountPolicy,accountInDB)){
                                Account account = exchangeAccountPolicy.getAccountDetails(accountID);
                                updateAccountWithNewConfigParam(accountID, account, accountInDB, exchangeAccountPolicy);
                                KnoxProviderUtils.updateExchangeAccountId(accountInDB.mCorrelationID, accountID);
                                KnoxProviderUtils.updateExchangeAccountStatus(accountInDB.mCorrelationID, ExchangeAccount.STATUS_COMPLETE);
                                LogUtil.debug(TAG, "updateExistingExchangeAccountConfig");
                            }
                            else{
                                KnoxProviderUtils.updateExchangeAccountStatus(accountInDB.mCorrelationID, ExchangeAccount.STATUS_UPDATE);
                            }
                        }
                        else {
                            if(EmailUtil.isEmailDuplicate(accountInDB.mEmail)){
                                LogUtil.debug(TAG, "checkAccountWasDuplicated");
                                KnoxProviderUtils.updateExchangeAccountStatus(accountInDB.mCorrelationID, ExchangeAccount.STATUS_DUPLICATE);
                            }
                            else if(accountInDB.mStatus != ExchangeAccount.STATUS_PENDING){
                                //existed, but get wrong id
                                Account account = exchangeAccountPolicy.getAccountDetails(accountInDB.mAccountID);
                                if(account!=null){
                                    //update status to make user manually update it later
                                    KnoxProviderUtils.updateExchangeAccountStatus(accountInDB.mCorrelationID, ExchangeAccount.STATUS_UPDATE);
                                }
                                //deleted by other method
                                else{
                                    addExchangeAccount(exchangeAccountPolicy, accountInDB);
                                }
                            }
                        }
                        break;
                    case ExchangeAccount.STATUS_DELETE:
                        LogUtil.info(TAG, "It's a delete, accountId:" + accountID);
                        // With a match, the smart card requirement is cleared before the account
                        // is deleted. Without one, only a pending entry with the same email, user,
                        // domain and server is removed.
                        if (accountID > ExchangeAccount.ACCOUNT_NOT_FOUND_ID) {
                            // Reset smart card authentication
                            resetSmartCardAuthentication(accountInDB);
                            boolean deleteResult = exchangeAccountPolicy.deleteAccount(accountID);
                            LogUtil.debug(TAG, "Account deleted:" +deleteResult);
                        } else {
                            LogUtil.info(TAG, "Not a valid account or not yet configured by user");
                            exchangeAccountPolicy.removePendingAccount(accountInDB.mEmail, accountInDB.mUserID,
                                    accountInDB.mDomain, accountInDB.mServer);
                        }
                        // The stored record is deleted whether or not a container account existed,
                        // and a one-second pause follows.
                        KnoxProviderUtils.deleteExchangeAccount(accountInDB.mCorrelationID);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ie) {
                            LogUtil.warning(TAG, ie);

                        }
                        break;
                    // STATUS_DUPLICATE is retried on each apply. Once the email is no longer a duplicate
                    // the status is set to STATUS_UNKNOWN before the add, and a successful add sets it to STATUS_PENDING.
                    case ExchangeAccount.STATUS_DUPLICATE:
                        if(!EmailUtil.isEmailDuplicate(accountInDB.mEmail)){
                            LogUtil.debug(TAG, "checkAccountNotDuplicateAnyMore");
                            KnoxProviderUtils.updateExchangeAccountStatus(accountInDB.mCorrelationID, ExchangeAccount.STATUS_UNKNOWN);
                            addExchangeAccount(exchangeAccountPolicy, accountInDB);
                        }
                        break;
                    default:
                        // Any other status number is only logged, and the record stays as it is.
                        LogUtil.error(TAG, "exchangeAccountStatusUnknown->" + accountInDB.mStatus);
                        break;
                }
            } catch (SecurityException e) {
                // A SecurityException from the container calls stops work on this account only.
                // The failure notice is raised and applyPolicy moves on to the next account.
                LogUtil.warning(TAG, "Failed to apply exchange policy. \n" + e);
                KnoxNotificationUtils.notify("knox_exchange",
                        false);
            }
    }

    /**
     * Casts the current Knox manager to Knox2Manager. A null container manager gives a null
     * policy, which doApplyKnoxExchange treats as a failure.
     */
    ExchangeAccountPolicy provideExchangeAccountPolicy() {
        Knox2Manager knox2Manager = (Knox2Manager) AbstractKnoxManager.getKnoxInstance();
        KnoxContainerManager containerManager = knox2Manager.getKnoxContainerManager();
        return containerManager==null ? null : containerManager.getExchangeAccountPolicy();
    }

    Account[] getAllExchangeAccounts(ExchangeAccountPolicy exchangeAccountPolicy) {
        // A null policy gives null rather than an exception.
        return exchangeAccountPolicy==null? null: exchangeAccountPolicy.getAllEASAccounts();
    }

    /**
     * Wraps the address in a comparable account and asks CompareUtil whether any of the given
     * accounts matches it. The accounts may be passed as separate arguments or as an array.
     */
    public boolean isEmailAccountDuplicate(String email, Account... accounts) {
        CompareUtil.ComparableEmailAccount account = new CompareUtil.ComparableEmailAccount(email);
        return CompareUtil.isDuplicate(account, accounts);

    }
}
