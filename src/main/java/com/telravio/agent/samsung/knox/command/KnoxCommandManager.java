/*
 * Runs queued Knox container commands. loadPolicy reads the pending commands from
 * KnoxProviderUtils into a KnoxCommandPolicy and stores it. applyPolicy then takes each command in
 * turn, checks it against the container-status table and the SSO setup flag, and hands it to a
 * handler. The command is deleted from the provider once its handler returns. The handlers act
 * through the container application policy, the Knox manager or an SSO policy object, and each
 * reports its outcome through KnoxNotificationUtils. applyPolicy casts the stored policy to
 * KnoxCommandPolicy, so loadPolicy must have run before it.
 */
package com.telravio.agent.samsung.knox.command;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.aidl.KnoxAppCallback;
import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.auditlog.AuditLogCommandController;
import com.telravio.agent.samsung.knox.sso.KnoxSSOPolicyManager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.ContainerApplicationPolicy;
import com.sec.enterprise.knox.EnterpriseContainerCallback;
import com.sec.enterprise.knox.EnterpriseContainerManager;
import com.sec.enterprise.knox.EnterpriseSSOPolicy2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton reached through getInstance; its private constructor fills the static permission
 * tables.
 */
public final class KnoxCommandManager extends AbstractKnoxPolicyManager {
	private static final String TAG = "KnoxCommandManager";
	/**
	 * Sixty seconds, used only for the Knox 1 wait in installApp.
	 */
	private static final int APP_INSTALL_TIMEOUT = 60 * 1000;
	/**
	 * Separator between the fields of a command parameter; getCommandParameters escapes it because
	 * a bare "|" means alternation in a regex.
	 */
	private static final String SPLIT = "|";
	private static KnoxCommandManager instance;
	/**
	 * Maps each command id to the set of container statuses in which it may run; a command id with
	 * no entry is never allowed.
	 */
	private static Map<Integer, Set<Integer>> allowedStateMatrics;
	/**
	 * Marks command ids that also need the SSO service to be set up; only REAUTHENTICATE_SSO is
	 * marked, with true.
	 */
	private static Map<Integer, Boolean> requiredSSOSetup;

	/**
	 * Set in applyPolicy only when a container manager is available; while it is null, the app
	 * handlers make no call and report false.
	 */
	private ContainerApplicationPolicy appPolicy;
	/**
	 * Monitor that the Knox 1 install path waits on and that the install callback notifies.
	 */
	private Object mWaitObj = new Object();

