/*
 * Runs the agent's Knox binder against a KNOX1 container. Each test starts the app with the KNOX1
 * switch and creates a container. It then seeds provider tables through Host.put and calls
 * applyPendingPolicies or syncKnoxPolicy. Finally it reads the results back from the container's
 * policy objects, the provider rows, the per-policy flags and the notes map. flags(1) leaves every
 * policy pending, so one pass handles all seeded tables. flags(0) with changed(name) limits a pass
 * to the named policy.
 */
package com.telravio.agent.samsung;

import static com.telravio.agent.samsung.Host.changed;
import static com.telravio.agent.samsung.PolicyApplyTest.exchange;
import static com.telravio.agent.samsung.PolicyApplyTest.field;
import static com.telravio.agent.samsung.Host.flag;
import static com.telravio.agent.samsung.Host.flags;
import static com.telravio.agent.samsung.Host.notes;
import static com.telravio.agent.samsung.PolicyApplyTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.enterprise.Account;
import android.content.ContentValues;
import android.preference.PreferenceManager;

import com.sec.enterprise.knox.EnterpriseContainerManager;
import com.telravio.agent.samsung.aidl.IKnoxAgentService;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** KNOX1: the same policies applied through the Knox* managers to the KNOX1 container. */
@RunWith(RobolectricTestRunner.class)
public class Knox1PolicyApplyTest {

    /** Lets what the device and the app still run finish before the test's environment goes. */
    @After
    public void settle() {
        Host.settle();
    }

    /**
     * Seeds passcode, browser, Exchange and email-account rows and applies them in one pass. It
     * checks the container values and the status and account ids written back into the rows. Last,
     * it checks that a manual Exchange update replaces the account under a new id.
     */
    @Test
    public void passcodeBrowserExchangeAndEmailAccount() throws Exception {
        // true starts the app as a KNOX1 device, so the container and managers used below are the
        // KNOX1 ones.
        Host.start(true);
        IKnoxAgentService knox = Host.withContainer();
        // Leaves every policy flag pending, so the single pass below applies all the seeded
        // tables, not only ones marked changed.
        flags(1);
        EnterpriseContainerManager ecm = com.telravio.agent.samsung.knox.agent.AbstractKnoxManager.getKnoxInstance().getEnterpriseContainerManager();
        // The company value here reappears, upper-cased, as the domain part of the Exchange
        // receive login asserted further down.
        Host.put("userinfo", "customer_id", "cust1", "company", "Acme", "customer_icon", "acme.png", "user_password", "secret");
        // Passcode rows are key/value pairs. Per the assertions, key 5004 lands as the maximum
        // failed passwords and 5013 as the minimum length.
        Host.put("passcodes", "policykey", 5004, "policyvalue", "5");
        Host.put("passcodes", "policykey", 5013, "policyvalue", "8");
        Host.put("browsers", "policykey", 5101, "policyvalue", "false");
        Host.put("exchanges", exchange("new", 1, "new@acme.com"));
        Host.put("emailaccounts", "email_address", "safe@acme.com", "target", 1, "status", 0);
        // A full IMAP/SMTP account with account_id -1 and target 2. After the pass its row holds
        // status "5" and an account id that resolves in the container's email account policy.
        Host.put("emailaccounts", "name", "Mail", "email_address", "me@acme.com", "incoming_protocol", "imap",
                "incoming_server_address", "imap.acme.com", "incoming_server_port", 993, "incoming_server_login", "me",
                "outgoing_protocol", "smtp", "outgoing_server_address", "smtp.acme.com", "outgoing_server_port", 465,
                "outgoing_server_login", "me", "status", 0, "account_id", -1, "target", 2);
        // One pass applies everything flags(1) left pending; its return value is not checked in
        // this test.
        knox.applyPendingPolicies();

        assertEquals(5, ecm.getPasswordPolicy().getMaximumFailedPasswordsForDeviceDisable(null));
        assertEquals(8, ecm.getPasswordPolicy().getPasswordMinimumLength(null));
        // notes() records a result per policy under knox_<name>. In these tests, 1 goes with a
        // successful apply and 3 with a failed one.
        assertEquals(Integer.valueOf(1), notes().get("knox_passcode"));
        assertFalse(ecm.getBrowserPolicy().getJavaScriptSetting());
        assertEquals(Integer.valueOf(1), notes().get("knox_browser"));

        // The created account's row is found by its correlation id. The pass writes status "32"
        // and the container-assigned id into its accountid column.
        ContentValues created = row("exchanges", "correlationid", "new");
        assertEquals("32", created.getAsString("status"));
        Account a = ecm.getExchangeAccountPolicy().getAccountDetails(created.getAsLong("accountid"));
        assertEquals("new@acme.com", a.mEmailAddress);
        // The receive login starts with the upper-cased company from userinfo and a backslash.
        assertEquals("ACME\\new", a.mHostAuthRecv.mLogin);

        ContentValues me = row("emailaccounts", "email_address", "me@acme.com");
        assertEquals("5", me.getAsString("status"));
        Account m = ecm.getEmailAccountPolicy().getAccountDetails(me.getAsLong("account_id"));
        assertEquals("me@acme.com", m.mEmailAddress);
        // Forced syncs of two single policies by id both report success once everything has been
        // applied.
        assertTrue(knox.syncKnoxPolicy(105));
        assertTrue(knox.syncKnoxPolicy(102));

        // A manual update recreates the one Exchange account in the container
        knox.manuallyUpdateKnoxExchangeAccount("new");
        // The row is read again because the manual update writes the new account id back into it.
        long recreated = row("exchanges", "correlationid", "new").getAsLong("accountid");
        assertTrue(recreated != created.getAsLong("accountid"));
        // The old id no longer resolves, so the update removed the old account rather than adding
        // a second one.
        assertNull(ecm.getExchangeAccountPolicy().getAccountDetails(created.getAsLong("accountid")));
        assertEquals("new@acme.com", ecm.getExchangeAccountPolicy().getAccountDetails(recreated).mEmailAddress);
        assertEquals("32", row("exchanges", "correlationid", "new").getAsString("status"));
    }

