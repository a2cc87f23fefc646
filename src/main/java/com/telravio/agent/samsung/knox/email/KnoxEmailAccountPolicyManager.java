/*
 * Keeps the container's email accounts in line with the email account profiles stored in the
 * provider. loadPolicy reads those profiles into a KnoxEmailAccountPolicy. applyPolicy then visits
 * each profile, provided the container status allows it and the policy is not yet marked applied,
 * and acts on the profile's status: add, update, delete or park as duplicate. getEmailAccountId
 * and checkDuplicateConfiguredAccount find and compare the live account, updatePolicy writes only
 * the differing settings, and each outcome goes back to the provider as a new status and account
 * id. A SecurityException from the container ends the pass and raises a notification, and the
 * policy is not marked applied.
 */
package com.telravio.agent.samsung.knox.email;

import android.app.enterprise.Account;
import android.app.enterprise.EmailAccountPolicy;
import android.text.TextUtils;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.exchange.ExchangeUtil;
import com.telravio.agent.samsung.utils.CompareUtil;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.EnterpriseContainerManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The held policy lives in the base class through setPolicy and getPolicy; applyPolicy casts it to
 * KnoxEmailAccountPolicy, which is the type loadPolicy stores.
 */
public final class KnoxEmailAccountPolicyManager extends AbstractKnoxPolicyManager {

    private static final String TAG = "KnoxEmailAccountPolicyManager";

    private static KnoxEmailAccountPolicyManager sInstance = null;
    /**
     * Creates the single instance on the first call; every later call returns that same object.
     */
    public static KnoxEmailAccountPolicyManager getInstance(){
        if(sInstance == null){
            sInstance = new KnoxEmailAccountPolicyManager();
        }
        return sInstance;
    }

    private KnoxEmailAccountPolicyManager(){
        super();
    }

    /**
     * Policy work goes ahead only when the container manager reports status 91; for any other
     * status applyPolicy returns at once without touching accounts.
     */
    public boolean isAllowed(){
        AbstractKnoxManager manager = AbstractKnoxManager.getKnoxInstance();
        int status = manager.getContainerStatus();
        return status == 91;
    }

    /**
     * Callers must use the no-argument form; this overload throws UnsupportedOperationException
     * for every type.
     */
    public boolean isAllowed(int type){
        throw new UnsupportedOperationException();
    }