	@SuppressLint("UseSparseArrays")
    private KnoxCommandManager() {
		allowedStateMatrics = new HashMap<Integer, Set<Integer>>();
		requiredSSOSetup = new HashMap<Integer, Boolean>();
		// LOCK, UNLOCK, REAUTHENTICATE_SSO and RESET_CONTAINER_PASSWORD may run in statuses 90, 91
		// and 95. The app commands may run only in 91. GET_AUDIT_LOG may run in every status
		// listed, including -1.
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
		addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_REAUTHENTICATE_SSO, 91);
		addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_REAUTHENTICATE_SSO, 90);
		addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_REAUTHENTICATE_SSO, 95);
		addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_RESET_CONTAINER_PASSWORD, 91);
		addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_RESET_CONTAINER_PASSWORD, 90);
		addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_RESET_CONTAINER_PASSWORD, 95);
		addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_GET_AUDIT_LOG, 91);
		addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_GET_AUDIT_LOG, 90);
		addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_GET_AUDIT_LOG, 95);
		addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_GET_AUDIT_LOG, -1);
		addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_GET_AUDIT_LOG, 94);
		addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_GET_AUDIT_LOG, 96);
		addAllowedCommand(KnoxCommandPolicy.KNOX_COMMAND_GET_AUDIT_LOG, 93);
		requiredSSOSetup.put(KnoxCommandPolicy.KNOX_COMMAND_REAUTHENTICATE_SSO, true);
	}

	/**
	 * Builds the instance lazily on first use, which is also when both static tables are filled.
	 */
	public static KnoxCommandManager getInstance() {
		if (instance == null) {
			instance = new KnoxCommandManager();
		}
		return instance;
	}

	@Override
	public synchronized void applyPolicy() {
		KnoxCommandPolicy policy = (KnoxCommandPolicy) getPolicy();
		// isPolicyApplied is true when the provider holds zero pending commands, so an empty queue
		// skips all of the work.
		if (!policy.isPolicyApplied()) {

			AbstractKnoxManager knoxAgent = AbstractKnoxManager.getKnoxInstance();
			EnterpriseContainerManager ecm = knoxAgent.getEnterpriseContainerManager();
			if (ecm != null) {
				LogUtil.info(TAG,"knox container created");
				// Updated only when a manager exists; otherwise appPolicy keeps whatever value an
				// earlier call left.
				appPolicy = ecm.getContainerApplicationPolicy();
			}
			List<KnoxCommand> commands = policy.getCommands();
			for (KnoxCommand command : commands) {
				LogUtil.info(TAG,"Applying command:" + command.commandId);
				// A skipped command is not deleted, so it stays pending and is tried again on the
				// next applyPolicy.
				if (!isAllowed(command.commandId)){
					LogUtil.info(TAG,"Not in the right states to send command, move to next one.");
					continue;
				}
				// Commands are deleted after handling by default, whether the handler reported
				// success or failure.
				boolean removeCommand = true;
				switch (command.commandId) {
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
				case KnoxCommandPolicy.KNOX_COMMAND_LOCK:
					knoxAgent.lock();
					break;
				case KnoxCommandPolicy.KNOX_COMMAND_UNLOCK:
					knoxAgent.unlock();
					break;
				case KnoxCommandPolicy.KNOX_COMMAND_REAUTHENTICATE_SSO:
					forceReauthenticateSSO(command);
					break;
				case KnoxCommandPolicy.KNOX_COMMAND_GET_AUDIT_LOG:
					AuditLogCommandController.getInstance().getAuditLog(command);
					// The audit-log command is left in the provider rather than deleted here.
					removeCommand = false;
					break;
				case KnoxCommandPolicy.KNOX_COMMAND_RESET_CONTAINER_PASSWORD:
					resetContainerPassword();
					break;
				default:
					LogUtil.warning(TAG,"Unsupported command:" + command.toString());
					removeCommand = false;
					break;
				}

				// Deletion happens only after the handler returns; a handler that throws, such as
				// lock or unlock, ends the loop before this point.
				if (removeCommand)
					KnoxProviderUtils.deleteCommand(command);
			}
		} else {
			LogUtil.info(TAG,"Policy was applied.");
		}
	}

	@Override
	public void loadPolicy() {
		// Replaces the stored policy with a fresh snapshot of the provider's pending commands.
		List<KnoxCommand> commands = KnoxProviderUtils.getPendingCommands();
		LogUtil.info(TAG,"Pending commands:" + Arrays.toString(commands.toArray()));
		KnoxCommandPolicy policy = new KnoxCommandPolicy();
		policy.setCommands(commands);
		setPolicy(policy);
	}

	@Override
	public boolean isAllowed(int commandId){
		boolean allowedCommand = false;
		//Check if command is within the skip / allowed list
		Set<Integer> allowedStates = allowedStateMatrics.get(commandId);
		if((allowedStates != null) && (allowedStates.contains(AbstractKnoxManager.getKnoxInstance().getContainerStatus())))
			allowedCommand = true;

		boolean allowCommandToBeSend = true;
		if(requiredSSOSetup.containsKey(commandId) && requiredSSOSetup.get(commandId).booleanValue()){
			allowCommandToBeSend = PreferenceManager.getDefaultSharedPreferences(SamsungAgent.getInstance().getApplication())
	        						.getBoolean("pref_sso_service_setup", false);
			if (!allowCommandToBeSend) {
				KnoxSSOPolicyManager.triggerSSOSetup();
			}
		}
		return allowedCommand && allowCommandToBeSend;
	}

	/**
	 * Container-wide check: false for statuses 93, 94 and -1, and true for every other status.
	 */
	@Override
	public boolean isAllowed() {
		boolean allowed = false;
		int containerStatus = AbstractKnoxManager.getKnoxInstance().getContainerStatus();
		if((containerStatus != 93) && (containerStatus != 94) && (containerStatus != -1)) // -1 is unknown status, skip command
			allowed = true;
		return allowed;
	}
	/**
	 * The parameter is "package" or "package|activity". "com.x|.Main" starts ".Main" in com.x,
	 * while "com.x" or "com.x|" passes a null activity. A result is notified even when appPolicy
	 * is null, in which case it is false.
	 */
	private void startApp(KnoxCommand command) {
		String[] commandParameters = getCommandParameters(command.parameter);
		String activityName = null;
		if ((commandParameters.length == 2) && (!TextUtils.isEmpty(commandParameters[1])))
			activityName = commandParameters[1];
		boolean result = false;
		try {
			if (appPolicy != null)
				result = appPolicy.startApp(commandParameters[0], activityName);
		} catch (Exception e) {
			LogUtil.warning(TAG,"Exception: " + e);
		}
		LogUtil.info(TAG,"Start app " + commandParameters[0] + ", result=" + result);
		KnoxNotificationUtils.notify("knox_start_app", result);
	}

	/**
	 * Uses the whole parameter as the package name, without splitting it.
	 */
	private void stopApp(KnoxCommand command) {
		boolean result = false;
		try {
			if (appPolicy != null)
				result = appPolicy.stopApp(command.parameter);
		} catch (Exception e) {
			LogUtil.warning(TAG,"Exception: " + e);
		}
		LogUtil.info(TAG,"Stop app " + command.parameter + ", result=" + result);
		KnoxNotificationUtils.notify("knox_stop_app", result);
	}

	/**
	 * The parameter is "path|flags|package". Flags default to 503 when the second field is
	 * missing, empty or not an integer. For example, "/a.apk|7" installs with flags 7 and a null
	 * package name. Runs under this object's lock, which applyPolicy also holds.
	 */
	private synchronized void installApp(KnoxCommand command) {
		final String[] commandParameters = getCommandParameters(command.parameter);
		int flags = 503;
		if ((commandParameters.length >= 2) && (!TextUtils.isEmpty(commandParameters[1]))) {
			try {
				flags = Integer.parseInt(commandParameters[1]);
			} catch (NumberFormatException e) {
				LogUtil.warning(TAG, e);
			}
		}
		final String packageName = (commandParameters.length >= 3) ? commandParameters[2] : null;
		AbstractKnoxManager.getKnoxInstance().installPackage(commandParameters[0], flags, new KnoxAppCallback() {
			@Override
			public void updateStatus(int errorcode, Bundle data) throws RemoteException {
				LogUtil.info(TAG, "Package installation ended with code: " + errorcode);
				String packageName = data.getString("packageName");
				// The install counts as a success only when errorcode equals 1006.
				boolean installResult = 1006 == errorcode;
				Intent intent = new Intent();
				// Broadcasts the result and the package name that the callback reports, besides
				// posting the notification.
				intent.setAction("com.telravio.mdm.knox.install");
				intent.putExtra("result", installResult);
				intent.putExtra("packageName", packageName);
				SamsungAgent.getApp().sendBroadcast(intent);
				LogUtil.info(TAG,"Install app " + commandParameters[0] + ", result=" + installResult);
				KnoxNotificationUtils.notify("knox_install_app", installResult);
				// If Knox 1.0, use the same thread to install app and wait to be notified
				if (AbstractKnoxManager.getKnoxInstance().getKnoxVersion() == AbstractKnoxManager.KNOX_VERSION.KNOX1) {
					synchronized (mWaitObj) {
						mWaitObj.notifyAll();
						LogUtil.debug(TAG,"Notify installation completed.");
					}
				}
			}

			@Override
			public IBinder asBinder() {
				return null;
			}
		}, packageName);

		// On Knox 1 the caller blocks for up to APP_INSTALL_TIMEOUT until the callback notifies.
		// Because applyPolicy is synchronized, the remaining commands wait too. On other versions
		// the method returns at once.
		if (AbstractKnoxManager.getKnoxInstance().getKnoxVersion() == AbstractKnoxManager.KNOX_VERSION.KNOX1) {
			synchronized (mWaitObj) {
				try {
					LogUtil.debug(TAG,"Wait for installation completed.");
					mWaitObj.wait(APP_INSTALL_TIMEOUT);
					LogUtil.debug(TAG,"Wait finished.");
				} catch (InterruptedException e) {
					LogUtil.warning(TAG,e);
				}
			}
		}

	}

	/**
	 * The notified result is the boolean that uninstallPackage returns; its callback only logs the
	 * final code.
	 */
	private void uninstallApp(KnoxCommand command) {
		boolean result = false;
		try {
			if (appPolicy != null)
				result = appPolicy.uninstallPackage(command.parameter, new EnterpriseContainerCallback() {
					@Override
					public void updateStatus(int errorcode, Bundle data) {
						LogUtil.info(TAG,"Package uninstallation ended with code: " + errorcode);
					}
				});
		} catch (Exception e) {
			LogUtil.warning(TAG,"Exception: " + e);
		}
		LogUtil.info(TAG,"Uninstall app " + command.parameter + ", result=" + result);
		KnoxNotificationUtils.notify("knox_uninstall_app", result);
	}

	/**
	 * Needs exactly three fields, "a|b|data", where data is Base64. With any other count, or with
	 * a null appPolicy, it returns without a notification. A decode or write exception is caught
	 * and notified as false.
	 */
	private void writeData(KnoxCommand command) {
		String[] commandParameters = getCommandParameters(command.parameter);
		if (commandParameters.length != 3)
			return;
		try {
			if (appPolicy != null) {
				byte[] data = Base64.decode(commandParameters[2], Base64.DEFAULT);
				boolean result = appPolicy.writeData(commandParameters[0], commandParameters[1], data);
				LogUtil.info(TAG,"Write data for " + commandParameters[0] + ", result=" + result);
				KnoxNotificationUtils.notify("knox_write_data", result);
			}
		} catch (Exception e) {
			LogUtil.warning(TAG,e);
			KnoxNotificationUtils.notify("knox_write_data", false);
		}
	}

	/**
	 * Uses EnterpriseSSOPolicy2 when KnoxSSOPolicyManager reports it exists, and falls back to the
	 * container manager's SSO policy otherwise.
	 */
	private void forceReauthenticateSSO(KnoxCommand command) {
		LogUtil.info(TAG,"forceReauthenticateSSO--->Begin :container status ="
				+AbstractKnoxManager.getKnoxInstance().getContainerStatus());
		if(KnoxSSOPolicyManager.isEnterpriseSSOPolicy2Exsit()) {
			forceReauthenticateSSOWithEnterpriseSSOPolicy2();
		} else {
			forceReauthenticateSSOWithEnterpriseSSOPolicy();
		}

	}

	/**
	 * The result stays -1 unless forceReauthenticate returns. NoSuchMethodError is caught on its
	 * own because it is an Error, not an Exception, and is thrown when the API is missing on the
	 * device.
	 */
	private void forceReauthenticateSSOWithEnterpriseSSOPolicy2() {
		int result = -1;
		try {
			EnterpriseSSOPolicy2 enterpriseSSOPolicy2 = new EnterpriseSSOPolicy2(AbstractKnoxManager.getKnoxInstance().getContainerId());
			try {
				//wait for sso setup
				Thread.sleep(500);
			} catch (Throwable ex) {
				LogUtil.warning(TAG,ex);
			}
			result = enterpriseSSOPolicy2.forceReauthenticate("telravio");
		} catch (Exception e) {
			LogUtil.warning(TAG,"Exception: " + e);
		} catch (NoSuchMethodError e){
			LogUtil.warning(TAG, "SSO API is not supported",e);
		}
		LogUtil.info(TAG,"forceReauthenticateSSO--->End :result = " + result);
		KnoxNotificationUtils.notify("knox_reauthenticate_sso", result);
	}

	/**
	 * If the container manager is null, the call throws a NullPointerException. That is caught as
	 * an Exception, and -1 is notified.
	 */
	private void forceReauthenticateSSOWithEnterpriseSSOPolicy() {
		int result = -1;
		try {
			AbstractKnoxManager knoxAgent = AbstractKnoxManager.getKnoxInstance();
			EnterpriseContainerManager ecm = knoxAgent.getEnterpriseContainerManager();
			try {
				//wait for sso setup
				Thread.sleep(500);
			} catch (Throwable ex) {
				LogUtil.warning(TAG,ex);
			}
			result = ecm.getEnterpriseSSOPolicy().forceReauthenticate("telravio");

		} catch (Exception e) {
			LogUtil.warning(TAG,"Exception: " + e);
		} catch (NoSuchMethodError e){
			LogUtil.warning(TAG, "SSO API is not supported",e);
		}
		LogUtil.info(TAG,"forceReauthenticateSSO--->End :result = " + result);
		KnoxNotificationUtils.notify("knox_reauthenticate_sso", result);
	}

	/**
	 * Notifies true only when the Knox manager's reset returns true; a SecurityException or any
	 * other exception leaves it false.
	 */
	private void resetContainerPassword() {
		LogUtil.info(TAG,"resetContainerPassword--->Begin :container status ="
				+AbstractKnoxManager.getKnoxInstance().getContainerStatus());
		boolean ret = false;
		try {
			AbstractKnoxManager knoxAgent = AbstractKnoxManager.getKnoxInstance();
			if(knoxAgent.resetContainerPassword()) {
				ret = true;
				LogUtil.debug(TAG,"Resetting password.");
			}
		} catch (SecurityException se) {
			LogUtil.warning(TAG,"SecurityException: " + se);
		} catch (Exception e) {
			LogUtil.warning(TAG,"Exception: " + e);
		}
		KnoxNotificationUtils.notify("reset_container_password", ret);
		LogUtil.info(TAG, "resetContainerPassword--->End :result = " + ret);
	}

	/**
	 * Splits on the literal separator. String.split drops trailing empty strings, so "pkg|" yields
	 * ["pkg"] and "" yields [""].
	 */
	private String[] getCommandParameters(String parameters) {
		return parameters.split("\\" + SPLIT);
	}

	/**
	 * Creates the status set the first time a command id is seen; repeated statuses collapse
	 * because the set is a HashSet.
	 */
	private void addAllowedCommand(int commandId, int containerStatus){
		Set<Integer> statesAllowed = allowedStateMatrics.get(commandId);
		if(statesAllowed != null)
			statesAllowed.add(containerStatus);
		else{
			statesAllowed = new HashSet<Integer>();
			statesAllowed.add(containerStatus);
			allowedStateMatrics.put(commandId, statesAllowed);
		}
	}
}