    /**
     * Looks the container manager up on every call, the same lookup the first test does inline.
     */
    static EnterpriseContainerManager ecm() {
        return AbstractKnoxManager.getKnoxInstance().getEnterpriseContainerManager();
    }

    /**
     * Plants container state directly, then seeds rows that both add entries and ask for removals.
     * The pass must therefore apply the new values and undo the planted ones the rows name for
     * removal.
     */
    @Test
    public void ssoEmailPermissionApplicationAndDeviceAccount() throws Exception {
        Host.start(true);
        // Registers a com.google authenticator; the device account blacklist and whitelist
        // asserted at the end are keyed by this type.
        shadowOf(android.accounts.AccountManager.get(RuntimeEnvironment.getApplication())).addAuthenticator("com.google");
        IKnoxAgentService knox = Host.withContainer();
        flags(1);
        // the KNOX1 SSO service reports its setup before SSO policies are applied
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_sso_service_setup", true).commit();
        com.sec.enterprise.knox.EnterpriseSSOPolicy sso = ecm().getEnterpriseSSOPolicy();
        // Planted before the pass: the customer id and a whitelist holding com.old, which the
        // status-2 row for com.old must remove.
        sso.setSSOCustomerId("telravio", "cust1");
        sso.setSSOWhiteList("telravio", "cust1", List.of("com.old"));
        android.app.enterprise.EmailPolicy email = ecm().getEmailPolicy();
        // A third account that no permission row names, with forwarding turned off. After the pass
        // it reads as allowed again.
        long other = ecm().getEmailAccountPolicy().addNewAccount("c@acme.com", "imap", "imap.acme.com", 993, "c", "pw",
                "smtp", "smtp.acme.com", 465, "c", "pw", true, false, false, true, false, false, null, false);
        email.setAllowEmailForwarding("c@acme.com", false);
        com.sec.enterprise.knox.ContainerApplicationPolicy apps = ecm().getContainerApplicationPolicy();
        // A disabled package and a clear-data whitelist entry exist beforehand. The status-1 rows
        // for the same values must undo both.
        apps.setDisableApplication("com.back");
        apps.addPackagesToClearDataWhiteList(List.of("com.gone"));
        Host.put("userinfo", "customer_id", "cust1", "company", "Acme", "customer_icon", "acme.png");
        // Status 1 adds an app to the SSO whitelist and status 2 removes one. The removing row is
        // deleted after the pass, leaving one ssos row.
        Host.put("ssos", "package_name", "com.app", "status", 1, "source", 0);
        Host.put("ssos", "package_name", "com.old", "status", 2, "source", 0);
        // Per the assertions, type 1 blocks forwarding for an address and type 2 blocks HTML mail
        // for an address. Type 3 with "0" turns account addition off.
        Host.put("emailpermissions", "permisson_type", 1, "permission_value", "a@acme.com");
        Host.put("emailpermissions", "permisson_type", 2, "permission_value", "b@acme.com");
        Host.put("emailpermissions", "permisson_type", 3, "permission_value", "0");
        // Per the assertions, policy_type picks the list: 1 disabled, 2 install whitelist, 3
        // shortcuts, 4 clear-data whitelist, 5 clear-data blacklist, 6 clear-cache whitelist, 7
        // clear-cache blacklist. policy_status 1 removes the value instead of adding it. All seven
        // rows stay in the table.
        Host.put("applications", "policy_type", 1, "policy_value", "com.bad", "policy_status", 0);
        Host.put("applications", "policy_type", 1, "policy_value", "com.back", "policy_status", 1);
        Host.put("applications", "policy_type", 2, "policy_value", "com.inst", "policy_status", 0);
        Host.put("applications", "policy_type", 3, "policy_value", "com.short", "policy_status", 0);
        Host.put("applications", "policy_type", 4, "policy_value", "com.clear", "policy_status", 0);
        Host.put("applications", "policy_type", 4, "policy_value", "com.gone", "policy_status", 1);
        Host.put("applications", "policy_type", 5, "policy_value", "com.keep", "policy_status", 0);
        Host.put("applications", "policy_type", 6, "policy_value", "com.cw", "policy_status", 0);
        Host.put("applications", "policy_type", 7, "policy_value", "com.cache", "policy_status", 0);
        // Type 1 is an addition blacklist and type 2 a whitelist, each a JSON array of patterns.
        // The status-4 row ends up neither in the blacklist nor in the table, leaving two rows.
        Host.put("deviceAccountPolicies", "type", 1, "list", "[\"evil@gmail.com\"]", "status", 0);
        Host.put("deviceAccountPolicies", "type", 2, "list", "[\".*@acme.com\"]", "status", 0);
        Host.put("deviceAccountPolicies", "type", 1, "list", "[\"old@gmail.com\"]", "status", 4);
        // 0 is returned when every seeded table applies.
        assertEquals(0, knox.applyPendingPolicies());

        assertEquals("cust1", sso.getSSOCustomerId("telravio"));
        assertTrue(sso.getAppAllowedState("telravio", "com.app"));
        // The app is allowed under its plain package name and under the same name with the
        // sec_container_1. prefix.
        assertTrue(sso.getAppAllowedState("telravio", "sec_container_1.com.app"));
        assertFalse(sso.getAppAllowedState("telravio", "com.old"));
        assertEquals(1, Host.rows("ssos").size());
        assertEquals(Integer.valueOf(1), notes().get("knox_sso"));

        assertFalse(email.getAllowEmailForwarding("a@acme.com"));
        assertFalse(email.getAllowHtmlEmail("b@acme.com"));
        assertTrue(email.getAllowEmailForwarding("c@acme.com"));
        assertFalse(email.isAccountAdditionAllowed());
        assertEquals(Integer.valueOf(1), notes().get("knox_email_permission"));

        // Disabled packages and shortcuts are read from the policy's private lists map through
        // field().
        Map<?, ?> lists = (Map<?, ?>) field(apps, "lists");
        assertEquals(java.util.Set.of("com.bad"), lists.get("disabled"));
        assertEquals(java.util.Set.of("com.short"), lists.get("shortcuts"));
        assertEquals(List.of("com.inst"), apps.getPackagesFromInstallWhiteList());
        assertEquals(List.of("com.clear"), apps.getPackagesFromClearDataWhiteList());
        assertEquals(List.of("com.keep"), apps.getPackagesFromClearDataBlackList());
        assertEquals(List.of("com.cw"), apps.getPackagesFromClearCacheWhiteList());
        assertEquals(List.of("com.cache"), apps.getPackagesFromClearCacheBlackList());
        assertEquals(7, Host.rows("applications").size());
        assertEquals(Integer.valueOf(1), notes().get("knox_application"));

        android.app.enterprise.DeviceAccountPolicy da = ecm().getDeviceAccountPolicy();
        assertEquals(List.of("evil@gmail.com"), ((Map<?, ?>) field(da, "additionBlackLists")).get("com.google"));
        assertEquals(List.of(".*@acme.com"), ((Map<?, ?>) field(da, "additionWhiteLists")).get("com.google"));
        assertEquals(2, Host.rows("deviceAccountPolicies").size());
        // Every policy this test seeded ends with its flag back at "0". The assertion message
        // names the policy whose flag did not reset.
        for (String applied : new String[] {"sso", "emailpermission", "application", "device_account"}) {
            assertEquals(applied, "0", flag(applied));
        }
    }

