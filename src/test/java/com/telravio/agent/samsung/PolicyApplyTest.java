/*
 * Robolectric tests that put policy rows into the agent's content provider through Host, run the
 * agent's apply path over the Knox binder, and read the Knox managers back to check each value
 * arrived. Each test starts the host, binds with a container, seeds rows and flags, then calls
 * applyPendingPolicies or syncKnoxPolicy with a code. It checks both the device state and the
 * provider's rows, flags and notes afterwards. Several tests also show the apply-once rule: a
 * change made on the device survives a later apply until the area is marked changed. kcm, field,
 * exchange and row build managers, read private fields, and build or find provider rows.
 */
package com.telravio.agent.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.enterprise.Account;
import android.content.ContentValues;
import android.preference.PreferenceManager;

import com.sec.enterprise.knox.EnterpriseSSOPolicy;
import com.sec.enterprise.knox.container.KnoxContainerManager;
import com.telravio.agent.samsung.aidl.IKnoxAgentService;
import com.telravio.agent.samsung.utils.KnoxSharedPreferenceUtil;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** KNOX2: the policies put in the provider are applied to the container through the Knox binder. */
@RunWith(RobolectricTestRunner.class)
public class PolicyApplyTest {

    /** Lets what the device and the app still run finish before the test's environment goes. */
    @After
    public void settle() {
        Host.settle();
    }
    /**
     * Returns a new manager on every call. The tests depend on each fresh instance seeing the same
     * container state, since they read back through it what the agent applied through its own
     * instance.
     */
    static KnoxContainerManager kcm() {
        return new KnoxContainerManager(100);
    }

    /**
     * Looks only at fields declared on the object's own runtime class, not its superclasses, and
     * throws NoSuchFieldException if the name is absent. The tests use it to reach state that the
     * Knox policies expose no getter for.
     */
    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** With no status row every policy counts as changed: each manager runs on empty tables. */
    @Test
    public void emptyProviderIsHarmless() throws Exception {
        Host.start();
        IKnoxAgentService knox = Host.withContainer();
        assertEquals(0, knox.applyPendingPolicies());
        // The three sync codes also succeed with no rows at all. Each one runs only its own area.
        assertTrue(knox.syncKnoxPolicy(102));
        assertTrue(knox.syncKnoxPolicy(105));
        assertTrue(knox.syncKnoxPolicy(121));
        // a provider that is not installed answers no cursor: harmless too
        ShadowContentResolver.registerProviderInternal(Host.AUTHORITY, null);
        assertEquals(0, knox.applyPendingPolicies());
    }