    public void applyPolicy(){
        if(!isAllowed()) {
            LogUtil.info(TAG, "Not in the right states to apply policy.");
            return;
        }

        // The applied flag is checked before any container call, so an unchanged policy costs no
        // account lookups; the flag is set only after every profile has been handled.
        if(getPolicy().isPolicyApplied()){
            LogUtil.info(TAG, "Policy was applied.");
            return;
        }

        KnoxEmailAccountPolicy polcy = (KnoxEmailAccountPolicy)getPolicy();
        try {
            long accountId;

            // One EmailAccountPolicy handle is fetched per pass and handed to every helper below.
            EmailAccountPolicy emailAccountPolicy = provideEmailAccountPolicy();

            List<KnoxEmailAccount> profiles = polcy.getAccounts();
            LogUtil.debug(TAG, "profiles count:" + profiles.size());
            for(KnoxEmailAccount email: profiles){

                LogUtil.debug(TAG, "email status:" + email.status);

                // Besides returning the matched id, getEmailAccountId fills email.accountId when
                // the profile had none, so later helpers that read email.accountId
                // (checkDuplicateConfiguredAccount, deleteAccountFromEmailApp) see the matched id.
                accountId = getEmailAccountId(email, emailAccountPolicy);
                LogUtil.debug(TAG, "accountId=" + accountId + ", status : " + email.status);
                switch(email.status){
                    // A new profile always starts from scratch: any matching account is deleted
                    // first (the result is only logged), then the account is added, and the
                    // profile moves to STATUS_PENDING if the add succeeds.
                    case KnoxEmailAccount.STATUS_NEW:
                        boolean deleted = deleteAccountFromEmailApp(email, emailAccountPolicy);
                        LogUtil.debug(TAG, "delete existing account, result:" + deleted);
                        addAccount(email, emailAccountPolicy);
                        break;
                    case KnoxEmailAccount.STATUS_COMPLETED:
                    case KnoxEmailAccount.STATUS_PENDING:
                        // An address that ExchangeUtil reports as a duplicate is parked as
                        // STATUS_DUPLICATE and nothing else happens.
                        if (ExchangeUtil.isEmailDuplicate(email.emailAddress)) {
                            LogUtil.debug(TAG, "checkAccountWasDuplicated");
                            KnoxProviderUtils.updateEmailAccounts(email, accountId, KnoxEmailAccount.STATUS_DUPLICATE);
                            break;
                        }
                        // Only STATUS_COMPLETED adds a missing account. A STATUS_PENDING profile with no account
                        // found is left as it is.
                        if(accountId < 0 && email.status == KnoxEmailAccount.STATUS_COMPLETED) {
                            addAccount(email, emailAccountPolicy);
                        }else if(accountId>=0){
                            // When the live account's logins differ from the profile's, the
                            // profile is only re-marked STATUS_UPDATE here and none of its
                            // settings are written in this case.
                            if (checkDuplicateConfiguredAccount(email, emailAccountPolicy)){
                                KnoxProviderUtils.updateEmailAccounts(email, accountId, KnoxEmailAccount.STATUS_UPDATE);
                            }else {
                                updatePolicy(email, emailAccountPolicy, accountId);
                                // updatePolicy may change email.accountId when an address change
                                // gives the account a new id, so the provider row is rewritten
                                // only when the status or the id differs. Example: a PENDING
                                // profile matched to id 5 is rewritten as COMPLETED with id 5, and
                                // a COMPLETED profile whose id moves from 5 to 9 is rewritten with
                                // 9.
                                if(email.status != KnoxEmailAccount.STATUS_COMPLETED || accountId != email.accountId) {
                                    KnoxProviderUtils.updateEmailAccounts(email, email.accountId, KnoxEmailAccount.STATUS_COMPLETED);
                                }
                            }
                        }
                        break;
                    case KnoxEmailAccount.STATUS_UPDATE:
                        // Unlike the STATUS_COMPLETED and STATUS_PENDING cases, there is no accountId check here. updatePolicy
                        // simply returns if the stored id has no account details.
                        if (!checkDuplicateConfiguredAccount(email, emailAccountPolicy)){
                            // checkDuplicateConfiguredAccount compares the account at the stored
                            // email.accountId, whereas updatePolicy is given the id matched by
                            // getEmailAccountId.
                            updatePolicy(email, emailAccountPolicy, accountId);
                            if(email.status != KnoxEmailAccount.STATUS_COMPLETED || accountId != email.accountId) {
                                KnoxProviderUtils.updateEmailAccounts(email, email.accountId, KnoxEmailAccount.STATUS_COMPLETED);
                            }
                        }
                        break;
                    case KnoxEmailAccount.STATUS_DELETED:
                        deleteAccount(email, emailAccountPolicy);
                        break;
                    case KnoxEmailAccount.STATUS_UNKNOWN:
                        // With no matching live account, the profile is parked as STATUS_DUPLICATE
                        // if ExchangeUtil reports its address as a duplicate, otherwise it is
                        // added.
                        if(accountId < 0) {
                            if (ExchangeUtil.isEmailDuplicate(email.emailAddress)){
                                LogUtil.debug(TAG, "checkAccountWasDuplicated");
                                KnoxProviderUtils.updateEmailAccounts(email, accountId, KnoxEmailAccount.STATUS_DUPLICATE);
                            }else {
                                addAccount(email, emailAccountPolicy);
                            }
                            break;
                        }
                        // With a live account, this follows the same login comparison as the
                        // STATUS_COMPLETED and STATUS_PENDING cases.
                        if (checkDuplicateConfiguredAccount(email, emailAccountPolicy)){
                            KnoxProviderUtils.updateEmailAccounts(email, accountId, KnoxEmailAccount.STATUS_UPDATE);
                        }else {
                            updatePolicy(email, emailAccountPolicy, accountId);
                            // Here the status is always rewritten to STATUS_COMPLETED, even when nothing changed.
                            KnoxProviderUtils.updateEmailAccounts(email, email.accountId, KnoxEmailAccount.STATUS_COMPLETED);
                        }
                        break;
                    case KnoxEmailAccount.STATUS_DUPLICATE:
                        // Once the address is no longer a duplicate, the profile is reset to
                        // STATUS_NEW and added in the same pass.
                        if (!ExchangeUtil.isEmailDuplicate(email.emailAddress)){
                            LogUtil.debug(TAG, "checkAccountNotDuplicateAnyMore");
                            KnoxProviderUtils.updateEmailAccounts(email, accountId, KnoxEmailAccount.STATUS_NEW);
                            addAccount(email,emailAccountPolicy);
                        }
                        break;
                    default:
                        LogUtil.debug(TAG, "status error");
                        break;
                }
            }
            // Reached only when no SecurityException left the loop; profiles whose add or update
            // failed without throwing still count as applied.
            polcy.setPolicyApplied(true);

        }catch(SecurityException e){
            LogUtil.warning(TAG, "Failed to apply email account policy. \n" + e);
            KnoxNotificationUtils.notify("knox_email_account", false);
        }
    }

