/*
 * Builds an email permission policy from type and value entries, putting forwarding and HTML
 * values into two lists and reading the account-addition flag from an integer value. The applied
 * state is not held in the object but in the provider's email-permission changed flag, inverted on
 * both read and write. Entries of any other type are skipped, and without an account-addition
 * entry addition stays allowed.
 */
package com.telravio.agent.samsung.knox.email;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicy;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.utils.SqliteUtils;

import java.util.ArrayList;
import java.util.List;

public class KnoxEmailPermissionPolicy extends AbstractKnoxPolicy {
    public final static int TYPE_ALLOW_FORWARDING = 1;
    public final static int TYPE_ALLOW_HTML = 2;
    public final static int TYPE_ALLOW_ACCOUNT_ADDITION = 3;

    private List<String> allowedEmailForwardings = new ArrayList<>();
    private List<String> allowedHtmlEmails = new ArrayList<>();
    private boolean allowAccountAddition = true;

    public KnoxEmailPermissionPolicy(){}

    public KnoxEmailPermissionPolicy(List<KnoxEmailPermission> permissons) {
        for(KnoxEmailPermission p: permissons){
            if(p.type == TYPE_ALLOW_FORWARDING){
                allowedEmailForwardings.add(p.value);
            }else if(p.type == TYPE_ALLOW_HTML){
                allowedHtmlEmails.add(p.value);
            }else if(p.type == TYPE_ALLOW_ACCOUNT_ADDITION){
                // The value must parse as an integer or Integer.valueOf throws
                // NumberFormatException; with several such entries the last one wins.
                allowAccountAddition = SqliteUtils.intToBool(Integer.valueOf(p.value));
            }
        }

    }

    @Override
    public boolean isPolicyApplied() {
        return !KnoxProviderUtils.isEmailPermissionPolicyChanged();
    }

    @Override
    public void setPolicyApplied(boolean policyApplied) {
        KnoxProviderUtils.setEmailPermissionPolicyChanged(!policyApplied);
    }


    /**
     * The getters return the held lists themselves, so a caller changing them changes this policy.
     */
    public List<String> getAllowedEmailForwardings() {
        return allowedEmailForwardings;
    }

    public void setAllowedEmailForwardings(List<String> allowedEmailForwardings) {
        this.allowedEmailForwardings = allowedEmailForwardings;
    }

    public List<String> getAllowedHtmlEmails() {
        return allowedHtmlEmails;
    }

    public void setAllowedHtmlEmails(List<String> allowedHtmlEmails) {
        this.allowedHtmlEmails = allowedHtmlEmails;
    }

    public boolean isAllowAccountAddition() {
        return allowAccountAddition;
    }

    public void setAllowAccountAddition(boolean allowAccountAddition) {
        this.allowAccountAddition = allowAccountAddition;
    }
}