    /** 8b on a Knox 1.0 device, which lacks EnterpriseSSOPolicy2: SSO goes through the container manager. */
    @Test
    public void ssoWithoutEnterpriseSSOPolicy2() throws Exception {
        Host.start(true);
        // The device reports Knox SDK 1.0 from here on; the property is set before withContainer
        // creates the container.
        System.setProperty("knox.sdk.version", "KNOX_ENTERPRISE_SDK_VERSION_1_0");
        IKnoxAgentService knox = Host.withContainer();
        flags(1);
        Host.put("userinfo", "customer_id", "cust1", "company", "Acme", "customer_icon", "acme.png");
        Host.put("ssos", "package_name", "com.app", "status", 1, "source", 0);
        // This first pass runs before the SSO setup preference exists, so SSO cannot apply yet.
        // The second pass, after the preference is written, must apply it and return 0.
        knox.applyPendingPolicies();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_sso_service_setup", true).commit();
        assertEquals(0, knox.applyPendingPolicies());
        assertTrue(ecm().getEnterpriseSSOPolicy().getAppAllowedState("telravio", "com.app"));
        assertEquals(Integer.valueOf(1), notes().get("knox_sso"));
    }

    /**
     * Applies restriction and firewall rows in one pass. It then shows that on KNOX1 a forced sync
     * of advanced restrictions leaves them unset and pending.
     */
    @Test
    public void restrictionFirewallAndNoAdvancedRestrictions() throws Exception {
        Host.start(true);
        IKnoxAgentService knox = Host.withContainer();
        flags(1);
        com.sec.enterprise.knox.ContainerFirewallPolicy fw = ecm().getContainerFirewallPolicy();
        // Planted allow rules. *:21 matches no firewall row and must be gone after the pass, while
        // *:80 appears only once.
        fw.addIptablesAllowRules(List.of("*:21", "*:80"));
        // Per the assertions, these keys turn the share list and camera off and the secure keypad
        // on.
        Host.put("restrictions", "policykey", 5201, "policyvalue", "false");
        Host.put("restrictions", "policykey", 5202, "policyvalue", "false");
        Host.put("restrictions", "policykey", 5203, "policyvalue", "true");
        // Per the assertions, type 1 rows are allow rules, 2 deny, 3 redirect exceptions and 4
        // reroute. A ;-separated reroute value is kept as one rule, and type 5 is a URL filter
        // entry.
        Host.put("firewalls", "policy_type", 1, "policy_value", "*:80");
        Host.put("firewalls", "policy_type", 1, "policy_value", "*:443");
        Host.put("firewalls", "policy_type", 2, "policy_value", "10.0.0.1:*");
        Host.put("firewalls", "policy_type", 3, "policy_value", "10.0.0.4:443");
        Host.put("firewalls", "policy_type", 4, "policy_value", "10.0.0.2:80;10.0.0.3:8080");
        Host.put("firewalls", "policy_type", 5, "policy_value", "www.bad.com");
        Host.put("firewalls", "policy_type", 6, "policy_value", "1");
        // A type-27 profile row that KNOX1 never applies, as the last assertions show.
        Host.put("profile", "profiletype", 27, "policykey", 5901, "policyvalue", "true");
        assertEquals(0, knox.applyPendingPolicies());

        com.sec.enterprise.knox.ContainerRestrictionPolicy rp = ecm().getContainerRestrictionPolicy();
        assertFalse(rp.isShareListAllowed());
        assertFalse(rp.isCameraEnabled(false));
        assertTrue(rp.isUseSecureKeypadEnabled());
        assertEquals(Integer.valueOf(1), notes().get("knox_restriction"));
        assertEquals("0", flag("restriction"));

        assertEquals(List.of("*:80", "*:443"), fw.getIptablesAllowRules());
        assertEquals(List.of("10.0.0.1:*"), fw.getIptablesDenyRules());
        assertEquals(List.of("10.0.0.4:443"), fw.getIptablesRedirectExceptionsRules());
        assertEquals(List.of("10.0.0.2:80;10.0.0.3:8080"), fw.getIptablesRerouteRules());
        assertEquals(List.of("www.bad.com"), fw.getURLFilterList());
        assertTrue(fw.getURLFilterEnabled());
        assertTrue(fw.getURLFilterReportEnabled());
        assertEquals(Boolean.TRUE, field(fw, "iptablesOption"));
        assertEquals(Integer.valueOf(1), notes().get("knox_firewall"));
        assertEquals("0", flag("firewall"));

        // no advanced restrictions on KNOX1: a forced sync succeeds and leaves them pending
        assertTrue(knox.syncKnoxPolicy(121));
        // The device-level advanced restriction stays null and its flag stays "1", although sync
        // 121 returned true.
        assertNull(com.sec.enterprise.knox.KnoxDevice.advancedRestriction);
        assertEquals("1", flag("advancedrestrictions"));
    }

