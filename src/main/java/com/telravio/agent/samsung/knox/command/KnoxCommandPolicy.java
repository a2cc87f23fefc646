/*
 * Holds the numeric command ids and the list of pending Knox commands that KnoxCommandManager
 * works through. Whether the policy counts as applied comes from the provider's pending count, not
 * from the in-memory list.
 */
package com.telravio.agent.samsung.knox.command;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicy;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.utils.LogUtil;

import java.util.List;

public class KnoxCommandPolicy extends AbstractKnoxPolicy {
	@Override
	public boolean isPolicyApplied() {
		long pendingCommands = KnoxProviderUtils.getPendingCommandCount();
		LogUtil.debug(TAG,"Pending commands:" + pendingCommands);
		return (pendingCommands == 0);
	}

	@Override
	public void setPolicyApplied(boolean applied) {
		// Ignores its argument. It empties both the in-memory list and every command stored in the
		// provider.
		commands.clear();
		KnoxProviderUtils.deleteAllCommands();
	}

	private static final String TAG = "KnoxCommandPolicy";
	public static final int KNOX_COMMAND_LOCK = 1;
	public static final int KNOX_COMMAND_UNLOCK = 2;
	public static final int KNOX_COMMAND_START_APP = 30;
	public static final int KNOX_COMMAND_STOP_APP = 31;
	public static final int KNOX_COMMAND_INSTALL_APP = 32;
	public static final int KNOX_COMMAND_UNINSTALL_APP = 33;
	public static final int KNOX_COMMAND_WRITE_DATA = 34;
	public static final int KNOX_COMMAND_REAUTHENTICATE_SSO = 40;
	public static final int KNOX_COMMAND_RESET_CONTAINER_PASSWORD = 41;
	public static final int KNOX_COMMAND_GET_AUDIT_LOG = 42;

	/**
	 * Filled by setCommands, which keeps the caller's list itself rather than a copy, so clearing
	 * it here also empties the caller's list.
	 */
	private List<KnoxCommand> commands;

	public List<KnoxCommand> getCommands() {
		return commands;
	}

	public void setCommands(List<KnoxCommand> commands) {
		this.commands = commands;
	}

}