    /**
     * Returns the id from addNewAccount, which counts as a failure when negative. On success the
     * provider row moves to STATUS_PENDING with that id, a notification is posted and an
     * accounts-changed broadcast is sent; on failure only a log line is written and the profile
     * keeps its status.
     */
    private long addAccount(KnoxEmailAccount email, EmailAccountPolicy emailAccountPolicy) {
        // Clears any pending entry with the same address, protocol and server before adding the
        // account.
        emailAccountPolicy.removePendingAccount(email.emailAddress, email.incomingProtocol, email.incomingServerAddress);

        // The profile fields are passed by position, and the incoming SSL, TLS and certificate
        // flags come after the outgoing ones in this call, so reordering arguments here changes
        // which server each flag applies to.
        long accountId = emailAccountPolicy.addNewAccount(
                email.emailAddress,
                email.incomingProtocol,
                email.incomingServerAddress,
                email.incomingServerPort,
                email.incomingServerLogin,
                email.incomingServerPassword,
                email.outgoingProtocol,
                email.outgoingServerAddress,
                email.outgoingServerPort,
                email.outgoingServerLogin,
                email.outgoingServerPassword,
                email.outgoingServerUseSSL,
                email.outgoingServerUseTLS,
                email.outgoingServerAcceptAllCertificates,
                email.incomingServerUseSSL,
                email.incomingServerUseTLS,
                email.incomingServerAcceptAllCertificates,
                email.signature,
                email.isNotify
        );

        if (accountId >= 0) {
            // The provider row gets the new account id.
            KnoxProviderUtils.updateEmailAccounts(email, accountId, KnoxEmailAccount.STATUS_PENDING);
            KnoxNotificationUtils.notify("knox_email_account", false);
            emailAccountPolicy.sendAccountsChangedBroadcast();
            LogUtil.debug(TAG, "Add new email account successful");
        } else {
            LogUtil.debug(TAG, "Add new email account failed");
        }

        return accountId;
    }

    /**
     * Returns the id of the first account that matches on incoming login, outgoing login or
     * address, or EMAIL_ACCOUNT_NOT_FOUND if none matches. TextUtils.equals treats two nulls as equal, so an account
     * with no host auth matches a profile whose login is null.
     */
    private long getEmailAccountId(KnoxEmailAccount emailAccount, EmailAccountPolicy emailPolicy) {
        LogUtil.debug(TAG, "getEmailAccountId--->begin");
        long accountId = KnoxEmailAccount.EMAIL_ACCOUNT_NOT_FOUND;
        Account[] accounts = emailPolicy.getAllEmailAccounts();

        if (accounts != null) {
            for (Account account : accounts) {
                String incomingServerLogin = null;
                String outgoingServerLogin = null;
                if (account.mHostAuthRecv != null) {
                    incomingServerLogin = account.mHostAuthRecv.mLogin;
                }

                if (account.mHostAuthSend != null) {
                    outgoingServerLogin = account.mHostAuthSend.mLogin;
                }

                LogUtil.debug(TAG, "incomingServerLogin=" + incomingServerLogin + ", outgoingServerLogin=" + outgoingServerLogin + ", emailaddress="+ account.mEmailAddress);
                // Matching any one of the three fields is enough, and the first account in the
                // container's order wins; for example, two accounts sharing the profile's outgoing
                // login resolve to whichever is listed first.
                if (TextUtils.equals(incomingServerLogin, emailAccount.incomingServerLogin) ||
                        TextUtils.equals(outgoingServerLogin, emailAccount.outgoingServerLogin) ||
                       TextUtils.equals(account.mEmailAddress, emailAccount.emailAddress)) {
                    accountId = account.mId;
                    break;
                }
            }
        }

        // Only an empty stored id is filled. A stored id is kept even when the match found a
        // different account or none, while the matched id is still what gets returned.
        if(emailAccount.accountId == KnoxEmailAccount.EMAIL_ACCOUNT_NOT_FOUND){
            emailAccount.accountId = accountId;
        }

        LogUtil.debug(TAG, "getEmailAccountId--->end, accountId=" + accountId);
        return accountId;
    }

