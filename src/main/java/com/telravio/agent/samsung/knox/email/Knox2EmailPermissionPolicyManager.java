/*
 * Applies an email permission policy inside a Knox container. For each address the policy lists,
 * it turns off forwarding or HTML mail, and for other accounts on the device it turns them back
 * on. It also sets whether new email accounts may be added. loadPolicy reads the settings through
 * KnoxProviderUtils and stores them with setPolicy, and applyPolicy works on that stored policy
 * through getPolicy. Each outcome is counted and keyed into a status map, which is sent with the
 * totals to KnoxNotificationUtils.notify. After a run the policy is marked applied, so later calls
 * return early while it still reports applied.
 */
package com.telravio.agent.samsung.knox.email;

import android.app.enterprise.Account;
import android.app.enterprise.EmailAccountPolicy;
import android.app.enterprise.EmailPolicy;
import android.app.enterprise.ExchangeAccountPolicy;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.agent.Knox2Manager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.container.KnoxContainerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Knox2EmailPermissionPolicyManager extends AbstractKnoxPolicyManager {

    private static final String TAG = "KnoxEmailPermissionPolicyManager";

    /**
     * Shared instance, created lazily by getInstance and reused afterwards.
     */
    private static Knox2EmailPermissionPolicyManager sInstance = null;

    private Knox2EmailPermissionPolicyManager() {
    }
    
    /**
     * Returns the shared instance and builds it on the first call.
     */
    public static Knox2EmailPermissionPolicyManager getInstance(){
        if (sInstance == null){
            sInstance = new Knox2EmailPermissionPolicyManager();
        }
        return sInstance;
    }
    
    @Override
    public boolean isAllowed() {
        // 91: container is active
        return AbstractKnoxManager.getKnoxInstance().getContainerStatus() == 91;
    }
    
    /**
     * Command-specific checks are not supported, so callers must use the no-argument isAllowed.
     */
    @Override
    public boolean isAllowed(int command) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void applyPolicy() {
        // Nothing is touched unless the container status check passes, and nothing is reported in
        // that case.
        if(!isAllowed()){
            LogUtil.info(TAG, "Not in the right states to apply policy.");
            return;
        }
        // Makes repeated calls cheap: a policy already marked applied is not pushed to the device
        // again.
        if(getPolicy().isPolicyApplied()){
            LogUtil.info(TAG, "Policy was applied.");
            return;
        }
        
        KnoxEmailPermissionPolicy policy = (KnoxEmailPermissionPolicy)getPolicy();
        try {
            // The cast requires the current Knox instance to be a Knox2Manager; a
            // ClassCastException is not caught by the handlers below.
            Knox2Manager knoxManager = (Knox2Manager)AbstractKnoxManager.getKnoxInstance();
            KnoxContainerManager ecm = knoxManager.getKnoxContainerManager();
            EmailAccountPolicy emailAccountPolicy = ecm.getEmailAccountPolicy();
            EmailPolicy emailPolicy = ecm.getEmailPolicy();
            ExchangeAccountPolicy easPolicy = ecm.getExchangeAccountPolicy();
            int totalItems = 0;
            int appliedItems = 0;
            // Keys are a setting prefix plus the email address, or a fixed key for account
            // addition; each value tells whether that item ended up disabled or set as asked.
            HashMap<String, Boolean> statusDetails = new HashMap<String, Boolean>();
            // Copying into sets drops duplicate addresses and lets matched addresses be removed as
            // device accounts are handled, so whatever is left is processed by the loops after the
            // account walk. For example, a forwarding list [a, a, b] and an HTML list [a] add 3 to
            // totalItems.
            Set<String> emailsForwardings = new HashSet<String>();
            emailsForwardings.addAll(policy.getAllowedEmailForwardings());
            Set<String> emailsAllowHtmls = new HashSet<String>();
            emailsAllowHtmls.addAll(policy.getAllowedHtmlEmails());
            totalItems += emailsForwardings.size() + emailsAllowHtmls.size();
            // Regular and Exchange accounts go into one list, and a null array from either source
            // is skipped.
            Account[] emails = emailAccountPolicy.getAllEmailAccounts();
            Account[] exchanges = easPolicy.getAllEASAccounts();
            List<Account> accounts = new ArrayList<Account>();
            if (emails != null) {
                for (Account account : emails) {
                    accounts.add(account);
                }
            }
            if (exchanges != null) {
                for (Account account : exchanges) {
                    accounts.add(account);
                }
            }
            if (accounts != null) {
                for (Account account : accounts) {
                    LogUtil.debug(TAG, "handle account:" + account.mEmailAddress);
                    // Starts true so that a setting which is already off counts as applied without
                    // calling the setter.
                    boolean isApplied = true;
                    if (emailsForwardings.contains(account.mEmailAddress)) {
                        if (emailPolicy.getAllowEmailForwarding(account.mEmailAddress)) {
                            isApplied = emailPolicy.setAllowEmailForwarding(account.mEmailAddress, false);
                            LogUtil.debug(TAG, "actually setAllowEmailForwarding0:false");
                        }
                        LogUtil.info(TAG, "Set allow email forwarding for " + account.mEmailAddress + ", result=" + isApplied);
                        statusDetails.put("knox_email_permission_allow_forwarding" + account.mEmailAddress, isApplied);
                        if (isApplied) {
                            appliedItems++;
                        }
                        // Removing the address keeps the leftover loop from handling it twice. A
                        // second account with the same address then reaches the else-if, finds the
                        // address in the policy list, and is neither changed nor counted.
                        emailsForwardings.remove(account.mEmailAddress);
                    } else if (!policy.getAllowedEmailForwardings().contains(account.mEmailAddress)) {
                        // Addresses outside the policy get forwarding switched back on; this
                        // result is not counted or logged.
                        emailPolicy.setAllowEmailForwarding(account.mEmailAddress, true);// allow forwarding by default
                    }
                    
                    if (emailsAllowHtmls.contains(account.mEmailAddress)) {
                        // Reset here because the forwarding block above may have left isApplied
                        // false.
                        isApplied = true;
                        if(emailPolicy.getAllowHtmlEmail(account.mEmailAddress)){
                            isApplied = emailPolicy.setAllowHtmlEmail(account.mEmailAddress, false);
                            LogUtil.debug(TAG, "actually setAllowHtmlEmail0:false");
                        }
                        LogUtil.info(TAG, "Set allowed html email for " + account.mEmailAddress + ", result=" + isApplied);
                        statusDetails.put("knox_email_permission_allow_html" + account.mEmailAddress, isApplied);
                        if (isApplied) {
                            appliedItems++;
                        }
                        emailsAllowHtmls.remove(account.mEmailAddress);
                    } else if (!policy.getAllowedHtmlEmails().contains(account.mEmailAddress)) {
                        // As with forwarding, HTML mail is re-enabled for unlisted addresses, and
                        // the result is not tracked.
                        emailPolicy.setAllowHtmlEmail(account.mEmailAddress, true);// allow html email by default
                    }
                }
            } else {
                LogUtil.debug(TAG, "getAllEmailAccounts is null");
            }
            // Addresses with no matching account on the device are still set per address and
            // counted, just as matched ones are.
            for (String account : emailsForwardings) {
                boolean isApplied = true;
                if (emailPolicy.getAllowEmailForwarding(account)) {
                    isApplied = emailPolicy.setAllowEmailForwarding(account, false);
                    LogUtil.debug(TAG, "actually setAllowEmailForwarding1:false");
                }
                LogUtil.info(TAG, "Set allow email forwarding for " + account + ", result=" + isApplied);
                statusDetails.put("knox_email_permission_allow_forwarding" + account, isApplied);
                if (isApplied) {
                    appliedItems++;
                }
            }
            for (String account : emailsAllowHtmls) {
                boolean isApplied = true;
                if (emailPolicy.getAllowHtmlEmail(account)) {
                    isApplied = emailPolicy.setAllowHtmlEmail(account, false);
                    LogUtil.debug(TAG, "actually setAllowHtmlEmail1:false");
                }
                LogUtil.info(TAG, "Set allowed html email for " + account + ", result=" + isApplied);
                statusDetails.put("knox_email_permission_allow_html" + account, isApplied);
                if (isApplied) {
                    appliedItems++;
                }
            }
            // Account addition always adds one item to the totals. The setter runs only when the
            // current device value differs from the policy value.
            boolean isApplied = true;
            if(emailPolicy.isAccountAdditionAllowed() != policy.isAllowAccountAddition()){
                isApplied = emailPolicy.allowAccountAddition(policy.isAllowAccountAddition());
                LogUtil.debug(TAG, "actually allowAccountAddition:" + policy.isAllowAccountAddition());
            }
            LogUtil.info(TAG, "Set allow account addition to " + policy.isAllowAccountAddition() + ", result=" + isApplied);
            statusDetails.put("knox_email_permission_addition", isApplied);
            totalItems++;
            if (isApplied) {
                appliedItems++;
            }
            // Marked applied even when some items failed; failures show up as appliedItems being
            // lower than totalItems in the notification.
            policy.setPolicyApplied(true);
            KnoxNotificationUtils.notify("knox_email_permission", totalItems, appliedItems, statusDetails);
        } catch (SecurityException e) {
            LogUtil.warning(TAG, "Failed to apply email permission policy. \n"+e);
            KnoxNotificationUtils.notify("knox_email_permission", false);
        } catch (NoSuchMethodError e) {
            LogUtil.warning(TAG, "Api is not supported", e);
            KnoxNotificationUtils.notify("knox_email_permission", false);
        }
    }

    @Override
    public void loadPolicy() {
        // Replaces any earlier policy with a fresh one built from the stored email permission
        // settings.
        KnoxEmailPermissionPolicy policy = new KnoxEmailPermissionPolicy(KnoxProviderUtils.getEmailPermissions());
        setPolicy(policy);
    }

}
