/*
 * Wraps a list of KnoxEmailAccount as a policy. isPolicyApplied always returns false, so this flag
 * never stops an apply. setPolicyApplied stores the inverse as a changed flag in
 * KnoxProviderUtils, so passing true records no change. The list-taking constructor keeps the
 * caller's list without copying it.
 */
package com.telravio.agent.samsung.knox.email;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicy;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;

import java.util.ArrayList;
import java.util.List;

public class KnoxEmailAccountPolicy extends AbstractKnoxPolicy {

    private List<KnoxEmailAccount> accounts;

    public KnoxEmailAccountPolicy() {
        accounts = new ArrayList<KnoxEmailAccount>();
    }

    public KnoxEmailAccountPolicy(List<KnoxEmailAccount> accounts) {
        this.accounts = accounts;
    }

    @Override
    public boolean isPolicyApplied() {
        return false;
    }

    @Override
    public void setPolicyApplied(boolean policyApplied) {
        KnoxProviderUtils.setEmailAccountPolicyChanged(!policyApplied);
    }

    public List<KnoxEmailAccount> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<KnoxEmailAccount> accounts) {
        this.accounts = accounts;
    }

}