    /**
     * Looks up the account by the id stored on the profile, not a freshly matched one. Returns
     * true when its incoming or outgoing login differs from the profile's, and false when no
     * account has that id. Example: stored logins a and b against profile logins a and c gives
     * true.
     */
    private boolean checkDuplicateConfiguredAccount(KnoxEmailAccount emailAccount, EmailAccountPolicy emailPolicy) {
        LogUtil.debug(TAG, "checkDuplicateConfiguredAccount--->begin");
        boolean result = false;
        long accountIdInNandC = emailAccount.accountId;

        Account account = emailPolicy.getAccountDetails(accountIdInNandC);
        if (account != null) {
            String incomingServerLogin = null;
            String outgoingServerLogin = null;
            if (account.mHostAuthRecv != null) {
                incomingServerLogin = account.mHostAuthRecv.mLogin;
            }

            if (account.mHostAuthSend != null) {
                outgoingServerLogin = account.mHostAuthSend.mLogin;
            }

            LogUtil.debug(TAG, "incomingServerLogin=" + incomingServerLogin + ", outgoingServerLogin=" + outgoingServerLogin);
            LogUtil.debug(TAG, "emailAccount.incomingServerLogin=" + emailAccount.incomingServerLogin + ", emailAccount.outgoingServerLogin=" + emailAccount.outgoingServerLogin);

            if(!(TextUtils.equals(incomingServerLogin, emailAccount.incomingServerLogin) && TextUtils.equals(outgoingServerLogin, emailAccount.outgoingServerLogin))) {
                result = true;
            }
        }

        LogUtil.debug(TAG, "checkDuplicateConfiguredAccount--->end, result=" + result);
        return result;
    }

    /**
     * Looks the account up by incoming login, server and protocol first, then falls back to the id
     * stored on the profile. The broadcast goes out only when the container reports that the
     * delete succeeded.
     */
    private boolean deleteAccountFromEmailApp(KnoxEmailAccount email, EmailAccountPolicy emailAccountPolicy){
        long accountId = emailAccountPolicy.getAccountId(email.incomingServerLogin, email.incomingServerAddress, email.incomingProtocol);

        if (accountId == KnoxEmailAccount.EMAIL_ACCOUNT_NOT_FOUND){
            accountId = email.accountId;
        }

        LogUtil.debug(TAG, "remove account Id=" + accountId);

        boolean result = emailAccountPolicy.deleteAccount(accountId);
        LogUtil.debug(TAG, "Remove email account: " + result);
        try {
            // Blocks the calling thread for one second after every delete attempt, including the
            // delete-then-add in STATUS_NEW.
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            LogUtil.debug(TAG, ex.getMessage());
        }
        if(result){
            emailAccountPolicy.sendAccountsChangedBroadcast();
        }

        return result;
    }

    /**
     * When the container delete fails, a pending entry with the same address, protocol and server
     * is removed instead. The provider row for email.id is deleted either way, so the profile is
     * gone afterwards even if the account remains.
     */
    private boolean deleteAccount(KnoxEmailAccount email, EmailAccountPolicy emailAccountPolicy){
        boolean isRemoved = deleteAccountFromEmailApp(email, emailAccountPolicy);
        if(!isRemoved){
            LogUtil.debug(TAG, "accountId<0,so invoke removePendingAccount()");
            emailAccountPolicy.removePendingAccount(email.emailAddress, email.incomingProtocol, email.incomingServerAddress);
        }

        KnoxProviderUtils.deleteEmailAccount(email.id);

        return isRemoved;
    }