    /**
     * Checks how passcode values are mapped and that a pass applies only policies marked changed.
     */
    @Test
    public void passcodeValueMappingAndChangedFlags() throws Exception {
        Host.start(true);
        IKnoxAgentService knox = Host.withContainer();
        // flags(0) marks every policy applied and changed("passcode") reopens only the passcode.
        // The browser row seeded below is therefore skipped by the first pass.
        flags(0);
        changed("passcode");
        com.sec.enterprise.knox.ContainerPasswordPolicy pp = ecm().getPasswordPolicy();
        // Preset values that the pass overrides: no row sets visibility, and key 5002 with -1
        // clears the occurrence limit.
        pp.setPasswordVisibilityEnabled(false);
        pp.setMaximumCharacterOccurrences(4);
        Host.put("passcodes", "policykey", 5007, "policyvalue", "2");
        Host.put("passcodes", "policykey", 5012, "policyvalue", "65536");
        Host.put("passcodes", "policykey", 5006, "policyvalue", "30");
        Host.put("passcodes", "policykey", 5002, "policyvalue", "-1");
        Host.put("browsers", "policykey", 5101, "policyvalue", "false");
        assertEquals(0, knox.applyPendingPolicies());
        // unset visibility shows the password, -1 clears, complex characters raise the quality
        assertTrue(pp.isPasswordVisibilityEnabled());
        // The preset 4 reads 0 after key 5002 carried -1.
        assertEquals(0, pp.getMaximumCharacterOccurences());
        assertEquals(2, pp.getMinPasswordComplexChars(null));
        assertEquals(30, pp.getPasswordExpires(null));
        assertEquals(android.app.admin.DevicePolicyManager.PASSWORD_QUALITY_COMPLEX, pp.getPasswordQuality(null));
        // the raised requirement makes the user change the container password
        assertFalse(pp.isActivePasswordSufficient());
        // The preference reads false against a true default, so the pass wrote it and then cleared
        // it.
        assertFalse(com.telravio.agent.samsung.utils.KnoxSharedPreferenceUtil.getBoolean("KNOX_PREFS_ENFORCE_CONTAINER_PASSWORD_CHANGE", true));
        assertEquals("0", flag("passcode"));
        // the browser policy is not marked changed: not applied until it is
        assertTrue(ecm().getBrowserPolicy().getJavaScriptSetting());
        assertNull(notes().get("knox_browser"));
        changed("browser");
        // Marking browser changed is enough for this pass to apply the row stored earlier.
        knox.applyPendingPolicies();
        assertFalse(ecm().getBrowserPolicy().getJavaScriptSetting());
        assertEquals("0", flag("browser"));
    }
}
