/*
 * Holds the wanted audit-logging switch, false until set, and keeps no applied state of its own:
 * isPolicyApplied and setPolicyApplied read and write the inverse of the audit-log "policy
 * changed" flag in KnoxProviderUtils.
 */
package com.telravio.agent.samsung.knox.auditlog;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicy;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;

public class AuditLogPolicy extends AbstractKnoxPolicy {
    private static final String TAG = "AuditLogPolicy";
    private boolean mIsAuditLoggingEnabled;

    @Override
    public boolean isPolicyApplied() {
        return !KnoxProviderUtils.isAuditLogPolicyChanged();
    }

    @Override
    public void setPolicyApplied(boolean policyApplied) {
        KnoxProviderUtils.setAuditLogPolicyChanged(!policyApplied);
    }

    public boolean isAuditLoggingEnabled(){
        return mIsAuditLoggingEnabled;
    }
    public void setAuditLoggingEnabled(boolean auditLoggingEnabled){
        mIsAuditLoggingEnabled = auditLoggingEnabled;
    }
}