    /**
     * Reads the account's current details once and calls a setter only for settings that differ.
     * In the branches where host auth is missing, every incoming or outgoing setting is written
     * instead. When no details exist it returns at once, leaving email.accountId unchanged and
     * sending no broadcast.
     */
    private void updatePolicy(KnoxEmailAccount email, EmailAccountPolicy emailAccountPolicy, long oldAccountId) {
        LogUtil.debug(TAG, "updatePolicy--start");
        long accountId = oldAccountId;

        Account oldAccount = emailAccountPolicy.getAccountDetails(oldAccountId);
        if (oldAccount == null) {
            LogUtil.debug(TAG, "account is null,, accid=" + oldAccountId );
            return;
        }

        if (oldAccount.mEmailNotificationVibrateAlways != email.alwaysVibrate) {
            emailAccountPolicy.setAlwaysVibrateOnEmailNotification(email.alwaysVibrate, accountId);
        }

        // This only switches the default on; a profile with isDefault false never clears an
        // existing default.
        if (!oldAccount.mIsDefault && email.isDefault) {
            emailAccountPolicy.setAsDefaultAccount(accountId);
        }

        // A null name leaves the current display name untouched.
        if (email.name != null && !email.name.equals(oldAccount.mDisplayName)) {
            emailAccountPolicy.setAccountName(email.name, accountId);
        }

        if(oldAccount.mHostAuthRecv != null) {
            if(oldAccount.mHostAuthRecv.mAcceptAllCertificates != email.incomingServerAcceptAllCertificates) {
                emailAccountPolicy.setInComingServerAcceptAllCertificates(email.incomingServerAcceptAllCertificates, accountId);
            }

            if(oldAccount.mHostAuthRecv.mPort != email.incomingServerPort){
                emailAccountPolicy.setInComingServerPort(email.incomingServerPort, accountId);
            }

            if(oldAccount.mHostAuthRecv.mUseSSL != email.incomingServerUseSSL){
                emailAccountPolicy.setInComingServerSSL(email.incomingServerUseSSL, accountId);
            }
            // Changing the server address may give the account a new id
            if (!TextUtils.equals(email.incomingServerAddress, oldAccount.mHostAuthRecv.mAddress)){
                accountId = emailAccountPolicy.setInComingServerAddress(email.incomingServerAddress, accountId);
                LogUtil.debug(TAG, "Update incoming server address : " + email.incomingServerAddress + ", new account id=" + accountId);
            }

            // The protocol setter gets the id the address change may have just returned; its
            // result is only logged.
            if (!TextUtils.equals(email.incomingProtocol, oldAccount.mHostAuthRecv.mProtocol)){
                boolean result = emailAccountPolicy.setInComingProtocol(email.incomingProtocol, accountId);
                LogUtil.debug(TAG, "Update incoming protocol : " + email.incomingProtocol + ", result=" + result);
            }
        }else{
            //add new entry for AccountHostRecv
            emailAccountPolicy.setInComingServerAcceptAllCertificates(email.incomingServerAcceptAllCertificates, accountId);
            emailAccountPolicy.setInComingServerPort(email.incomingServerPort, accountId);
            emailAccountPolicy.setInComingServerSSL(email.incomingServerUseSSL, accountId);
            // Here the address is set without comparison, so accountId can be replaced in this
            // branch as well.
            accountId = emailAccountPolicy.setInComingServerAddress(email.incomingServerAddress, accountId);
            LogUtil.debug(TAG, "Update incoming server address : " + email.incomingServerAddress + ", new account id=" + accountId);

        }

        // Send Part
        if(oldAccount.mHostAuthSend != null) {
            // These setters use the id left by the incoming block, which may already differ from
            // oldAccountId.
            if(oldAccount.mHostAuthSend.mAcceptAllCertificates != email.outgoingServerAcceptAllCertificates) {
                emailAccountPolicy.setOutGoingServerAcceptAllCertificates(email.outgoingServerAcceptAllCertificates , accountId);
            }

            if(oldAccount.mHostAuthSend.mPort != email.outgoingServerPort){
                emailAccountPolicy.setOutGoingServerPort(email.outgoingServerPort, accountId);
            }

            if(oldAccount.mHostAuthSend.mUseSSL != email.outgoingServerUseSSL){
                emailAccountPolicy.setOutGoingServerSSL(email.outgoingServerUseSSL, accountId);
            }

            if (!TextUtils.equals(email.outgoingServerAddress, oldAccount.mHostAuthSend.mAddress)){
                accountId = emailAccountPolicy.setOutGoingServerAddress(email.outgoingServerAddress, accountId);
                LogUtil.debug(TAG, "Update outgoing server address : " + email.outgoingServerAddress+ ", new account id=" + accountId);
            }
        }else{
            //add new entry for AccountHostSend
            emailAccountPolicy.setOutGoingServerAcceptAllCertificates(email.outgoingServerAcceptAllCertificates , accountId);
            emailAccountPolicy.setOutGoingServerPort(email.outgoingServerPort, accountId);
            emailAccountPolicy.setOutGoingServerSSL(email.outgoingServerUseSSL, accountId);
            accountId = emailAccountPolicy.setOutGoingServerAddress(email.outgoingServerAddress, accountId);
            LogUtil.debug(TAG, "Update outgoing server address : " + email.outgoingServerAddress+ ", new account id=" + accountId);
        }

        // The address change runs after both server blocks, so it receives the id they produced
        // and may replace it once more.
        if (!TextUtils.equals(email.emailAddress, oldAccount.mEmailAddress)){
            accountId = emailAccountPolicy.setEmailAddress(email.emailAddress, accountId);
            LogUtil.debug(TAG, "Update email address..., new Account Id : " + accountId);
        }
        // A null signature never clears an existing one.
        if (email.signature != null && !StringUtils.equals(oldAccount.mSignature, email.signature)) {
            emailAccountPolicy.setSignature(email.signature, accountId);
            LogUtil.debug(TAG, "actually setSignature" + email.signature);
        }
        // Unlike name and signature, the sender name is written whenever the current one is null
        // or differs, even when email.sender is null.
        if (oldAccount.mSenderName == null || !oldAccount.mSenderName.equals(email.sender)) {
            emailAccountPolicy.setSenderName(email.sender, accountId);
            LogUtil.debug(TAG,"actually setSenderName" + email.sender);
        }
        if (oldAccount.mEmailNotificationVibrateWhenSilent != email.silentVibrate) {
            emailAccountPolicy.setSilentVibrateOnEmailNotification(email.silentVibrate, accountId);
            LogUtil.debug(TAG, "actually setSilentVibrateOnEmailNotification" + email.silentVibrate);
        }

        // The last id returned by any address setter is stored on the profile, and applyPolicy
        // compares it against the matched id.
        email.accountId = accountId;

        // The broadcast is sent even when no setter was called.
        emailAccountPolicy.sendAccountsChangedBroadcast();
        LogUtil.debug(TAG, "updatePolicy--end");
    }

