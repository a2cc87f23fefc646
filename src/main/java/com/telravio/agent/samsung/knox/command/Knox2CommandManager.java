package com.telravio.agent.samsung.knox.command;

import android.annotation.SuppressLint;
import android.app.enterprise.ApplicationPolicy;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.aidl.KnoxAppCallback;
import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.agent.Knox2Manager;
import com.telravio.agent.samsung.knox.auditlog.AuditLogCommandController;
import com.telravio.agent.samsung.knox.sso.KnoxSSOPolicyManager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.EnterpriseContainerManager;
import com.sec.enterprise.knox.EnterpriseSSOPolicy2;
import com.sec.enterprise.knox.container.KnoxContainerManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is the manager for managing commands that the Knox2 container
 * supports. This class provides the ability to query if the command is 
 * allowed and to trigger the command.
 */
public final class Knox2CommandManager extends AbstractKnoxPolicyManager {
    private static final String TAG = "KnoxCommandManager";
    /** Singleton instance */
    private static Knox2CommandManager instance;
    /** Timeout parameter when install apps */
    private static final int APP_INSTALL_TIMEOUT = 60000; //APP install timeout a minute
    
    /** The separator of the command parameter */
    private static final String SPLIT = "|";
    
    /**
     * This is refreshed only when the container manager is non-null, otherwise it keeps its
     * earlier value. While it is null, start, stop and uninstall report failure without calling
     * the container.
     */
    private ApplicationPolicy appPolicy;
    
    /**
     * Maps a command id to the container statuses in which it may run. A command id with no entry
     * is never allowed. The map is static but is filled by the constructor, so it is valid only
     * after getInstance.
     */
    private static Map<Integer, Set<Integer>> allowedStateMatrics;
    
    /**
     * Lists the commands that also need the SSO service setup preference to be true.
     */
    private static Map<Integer, Boolean> requiredSSOSetup;