    @Test
    public void passcodeAndEnforcedPasswordChange() throws Exception {
        Host.start();
        IKnoxAgentService knox = Host.withContainer();
        // Flags start at 1. After the apply the passcode flag reads 0, and the later re-apply
        // shows that a 0 flag makes the area skip.
        Host.flags(1);
        // Every value is stored as a string whatever its type: plain numbers, "false", and a JSON
        // array for the forbidden strings.
        Host.put("passcodes", "policykey", 5004, "policyvalue", "5");
        Host.put("passcodes", "policykey", 5013, "policyvalue", "8");
        Host.put("passcodes", "policykey", 5002, "policyvalue", "3");
        Host.put("passcodes", "policykey", 5006, "policyvalue", "30");
        Host.put("passcodes", "policykey", 5010, "policyvalue", "60");
        Host.put("passcodes", "policykey", 5001, "policyvalue", "false");
        Host.put("passcodes", "policykey", 5011, "policyvalue", "[\"acme\"]");
        assertEquals(0, knox.applyPendingPolicies());
        android.app.enterprise.PasswordPolicy pp = kcm().getPasswordPolicy();
        android.app.enterprise.BasePasswordPolicy bp = kcm().getBasePasswordPolicy();
        assertEquals(5, pp.getMaximumFailedPasswordsForDeviceDisable());
        assertEquals(3, pp.getMaximumCharacterOccurences());
        assertFalse(pp.isPasswordVisibilityEnabled());
        assertEquals(List.of("acme"), pp.getForbiddenStrings(true));
        assertEquals(8, bp.getPasswordMinimumLength(null));
        // The row value 30 arrives as days turned into milliseconds: 30 × 86400000 = 2592000000.
        assertEquals(30L * 86400000, bp.getPasswordExpirationTimeout(null));
        // The row value 60 arrives as 60000, so it is read as seconds and stored as milliseconds.
        assertEquals(60000, bp.getMaximumTimeToLock(null));
        // No row sets the history length, so it stays at 0.
        assertEquals(0, bp.getPasswordHistoryLength(null));
        // A note of 1 under the area's name follows a successful apply. The failed manual Exchange
        // update further down leaves 3 instead.
        assertEquals(Integer.valueOf(1), Host.notes().get("knox_passcode"));
        assertEquals("0", Host.flag("passcode"));
        // The rules above ask for a new password; the change is enforced and the request cleared
        assertEquals(Boolean.TRUE, field(pp, "pwdChangeEnforced"));
        // The read defaults to true, so false proves the agent wrote the preference rather than
        // leaving it unset.
        assertFalse(KnoxSharedPreferenceUtil.getBoolean("KNOX_PREFS_ENFORCE_CONTAINER_PASSWORD_CHANGE", true));
        // applied once: a device change is not undone until the policy changes
        pp.setMaximumFailedPasswordsForDeviceDisable(9);
        knox.applyPendingPolicies();
        assertEquals(9, pp.getMaximumFailedPasswordsForDeviceDisable());
        // Marking the area changed is what makes the next apply write the provider's 5 again.
        Host.changed("passcode");
        knox.applyPendingPolicies();
        assertEquals(5, pp.getMaximumFailedPasswordsForDeviceDisable());
    }

    @Test
    public void ssoWhitelistAndCustomerInfo() throws Exception {
        Host.start();
        IKnoxAgentService knox = Host.withContainer();
        // Setup for the SSO step: the service is marked installed in the default preferences. An
        // existing whitelist holding com.old is added next.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_sso_service_installed", true).commit();
        EnterpriseSSOPolicy sso = kcm().getEnterpriseSSOPolicy();
        sso.setSSOCustomerId("telravio", "cust1");
        sso.setSSOWhiteList("telravio", "cust1", List.of("com.old"));
        Host.put("userinfo", "customer_id", "cust1", "company", "Acme", "customer_icon", "acme.png");
        // Status 1 means allow and status 2 means remove. After the apply com.app is allowed,
        // com.old is not, and the status-2 row is gone from the provider, leaving one row.
        Host.put("ssos", "package_name", "com.app", "status", 1, "source", 0);
        Host.put("ssos", "package_name", "com.old", "status", 2, "source", 0);
        assertEquals(0, knox.applyPendingPolicies());
        assertTrue(sso.isSSOReady("telravio"));
        assertTrue(sso.getAppAllowedState("telravio", "com.app"));
        assertFalse(sso.getAppAllowedState("telravio", "com.old"));
        // The company and icon from the userinfo row are stored as a pair under the "telravio"
        // key.
        assertEquals("[Acme, acme.png]", java.util.Arrays.toString(((Map<String, String[]>) field(sso, "customerInfo")).get("telravio")));
        assertEquals(1, Host.rows("ssos").size());
        assertEquals(Integer.valueOf(1), Host.notes().get("knox_sso"));
    }

