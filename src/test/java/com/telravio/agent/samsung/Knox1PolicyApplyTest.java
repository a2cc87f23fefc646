package com.telravio.agent.samsung;

import static com.telravio.agent.samsung.PolicyApplyTest.exchange;
import static com.telravio.agent.samsung.PolicyApplyTest.flags;
import static com.telravio.agent.samsung.PolicyApplyTest.notes;
import static com.telravio.agent.samsung.PolicyApplyTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.enterprise.Account;
import android.content.ContentValues;

import com.sec.enterprise.knox.EnterpriseContainerManager;
import com.telravio.agent.samsung.aidl.IKnoxAgentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** KNOX1: the same policies applied through the Knox* managers to the KNOX1 container. */
@RunWith(RobolectricTestRunner.class)
public class Knox1PolicyApplyTest {

    @Test
    public void passcodeBrowserExchangeAndEmailAccount() throws Exception {
        Host.start(true);
        IKnoxAgentService knox = Host.withContainer();
        flags(1);
        EnterpriseContainerManager ecm = com.telravio.agent.samsung.knox.agent.AbstractKnoxManager.getKnoxInstance().getEnterpriseContainerManager();
        Host.put("userinfo", "customer_id", "cust1", "company", "Acme", "customer_icon", "acme.png", "user_password", "secret");
        Host.put("passcodes", "policykey", 5004, "policyvalue", "5");
        Host.put("passcodes", "policykey", 5013, "policyvalue", "8");
        Host.put("browsers", "policykey", 5101, "policyvalue", "false");
        Host.put("exchanges", exchange("new", 1, "new@acme.com"));
        Host.put("emailaccounts", "email_address", "safe@acme.com", "target", 1, "status", 0);
        Host.put("emailaccounts", "name", "Mail", "email_address", "me@acme.com", "incoming_protocol", "imap",
                "incoming_server_address", "imap.acme.com", "incoming_server_port", 993, "incoming_server_login", "me",
                "outgoing_protocol", "smtp", "outgoing_server_address", "smtp.acme.com", "outgoing_server_port", 465,
                "outgoing_server_login", "me", "status", 0, "account_id", -1, "target", 2);
        knox.applyPendingPolicies();

        assertEquals(5, ecm.getPasswordPolicy().getMaximumFailedPasswordsForDeviceDisable(null));
        assertEquals(8, ecm.getPasswordPolicy().getPasswordMinimumLength(null));
        assertEquals(Integer.valueOf(1), notes().get("knox_passcode"));
        assertFalse(ecm.getBrowserPolicy().getJavaScriptSetting());
        assertEquals(Integer.valueOf(1), notes().get("knox_browser"));

        ContentValues created = row("exchanges", "correlationid", "new");
        assertEquals("32", created.getAsString("status"));
        Account a = ecm.getExchangeAccountPolicy().getAccountDetails(created.getAsLong("accountid"));
        assertEquals("new@acme.com", a.mEmailAddress);
        assertEquals("ACME\\new", a.mHostAuthRecv.mLogin);

        ContentValues me = row("emailaccounts", "email_address", "me@acme.com");
        assertEquals("5", me.getAsString("status"));
        Account m = ecm.getEmailAccountPolicy().getAccountDetails(me.getAsLong("account_id"));
        assertEquals("me@acme.com", m.mEmailAddress);
        assertTrue(knox.syncKnoxPolicy(105));
        assertTrue(knox.syncKnoxPolicy(102));
    }
}