    /**
     * The applicable state of the commands.
     */
    @SuppressLint("UseSparseArrays")
    private Knox2CommandManager() {
        // Both static maps are rebuilt here. Only getInstance creates the object.
        allowedStateMatrics = new HashMap<Integer, Set<Integer>>();
        requiredSSOSetup = new HashMap<Integer, Boolean>();
        // command id -> container states in which the command may run
        addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_LOCK, 91);
        addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_LOCK, 90);
        addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_LOCK, 95);
        
        addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_UNLOCK, 91);
        addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_UNLOCK, 90);
        addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_UNLOCK, 95);
        
        addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_START_APP, 91);
        addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_STOP_APP, 91);
        addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_INSTALL_APP, 91);
        addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_UNINSTALL_APP, 91);
        addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_WRITE_DATA, 91);
        
        addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_REAUTHENTICATE_SSO,91);
        addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_REAUTHENTICATE_SSO,90);
        addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_REAUTHENTICATE_SSO,95);

        addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_RESET_CONTAINER_PASSWORD,91);
        addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_RESET_CONTAINER_PASSWORD,90);
        addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_RESET_CONTAINER_PASSWORD,95);

        addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_GET_AUDIT_LOG,91);
        addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_GET_AUDIT_LOG,90);
        addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_GET_AUDIT_LOG,95);
        // KNOX_COMMAND_GET_AUDIT_LOG is also accepted in statuses -1, 93 and 94, which the
        // no-argument isAllowed() rejects.
        addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_GET_AUDIT_LOG,-1);
        addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_GET_AUDIT_LOG,94);
        addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_GET_AUDIT_LOG,96);
        addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_GET_AUDIT_LOG,93);
        
        // For KNOX_COMMAND_REAUTHENTICATE_SSO a matching container status is not enough.
        // pref_sso_service_setup must also be true.
        requiredSSOSetup.put(KnoxCommandPolicy.KNOX_COMMAND_REAUTHENTICATE_SSO, true);
    }

    /**
     * Returns the singleton instance of Knox2CommandManager.
     *
     * @return The instance of Knox2CommandManager.
     */
    public static Knox2CommandManager getInstance() {
        if (instance == null) {
            instance = new Knox2CommandManager();
        }
        return instance;
    }

    @Override
    public synchronized void applyPolicy() {
        final KnoxCommandPolicy knoxCommandPolicy = (KnoxCommandPolicy) getPolicy();
        // Pending commands are processed only while the loaded command policy is not marked
        // applied.
        if (knoxCommandPolicy.isPolicyApplied()) {
            LogUtil.info(TAG, "Policy was applied.");
            return;
        }
        // The cast requires the active Knox instance to be a Knox2Manager.
        final Knox2Manager knoxAgent = (Knox2Manager) AbstractKnoxManager.getKnoxInstance();
        KnoxContainerManager kcm = knoxAgent.getKnoxContainerManager();
        if (kcm != null) {
            LogUtil.info(TAG, "knox container created");
            appPolicy = kcm.getApplicationPolicy();
        }
        final List<KnoxCommand> commands = knoxCommandPolicy.getCommands();
        for (KnoxCommand command : commands) {
            LogUtil.info(TAG,"Applying command:" + command.commandId);
            // A command that is not allowed now stays in the provider, so it is tried again on a
            // later pass.
            if (!isAllowed(command.commandId)) {
                LogUtil.info(TAG, "Not in the right states to send command, move to next one.");
                continue;
            }
            // Handled commands are deleted even when the action failed. Their outcome is reported
            // only through notifications.
            boolean deleteRecord = true;
            switch (command.commandId) {
            case KnoxCommandPolicy.KNOX_COMMAND_LOCK:
                knoxAgent.lock();
                break;

            case KnoxCommandPolicy.KNOX_COMMAND_UNLOCK:
                knoxAgent.unlock();
                break;
                
            case KnoxCommandPolicy.KNOX_COMMAND_START_APP:
                startApp(command);
                break;
                
            case KnoxCommandPolicy.KNOX_COMMAND_STOP_APP:
                stopApp(command);
                break;
                
            case KnoxCommandPolicy.KNOX_COMMAND_INSTALL_APP:
                installApp(command);
                break;
                
            case KnoxCommandPolicy.KNOX_COMMAND_UNINSTALL_APP:
                uninstallApp(command);
                break;
                
            case KnoxCommandPolicy.KNOX_COMMAND_WRITE_DATA:
                writeData(command);
                break;
                
            case KnoxCommandPolicy.KNOX_COMMAND_REAUTHENTICATE_SSO:
                forceReauthenticateSSO(command);
                break;
                
            case KnoxCommandPolicy.KNOX_COMMAND_RESET_CONTAINER_PASSWORD:
                resetContainerPassword();
                break;
                
            case KnoxCommandPolicy.KNOX_COMMAND_GET_AUDIT_LOG:
                // A special case, the command should be sent to MDM server
                // only when the request is completed, so we don't delete
                // the command from the configuration at this point.
                deleteRecord = false;
                AuditLogCommandController.getInstance().getAuditLog(command);
                break;
            default:
                //Any other commands are not supported and are kept.
                LogUtil.warning(TAG, "Unsupported command:" + command.toString());
                deleteRecord = false;
            }
            
            if(deleteRecord) {
                KnoxProviderUtils.deleteCommand(command);
            }
        }
    }

    @Override
    public void loadPolicy() {
        List<KnoxCommand> commands = KnoxProviderUtils.getPendingCommands();
        LogUtil.info(TAG,"Pending commands:" + Arrays.toString(commands.toArray()));
        KnoxCommandPolicy policy = new KnoxCommandPolicy();
        policy.setCommands(commands);
        setPolicy(policy);
    }

    @Override
    public boolean isAllowed(final int command) {
        final Set<Integer> allowedStates = allowedStateMatrics.get(command);
        boolean statusOk = false;
        if(allowedStates != null){
            statusOk = allowedStates.contains(AbstractKnoxManager.getKnoxInstance().getContainerStatus());
        }
        // check SSO setup condition
        if(requiredSSOSetup.containsKey(command) && requiredSSOSetup.get(command)){
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SamsungAgent.getInstance().getApplication());
            boolean ssoSetup = pref.getBoolean("pref_sso_service_setup", false);
            if(!ssoSetup){
                // start sso service and trigger the setup
                KnoxSSOPolicyManager.triggerSSOSetup();
            }
            // Both conditions must hold: an allowed container status and completed SSO setup.
            statusOk = statusOk && ssoSetup;
        }
        return statusOk;
    }
    
    @Override
    public boolean isAllowed() {
        final int state = AbstractKnoxManager.getKnoxInstance().getContainerStatus();
        // Every status except -1, 93 and 94 passes this general check.
        return (state != -1 && state != 93 && state != 94);
    }

    /**
     * Launches the app indicated in the provided {@link KnoxCommand}.
     * Sends notification after the app is started
     * @param command The command which contains the app ID and info. 
     */
    private void startApp(final KnoxCommand command) {
        boolean success = false;
        // The parameter is "package|class" with an optional class part. With the class part
        // missing or empty, the app is started with a null class name.
        final String[] params = getCommandParameters(command.parameter);
        String fullClassName = null;
        if(params.length == 2 && !TextUtils.isEmpty(params[1])){
            fullClassName = params[1];
        }
        try {
            if(appPolicy!= null){
                // Any exception from the container is logged and reported as a failed start.
                success = appPolicy.startApp(params[0], fullClassName);
            }
        } catch (Exception e) {
            LogUtil.warning(TAG, "Exception: "+ e);
        }
        LogUtil.info(TAG, "Start app "+params[0]+", result="+success);
        KnoxNotificationUtils.notify("knox_start_app", success);
    }
    
    /**
     * Stops the app indicated in the provided {@link KnoxCommand}.
     * Sends notification after the app is stopped
     * @param command The command which contains the app ID and info. 
     */
    private void stopApp(final KnoxCommand command) {
        boolean success = false;
        try {
            if(appPolicy!= null){
                // The whole parameter is used as the package, without splitting.
                success = appPolicy.stopApp(command.parameter);
            }
        } catch (Exception e) {
            LogUtil.warning(TAG, "Exception: "+ e);
        }
        LogUtil.info(TAG, "Stop app "+command.parameter+", result="+success);
        KnoxNotificationUtils.notify("knox_stop_app", success);
    }

    /**
     * Installs the app indicated in the provided {@link KnoxCommand}.
     * Sends notification after the app is installed
     * @param command
     */
    private synchronized void installApp(final KnoxCommand command) {
        final String[] params = getCommandParameters(command.parameter);
        // The parameter is "first|flag|package". The flag defaults to 503 when the second field is
        // missing, empty or not an integer. The package is null when there are fewer than three
        // fields.
        int installFlag = 503;
        if(params.length >= 2 && !TextUtils.isEmpty(params[1])){
            try{
                installFlag = Integer.parseInt(params[1]);
            }catch(NumberFormatException nfe){
                LogUtil.warning(TAG, nfe);
            }
        }
        String pkgName = null;
        if(params.length >= 3){
             pkgName =params[2];
        }
        AbstractKnoxManager.getKnoxInstance().installPackage(params[0], installFlag, new KnoxAppCallback() {
            @Override
            public IBinder asBinder() {
                return null;
            }

            @Override
            public void updateStatus(int responseCode, Bundle result)
                    throws RemoteException {
                LogUtil.info(TAG, "Package installation ended with code: "+responseCode);
                boolean success = false;
                String pkg = result.getString("packageName");
                // Only response code 1006 counts as success. Every other code is broadcast and
                // notified as a failure.
                if(1006 == responseCode){
                    success = true;
                }
                Intent intent = new Intent();
                intent.setAction("com.telravio.mdm.knox.install");
                intent.putExtra("result", success);
                intent.putExtra("packageName", pkg);
                SamsungAgent.getApp().sendBroadcast(intent);
                LogUtil.info(TAG, "Install app "+params[0]+", result="+success);
                KnoxNotificationUtils.notify("knox_install_app", success);
                
                /**
                 * Notify the waiting thread if the agent runs on KNOX1
                 */
                if(AbstractKnoxManager.getKnoxInstance().getKnoxVersion() == AbstractKnoxManager.KNOX_VERSION.KNOX1) {
                    // Wakes the installApp thread waiting on KNOX1.
                    synchronized (mWaitObj) {
                        mWaitObj.notifyAll();
                        LogUtil.debug(TAG, "Notify installation completed.");
                    }
                }
        }
        }, pkgName);
        
       /**
        * On KNOX1, wait up to a minute for the callback to report
        * that the installation is completed.
        */
       if(AbstractKnoxManager.getKnoxInstance().getKnoxVersion() == AbstractKnoxManager.KNOX_VERSION.KNOX1) {
           // The wait is bounded by APP_INSTALL_TIMEOUT (60000 ms). On timeout or interruption the
           // method returns without knowing the outcome. Because installApp and applyPolicy are
           // synchronized, the command loop is held for that time.
           synchronized (mWaitObj) {
               try {
                   LogUtil.debug(TAG, "Wait for installation completed.");
                   mWaitObj.wait(APP_INSTALL_TIMEOUT);
                   LogUtil.debug(TAG, "Wait finished.");
               } catch (InterruptedException e) {
                   LogUtil.warning(TAG, e);
               }
           }
       }
    }
    
    /**
     * Uninstalls the app indicated in the provided {@link KnoxCommand}.
     * Sends notification after the app is uninstalled
     * @param command The command which contains the app ID and info. 
     */
    private void uninstallApp(final KnoxCommand command) {
        boolean success = false;
        try{
            if(appPolicy != null) {
                /**
                 * Don't kill the process while uninstalling, else the agent may be killed
                 */
                success = appPolicy.uninstallApplication(command.parameter, false);
            }
        } catch (Exception e) {
            LogUtil.warning(TAG, "Exception: "+ e);
        }
        LogUtil.info(TAG, "Uninstall app "+command.parameter+", result="+success);
        KnoxNotificationUtils.notify("knox_uninstall_app", success);
    }

    /**
     * Handles the write data command; currently does nothing.
     * @param command
     */
    private void writeData(final KnoxCommand command) {
    }

    /**
     * Force re-authenticate the SSO agent for a specific user.
     * @param command Not used currently.
     */
    private void forceReauthenticateSSO(final KnoxCommand command) {
        LogUtil.info(TAG, "forceReauthenticateSSO--->Begin :container status =" + AbstractKnoxManager.getKnoxInstance().getContainerStatus());
        // EnterpriseSSOPolicy2 is used when present. Otherwise the older policy is reached through
        // the EnterpriseContainerManager.
        if (KnoxSSOPolicyManager.isEnterpriseSSOPolicy2Exsit()){
            forceReauthenticateSSOWithEnterpriseSSOPolicy2();
        }else {
            forceReauthenticateSSOWithEnterpriseSSOPolicy();
        }
    }
    
    /**
     * Force re-authenticate the SSO agent for a specific user.
     * Using {@code EnterpriseSSOPolicy2} to do the operation
     */
    private void forceReauthenticateSSOWithEnterpriseSSOPolicy2(){
        // -1 is what gets notified when the call throws or the API is missing.
        int  response = -1;
        try {
            final AbstractKnoxManager knoxAgent = AbstractKnoxManager.getKnoxInstance();
            EnterpriseSSOPolicy2 ssoPolicy = new EnterpriseSSOPolicy2(knoxAgent.getContainerId());
            
            // Wait for 500 ms first, else the SSO apis could not be called immediately after container creation.
            try {
                Thread.sleep(500);
            } catch (Throwable e) {
                LogUtil.warning(TAG, e);
            }
            // NoSuchMethodError is an Error, not an Exception, so it needs its own catch to keep a
            // missing API from propagating.
            response = ssoPolicy.forceReauthenticate("telravio");
        } catch (Exception e) {
            LogUtil.warning(TAG, "Exception: "+ e);
        } catch (NoSuchMethodError e) {
            // The SSO API is not available on this device.
            LogUtil.warning(TAG, "SSO API is not supported" ,e);
       }
        LogUtil.info(TAG, "forceReauthenticateSSO--->End :result = " + response);

        KnoxNotificationUtils.notify("knox_reauthenticate_sso", response);
      
    }
    
    /**
     * Force re-authenticate the SSO agent for a specific user.
     * Using {@code EnterpriseSSOPolicy} to do the operation
     */
    private void forceReauthenticateSSOWithEnterpriseSSOPolicy(){
        int response = -1;
        try {
            final AbstractKnoxManager knoxAgent = AbstractKnoxManager.getKnoxInstance();
            final EnterpriseContainerManager ecm = knoxAgent.getEnterpriseContainerManager();
            // Wait for 500 ms first, else the SSO apis could not be called immediately after container creation.
            try {
                Thread.sleep(500);
            } catch (Throwable e) {
                LogUtil.warning(TAG, e);
            }
            // Same flow as the EnterpriseSSOPolicy2 variant, including the 500 ms delay and the -1
            // result on failure.
            response = ecm.getEnterpriseSSOPolicy().forceReauthenticate("telravio");
        } catch (Exception e) {
            LogUtil.warning(TAG, "Exception: "+ e);
        } catch (NoSuchMethodError e) {
            // The SSO API is not available on this device.
            LogUtil.warning(TAG, "SSO API is not supported" ,e);
       }
        LogUtil.info(TAG, "forceReauthenticateSSO--->End :result = " + response);

        KnoxNotificationUtils.notify("knox_reauthenticate_sso", response);
      
    }
    
    /**
     * Reset the container password.
     */
    private void resetContainerPassword() {
        LogUtil.info(TAG, "resetContainerPassword--->Begin :container status =" + AbstractKnoxManager.getKnoxInstance().getContainerStatus());
        boolean success = false;
        try {
            final AbstractKnoxManager knoxAgent = AbstractKnoxManager.getKnoxInstance();
            success = knoxAgent.resetContainerPassword();
            if(success){
                LogUtil.debug(TAG, "Resetting password.");
            }
        } catch (SecurityException e) {
            LogUtil.warning(TAG, "SecurityException: "+ e);
        } catch (Exception e) {
            LogUtil.warning(TAG, "Exception: "+ e);
        }
        // The notification is sent whether the reset succeeded, returned false or threw.
        KnoxNotificationUtils.notify("reset_container_password", success);
        LogUtil.info(TAG, "resetContainerPassword--->End :result = " + success);
    }

    /**
     * Monitor shared by installApp and its install callback for the KNOX1 wait.
     */
    private final Object mWaitObj = new Object();

    private String[] getCommandParameters(final String raw) {
        // "|" is a regex metacharacter, so it is escaped. "a|b|c" gives 3 fields. split drops
        // trailing empty fields, so "pkg|" gives only 1.
        return raw.split("\\" + SPLIT);
    }
    
    /**
     * Creates the state set on a command's first registration. Registering the same status twice
     * has no extra effect.
     */
    private void addAllowedCommand(final int commandId, final int contaierStatus) {
        final Set<Integer> statesAllowed = allowedStateMatrics.get(commandId);
        if(statesAllowed != null){
            statesAllowed.add(contaierStatus);
        }else {
            final Set<Integer> states = new HashSet<Integer>();
            states.add(contaierStatus);
            allowedStateMatrics.put(commandId, states);
        }
    }
}
