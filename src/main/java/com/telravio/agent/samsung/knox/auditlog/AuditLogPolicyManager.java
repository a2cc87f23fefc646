/*
 * Applies the stored audit-logging switch to the device. loadPolicy builds an AuditLogPolicy from
 * values kept by KnoxProviderUtils. applyPolicy, while the policy is not marked applied, brings
 * both audit logging and IP-tables logging into line with that one switch. It reports a single
 * combined result through KnoxNotificationUtils and casts whatever getPolicy returns to
 * AuditLogPolicy.
 */
package com.telravio.agent.samsung.knox.auditlog;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.PolicyKeyConstants;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.auditlog.AuditLog;

import java.util.HashMap;
import java.util.Map;

public final class AuditLogPolicyManager extends AbstractKnoxPolicyManager {

    private static AuditLogPolicyManager instance = null;
    private static final String TAG = "AuditLogPolicyManager";

    private AuditLogPolicyManager(){

    }

    public static AuditLogPolicyManager getInstance(){
        if (instance == null){
            instance = new AuditLogPolicyManager();
        }
        return instance;
    }

    @Override
    public boolean isAllowed() {
        // No device state gates this policy, so only the applied flag decides whether applyPolicy
        // acts.
        return true;
    }

    @Override
    public boolean isAllowed(int command) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void applyPolicy() {
        if (!isAllowed()) {
            LogUtil.info(TAG, "Not in the right states to apply policy.");
        } else if (getPolicy().isPolicyApplied()) {
            LogUtil.info(TAG, "Policy was applied.");
        } else {
            LogUtil.info(TAG, "Attempt to apply auditLog policy.");

            final AuditLog auditLogService = AuditLog.getInstance(SamsungAgent.getInstance().getApplication());
            if (auditLogService == null){
                LogUtil.debug(TAG, "AuditLogService is null return");
                return;
            }
            boolean result = true;
            int total = 0, successCount = 0;
            HashMap<String, Boolean> statusDetails = new HashMap<String, Boolean>();
            final AuditLogPolicy policy = (AuditLogPolicy) getPolicy();

            try {
                // A service call happens only when the device state differs from the wanted
                // switch, so a device that already matches is left alone and result stays true.
                if (policy.isAuditLoggingEnabled() != (auditLogService.isAuditLogEnabled())){
                    if (policy.isAuditLoggingEnabled()){
                        result = auditLogService.enableAuditLog();
                    } else{
                        result = auditLogService.disableAuditLog();
                    }
                    LogUtil.debug(TAG,"set auditLog " + policy.isAuditLoggingEnabled() + " result: " + result);
                }
                if (policy.isAuditLoggingEnabled() != (auditLogService.isIPTablesLoggingEnabled())){
                    if (policy.isAuditLoggingEnabled()){
                        // &= folds this step into the first one. If audit logging was set but
                        // IP-tables logging fails, result becomes false and the single reported
                        // item fails.
                        result &= auditLogService.enableIPTablesLogging();
                    } else{
                        result &= auditLogService.disableIPTablesLogging();
                    }
                    LogUtil.debug(TAG, "set IPTableLogging " + policy.isAuditLoggingEnabled() + " result: " + result);
                }
                LogUtil.debug(TAG, "apply auditLog " + policy.isAuditLoggingEnabled() + " result: " + result);
                // Both steps count as one item, so total is always 1 here and successCount is 0 or
                // 1.
                total++;
                if (result){
                    successCount++;
                }
                statusDetails.put("knox_auditlog_enable", Boolean.valueOf(result));
                // Marked applied whatever result is, so a failed step is not retried until the
                // stored policy is flagged changed again. The SecurityException path below skips
                // this, leaving the policy pending.
                policy.setPolicyApplied(true);
                KnoxNotificationUtils.notify("knox_auditlog", total, successCount, statusDetails);
            } catch (SecurityException e) {
                LogUtil.warning(TAG, "Failed to apply audilog policy. \n" + e);
                KnoxNotificationUtils.notify("knox_auditlog", false);
            }
        }
    }

    @Override
    public void loadPolicy() {
        Map<Integer, String> policyMap = KnoxProviderUtils.getAuditLogPolicies();
        if (policyMap.size() == 0){
            // no policy has been defined, just use default setting.
            LogUtil.debug(TAG, "No policies defined, use default settings");
            setPolicy(new AuditLogPolicy());
        }
        else{
            AuditLogPolicy newPolcies = new AuditLogPolicy();
            String strVal = null;

            strVal  = policyMap.get(PolicyKeyConstants.KNOX_ENABLE_AUDIT_LOG);
            if (strVal != null){
                // Boolean.valueOf is true only for "true" in any case; any other text disables
                // logging.
                newPolcies.setAuditLoggingEnabled(Boolean.valueOf(strVal));
            }

            setPolicy(newPolcies);
        }
    }
}