    static Object[] exchange(String correlationId, int status, String email, Object... more) {
        Object[] base = {"target", "2", "status", status, "email", email, "server", "mail.acme.com",
            "userid", email.substring(0, email.indexOf('@')), "domain", "ACME", "correlationid", correlationId,
            "payloaddisplayname", "Work " + correlationId, "passedsync", 7};
        // copyOf pads the array with nulls for the extra slots, and arraycopy then fills them from
        // more.
        Object[] all = java.util.Arrays.copyOf(base, base.length + more.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return all;
    }

    /**
     * Linear search returning the first row whose column equals value, or null when none does. The
     * tests use that null to prove a row was deleted. value.equals tolerates rows where the column
     * is missing, but value itself must not be null.
     */
    static ContentValues row(String path, String key, String value) {
        for (ContentValues row : Host.rows(path)) {
            if (value.equals(row.getAsString(key))) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void exchangeAccountsAreCreatedUpdatedAndDeleted() throws Exception {
        Host.start();
        IKnoxAgentService knox = Host.withContainer();
        // Every flag starts at 0 and only exchange is marked changed, so only the Exchange area
        // should act on the following apply.
        Host.flags(0);
        Host.changed("exchange");
        android.app.enterprise.ExchangeAccountPolicy eas = kcm().getExchangeAccountPolicy();
        // Two accounts already on the device, one to be updated and one to be deleted by status.
        // Their ids go into the rows as accountid.
        long old = eas.addNewAccount("Old", "old@acme.com", "old", "ACME", 3, -2, false, "", "12.1", null, false,
                false, "mail.acme.com", true, true, false, "pw", null, 480, 1020, 62, -2, 0, 0, 3, 4, false, 1, 1, null, null);
        long upd = eas.addNewAccount("Upd", "upd@acme.com", "upd", "ACME", 3, -2, false, "", "12.1", null, false,
                false, "mail.acme.com", true, true, false, "pw", null, 480, 1020, 62, -2, 0, 0, 3, 4, false, 1, 1, null, null);
        Host.put("userinfo", "customer_id", "cust1", "company", "Acme", "customer_icon", "acme.png", "user_password", "secret");
        // Status 1 creates, 4 updates and 8 deletes. The "other" row overrides target to "1", and
        // its account is never created, which the count of 2 later confirms: upd plus new.
        Host.put("exchanges", exchange("new", 1, "new@acme.com", "ssl", 1));
        Host.put("exchanges", exchange("upd", 4, "upd@acme.com", "accountid", upd));
        Host.put("exchanges", exchange("old", 8, "old@acme.com", "accountid", old));
        Host.put("exchanges", exchange("other", 1, "safe@acme.com", "target", "1"));
        assertTrue(knox.syncKnoxPolicy(102));

        ContentValues created = row("exchanges", "correlationid", "new");
        // A created row's status is rewritten to 32, and its new account id is stored back in the
        // row.
        assertEquals("32", created.getAsString("status"));
        Account a = eas.getAccountDetails(created.getAsLong("accountid"));
        assertEquals("new@acme.com", a.mEmailAddress);
        // The login is domain, a backslash, then userid. The password comes from userinfo's
        // user_password, not from the exchanges row.
        assertEquals("ACME\\new", a.mHostAuthRecv.mLogin);
        assertEquals("secret", a.mHostAuthRecv.mPassword);
        // passedsync 7 becomes the sync lookback on both the created and the updated account.
        assertEquals(7, a.mSyncLookback);
        assertEquals("4", row("exchanges", "correlationid", "upd").getAsString("status"));
        assertEquals("Work upd", eas.getAccountDetails(upd).mDisplayName);
        assertEquals(7, eas.getAccountDetails(upd).mSyncLookback);
        assertNull(row("exchanges", "correlationid", "old"));
        assertNull(eas.getAccountDetails(old));
        assertEquals(2, eas.getAllEASAccounts().length);
        assertEquals("0", Host.flag("exchange"));

        // applied once: not again until changed; a manual update recreates the one account
        eas.setPastDaysToSync(1, upd);
        knox.applyPendingPolicies();
        assertEquals(1, eas.getAccountDetails(upd).mSyncLookback);
        // A manual update deletes the account and creates a new one with a new id, which is
        // written back into the row.
        knox.manuallyUpdateKnoxExchangeAccount("new");
        long recreated = row("exchanges", "correlationid", "new").getAsLong("accountid");
        assertTrue(recreated != created.getAsLong("accountid"));
        assertNull(eas.getAccountDetails(created.getAsLong("accountid")));
        assertEquals("new@acme.com", eas.getAccountDetails(recreated).mEmailAddress);
    }

    /** A manual Exchange update with no container is reported failed. */
    @Test
    public void manualExchangeUpdateWithoutContainerFails() throws Exception {
        Host.start();
        // bindKnox gives the binder with no container, unlike withContainer.
        IKnoxAgentService knox = Host.bindKnox();
        Host.put("exchanges", exchange("new", 32, "new@acme.com"));
        assertFalse(knox.manuallyUpdateKnoxExchangeAccount("new"));
        assertEquals(Integer.valueOf(3), Host.notes().get("knox_exchange"));
    }

    @Test
    public void emailAccountsAreAddedAndDeleted() throws Exception {
        Host.start();
        IKnoxAgentService knox = Host.withContainer();
        android.app.enterprise.EmailAccountPolicy mail = kcm().getEmailAccountPolicy();
        long gone = mail.addNewAccount("gone@acme.com", "imap", "imap.acme.com", 993, "gone", "pw", "smtp",
                "smtp.acme.com", 465, "gone", "pw", true, false, false, true, false, false, null, false);
        Host.put("userinfo", "customer_id", "cust1", "company", "Acme", "customer_icon", "acme.png", "user_password", "secret");
        Host.put("emailaccounts", "email_address", "safe@acme.com", "target", 1, "status", 0);
        Host.put("emailaccounts", "email_address", "safe2@acme.com", "target", 1, "status", 0);
        // An account id of -1 with status 0 asks for a new account. On success the row's status
        // becomes 5 and account_id holds the id.
        Host.put("emailaccounts", "name", "Mail", "email_address", "me@acme.com", "incoming_protocol", "imap",
                "incoming_server_address", "imap.acme.com", "incoming_server_port", 993, "incoming_server_login", "me",
                "incoming_server_use_ssl", 1, "outgoing_protocol", "", "outgoing_server_address", "smtp.acme.com",
                "outgoing_server_port", 465, "outgoing_server_login", "me", "signature", "Sent from Knox",
                "status", 0, "account_id", -1, "target", 2);
        Host.put("emailaccounts", "email_address", "gone@acme.com", "incoming_protocol", "imap",
                "incoming_server_address", "imap.acme.com", "incoming_server_login", "gone", "outgoing_server_login", "gone",
                "status", 2, "account_id", gone, "target", 2);
        assertTrue(knox.syncKnoxPolicy(105));
        ContentValues me = row("emailaccounts", "email_address", "me@acme.com");
        assertEquals("5", me.getAsString("status"));
        Account a = mail.getAccountDetails(me.getAsLong("account_id"));
        assertEquals("me@acme.com", a.mEmailAddress);
        assertEquals("imap", a.mHostAuthRecv.mProtocol);
        assertEquals(993, a.mHostAuthRecv.mPort);
        assertEquals("secret", a.mHostAuthRecv.mPassword);
        // An empty outgoing protocol arrives as "smtp".
        assertEquals("smtp", a.mHostAuthSend.mProtocol);
        assertEquals("Sent from Knox", a.mSignature);
        assertNull(mail.getAccountDetails(gone));
        // Status 2 removes the device account and then the row itself.
        assertNull(row("emailaccounts", "email_address", "gone@acme.com"));
        assertEquals(1, mail.getAllEmailAccounts().length);
    }

    @Test
    public void emailPermissionsAndBrowser() throws Exception {
        Host.start();
        IKnoxAgentService knox = Host.withContainer();
        Host.flags(1);
        android.app.enterprise.EmailPolicy email = kcm().getEmailPolicy();
        // The column name is spelled as the provider declares it. Type 1 turns forwarding off for
        // the address and type 2 turns HTML mail off. Type 3 with "0" turns account addition off,
        // as the asserts below show.
        Host.put("emailpermissions", "permisson_type", 1, "permission_value", "a@acme.com");
        Host.put("emailpermissions", "permisson_type", 2, "permission_value", "b@acme.com");
        Host.put("emailpermissions", "permisson_type", 3, "permission_value", "0");
        // b@acme.com has a mail and an Exchange account: both settings stay off after the second one
        Host.put("emailpermissions", "permisson_type", 1, "permission_value", "b@acme.com");
        kcm().getEmailAccountPolicy().addNewAccount("b@acme.com", "imap", "imap.acme.com", 993, "b", "pw", "smtp",
                "smtp.acme.com", 465, "b", "pw", true, false, false, true, false, false, null, false);
        kcm().getExchangeAccountPolicy().addNewAccount("B", "b@acme.com", "b", "ACME", 3, -2, false, "", "12.1", null, false,
                false, "mail.acme.com", true, true, false, "pw", null, 480, 1020, 62, -2, 0, 0, 3, 4, false, 1, 1, null, null);
        // Two browser rows carry false and two carry true. The five getters below are checked
        // against them after the apply.
        Host.put("browsers", "policykey", 5101, "policyvalue", "false");
        Host.put("browsers", "policykey", 5104, "policyvalue", "false");
        Host.put("browsers", "policykey", 5105, "policyvalue", "true");
        Host.put("browsers", "policykey", 5103, "policyvalue", "true");
        assertEquals(0, knox.applyPendingPolicies());
        assertFalse(email.getAllowEmailForwarding("a@acme.com"));
        assertTrue(email.getAllowHtmlEmail("a@acme.com"));
        assertFalse(email.getAllowHtmlEmail("b@acme.com"));
        assertFalse(email.getAllowEmailForwarding("b@acme.com"));
        assertFalse(email.isAccountAdditionAllowed());
        assertEquals(Integer.valueOf(1), Host.notes().get("knox_email_permission"));
        android.app.enterprise.BrowserPolicy browser = kcm().getBrowserPolicy();
        assertFalse(browser.getJavaScriptSetting());
        assertFalse(browser.getPopupsSetting());
        assertTrue(browser.getCookiesSetting());
        assertTrue(browser.getForceFraudWarningSetting());
        assertTrue(browser.getAutoFillSetting());
        assertEquals(Integer.valueOf(1), Host.notes().get("knox_browser"));
        assertEquals("0", Host.flag("browser"));
        assertEquals("0", Host.flag("emailpermission"));
    }

    @Test
    public void applicationListsAndStatusDrivenDeletes() throws Exception {
        Host.start();
        IKnoxAgentService knox = Host.withContainer();
        android.app.enterprise.ApplicationPolicy apps = kcm().getApplicationPolicy();
        // Device state before the apply: com.back is disabled and com.gone is whitelisted. Rows
        // with policy_status 1 undo these.
        apps.setDisableApplication("com.back");
        apps.addAppPackageNameToWhiteList("com.gone");
        // policy_status 0 applies the row and 1 reverts it. com.bad is disabled, com.back is
        // enabled again, com.ok is whitelisted and com.gone is dropped.
        Host.put("applications", "policy_type", 1, "policy_value", "com.bad", "policy_status", 0);
        Host.put("applications", "policy_type", 1, "policy_value", "com.back", "policy_status", 1);
        Host.put("applications", "policy_type", 9, "policy_value", "com.ok", "policy_status", 0);
        Host.put("applications", "policy_type", 9, "policy_value", "com.gone", "policy_status", 1);
        Host.put("applications", "policy_type", 10, "policy_value", "com.no", "policy_status", 0);
        Host.put("applications", "policy_type", 3, "policy_value", "com.short", "policy_status", 0);
        Host.put("applications", "policy_type", 4, "policy_value", "com.clear", "policy_status", 0);
        Host.put("applications", "policy_type", 2, "policy_value", "com.inst", "policy_status", 0);
        assertEquals(0, knox.applyPendingPolicies());
        assertFalse(apps.getApplicationStateEnabled("com.bad"));
        assertTrue(apps.getApplicationStateEnabled("com.back"));
        List<String> white = apps.getAppPackageNamesAllWhiteLists().get(0).entries;
        assertTrue(white.contains("com.ok"));
        assertFalse(white.contains("com.gone"));
        List<String> black = apps.getAppPackageNamesAllBlackLists().get(0).entries;
        assertTrue(black.contains("com.no"));
        // The agent also blacklists its own package and blocks uninstalling one fixed package,
        // although no row names either.
        assertTrue(black.contains(RuntimeEnvironment.getApplication().getPackageName()));
        assertTrue(((java.util.Set<?>) field(apps, "homeShortcuts")).contains("com.short"));
        assertEquals(List.of("com.clear"), apps.getPackagesFromClearDataWhiteList());
        assertEquals(List.of("com.inst"), kcm().getContainerConfigurationPolicy().getPackagesFromInstallWhiteList());
        assertFalse(apps.getApplicationUninstallationEnabled("com.telravio.sso.samsung"));
        // The eight rows become six, because the two status-1 rows are deleted once they are
        // reverted.
        assertEquals(6, Host.rows("applications").size());
        assertEquals(Integer.valueOf(1), Host.notes().get("knox_application"));
    }

    @Test
    public void restrictionsFirewallDeviceAccountAndForcedAdvancedRestrictions() throws Exception {
        Host.start();
        // Registering the account type gives the device-account lists a key; both lists are read
        // back under "com.google".
        shadowOf(android.accounts.AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAuthenticator("com.google");
        IKnoxAgentService knox = Host.withContainer();
        Host.flags(1);
        Host.put("restrictions", "policykey", 5201, "policyvalue", "false");
        Host.put("restrictions", "policykey", 5202, "policyvalue", "false");
        Host.put("restrictions", "policykey", 5204, "policyvalue", "false");
        // The subvalue is a package and a sync provider joined by '|'. Status 0 makes the
        // data-sync change disallowed for that pair.
        Host.put("subprofilevalue", "policykey", 5208, "policy_subvalue", "com.app|Contacts", "policy_subvalue_status", 0);
        Host.put("firewalls", "policy_type", 1, "policy_value", "*:80");
        Host.put("firewalls", "policy_type", 2, "policy_value", "10.0.0.1:*");
        Host.put("firewalls", "policy_type", 5, "policy_value", "www.bad.com");
        // With this type 6 row present, URL filtering, its reporting and iptables all end up on.
        Host.put("firewalls", "policy_type", 6, "policy_value", "1");
        // Status 0 rows are applied and their status becomes 2. The status 4 row is removed, so
        // three rows become two.
        Host.put("deviceAccountPolicies", "type", 1, "list", "[\"evil@gmail.com\"]", "status", 0);
        Host.put("deviceAccountPolicies", "type", 2, "list", "[\".*@acme.com\"]", "status", 0);
        Host.put("deviceAccountPolicies", "type", 1, "list", "[\"old@gmail.com\"]", "status", 4);
        Host.put("profile", "profiletype", 27, "policykey", 5901, "policyvalue", "true");
        assertEquals(0, knox.applyPendingPolicies());

        android.app.enterprise.RestrictionPolicy rp = kcm().getRestrictionPolicy();
        assertFalse(rp.isShareListAllowed());
        assertFalse(rp.isCameraEnabled(false));
        assertFalse(rp.isScreenCaptureEnabled(false));
        assertFalse(kcm().getRCPPolicy().getAllowChangeDataSyncPolicy("com.app", "Contacts"));
        assertEquals(Integer.valueOf(1), Host.notes().get("knox_restriction"));

        android.app.enterprise.FirewallPolicy fw = kcm().getFirewallPolicy();
        assertEquals(List.of("*:80"), fw.getIptablesAllowRules());
        assertEquals(List.of("10.0.0.1:*"), fw.getIptablesDenyRules());
        assertEquals(List.of("www.bad.com"), fw.getURLFilterList());
        assertTrue(fw.getURLFilterEnabled());
        assertTrue(fw.getURLFilterReportEnabled());
        assertEquals(Boolean.TRUE, field(fw, "iptablesEnabled"));
        assertEquals(Integer.valueOf(1), Host.notes().get("knox_firewall"));

        android.app.enterprise.DeviceAccountPolicy da = kcm().getDeviceAccountPolicy();
        assertEquals(List.of("evil@gmail.com"), ((Map<?, ?>) field(da, "additionBlackLists")).get("com.google"));
        assertEquals(List.of(".*@acme.com"), ((Map<?, ?>) field(da, "additionWhiteLists")).get("com.google"));
        assertEquals(2, Host.rows("deviceAccountPolicies").size());
        assertEquals("2", Host.rows("deviceAccountPolicies").get(0).getAsString("status"));

        com.sec.enterprise.knox.AdvancedRestrictionPolicy arp = com.sec.enterprise.knox.KnoxDevice.advancedRestriction;
        assertTrue(arp.isODETrustedBootVerificationEnabled());
        assertEquals("0", Host.flag("advancedrestrictions"));
        // 121 forces the advanced restrictions again, although they are marked applied
        arp.enableODETrustedBootVerification(false);
        // A plain apply leaves the local change alone because the area's flag is now 0.
        knox.applyPendingPolicies();
        assertFalse(arp.isODETrustedBootVerificationEnabled());
        assertTrue(knox.syncKnoxPolicy(121));
        assertTrue(arp.isODETrustedBootVerificationEnabled());
        // An unknown sync code returns false.
        assertFalse(knox.syncKnoxPolicy(999));
    }

    /** CC mode comes on only once the encrypted device takes the password settings CC mode asks for. */
    @Test
    public void ccModeNeedsTheDeviceAdminsPasswordSettings() throws Exception {
        Host.start();
        IKnoxAgentService knox = Host.withContainer();
        Host.flags(1);
        // Storage encryption is set active before the apply, since the test's CC-mode case is the
        // encrypted device.
        android.app.admin.DevicePolicyManager dpm = RuntimeEnvironment.getApplication().getSystemService(android.app.admin.DevicePolicyManager.class);
        shadowOf(dpm).setStorageEncryptionStatus(android.app.admin.DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE);
        Host.put("profile", "profiletype", 27, "policykey", 5902, "policyvalue", "{\"CCModeEnable\":true}");
        assertEquals(0, knox.applyPendingPolicies());
        // not yet an active device admin: the password settings are refused, CC mode stays off
        com.sec.enterprise.knox.AdvancedRestrictionPolicy arp = com.sec.enterprise.knox.KnoxDevice.advancedRestriction;
        assertFalse(arp.isCCModeEnabled(false));
        android.content.ComponentName admin = new android.content.ComponentName(RuntimeEnvironment.getApplication(), DAReceiver.class);
        // Once the app's receiver is an active admin, a forced re-apply with 121 gets the password
        // settings accepted. CC mode then turns on, and the wipe limit reads 10.
        shadowOf(dpm).setActiveAdmin(admin);
        assertTrue(knox.syncKnoxPolicy(121));
        assertTrue(arp.isCCModeEnabled(false));
        assertEquals(10, dpm.getMaximumFailedPasswordsForWipe(admin));
    }
}
