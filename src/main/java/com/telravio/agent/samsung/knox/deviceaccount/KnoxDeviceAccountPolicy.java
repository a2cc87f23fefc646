/*
 * Holds the device-account addition blacklist and whitelist, and maps the applied flag onto stored
 * state through KnoxProviderUtils, where applied means the policy is not marked as changed.
 */
package com.telravio.agent.samsung.knox.deviceaccount;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicy;
import com.telravio.agent.samsung.knox.DBConstants.DeviceAccountPolicyColumns;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;

import java.util.List;

public class KnoxDeviceAccountPolicy extends AbstractKnoxPolicy {
	/**
	 * Lists are read once, when the object is built. Later changes
	 * are seen only after loadPolicy builds a new one.
	 */
	public List<String> blackList = KnoxProviderUtils.queryAdditionList(DeviceAccountPolicyColumns.TYPE_BLACK_LIST);
	public List<String> whiteList = KnoxProviderUtils.queryAdditionList(DeviceAccountPolicyColumns.TYPE_WHITE_LIST);

	public KnoxDeviceAccountPolicy() {
	}

	@Override
	public boolean isPolicyApplied() {
		return (!KnoxProviderUtils.isDeviceAccountPolicyChanged());
	}

	@Override
	public void setPolicyApplied(boolean isApplied) {
		// Clears the changed mark and stamps the same status on both blacklist and whitelist
		// entries, so setPolicyApplied(true) makes isPolicyApplied return true.
		KnoxProviderUtils.setDeviceAccountPolicyChanged(!isApplied);
		KnoxProviderUtils.updateDeviceAccountPolicyStatus(isApplied, DeviceAccountPolicyColumns.TYPE_BLACK_LIST);
		KnoxProviderUtils.updateDeviceAccountPolicyStatus(isApplied, DeviceAccountPolicyColumns.TYPE_WHITE_LIST);
	}
}