    /**
     * Replaces the held policy with a fresh copy of the provider's email account rows; applyPolicy
     * walks exactly this list.
     */
    @Override
    public void loadPolicy() {
        List<KnoxEmailAccount> accounts = KnoxProviderUtils.getEmailAccounts();
        setPolicy(new KnoxEmailAccountPolicy(accounts));
    }

    /**
     * Fetches EmailAccountPolicy through the current container manager's
     * EnterpriseContainerManager on every call.
     */
    EmailAccountPolicy provideEmailAccountPolicy() {
        AbstractKnoxManager knoxManager = AbstractKnoxManager.getKnoxInstance();
        EnterpriseContainerManager ecm = knoxManager.getEnterpriseContainerManager();
        return ecm.getEmailAccountPolicy();
    }

    /**
     * A null policy yields null instead of a call on it.
     */
    Account[] getAllEmailAccounts(EmailAccountPolicy emailAccountPolicy) {
        return (emailAccountPolicy == null) ? null : emailAccountPolicy.getAllEmailAccounts();
    }

    /**
     * Wraps the input address in a ComparableEmailAccount and leaves the duplicate test against
     * the given accounts to CompareUtil; the varargs may be empty.
     */
    public boolean isEmailAccountDuplicate(String inputEmailAddress, Account... existingEmailAccounts) {
        CompareUtil.ComparableEmailAccount emailAccount = new CompareUtil.ComparableEmailAccount(inputEmailAddress);
        return CompareUtil.isDuplicate(emailAccount, existingEmailAccounts);
    }

}
