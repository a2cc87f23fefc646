/*
 * Pushes the stored device-account addition blacklist and whitelist into the Knox container
 * through the DeviceAccountPolicy from the Knox2Manager's container manager. loadPolicy builds a
 * KnoxDeviceAccountPolicy, which reads both lists as it is built. applyPolicy then casts
 * getPolicy() back to that type, so loadPolicy must run first. A pass that gets to the end purges
 * entries marked for deletion and records the policy as applied.
 */
package com.telravio.agent.samsung.knox.deviceaccount;

import android.app.enterprise.DeviceAccountPolicy;
import android.util.Log;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.agent.Knox2Manager;
import com.sec.enterprise.knox.container.KnoxContainerManager;

import java.util.List;

public final class Knox2DeviceAccountPolicyManager extends AbstractKnoxPolicyManager {

	private static final String TAG = "KnoxDevicePolicyManager";
	private static Knox2DeviceAccountPolicyManager instance;

	/**
	 * Lazily creates one shared instance on the first call; later calls return that same object.
	 */
	public static Knox2DeviceAccountPolicyManager getInstance() {
		if (instance == null) {
			instance = new Knox2DeviceAccountPolicyManager();
		}
		return instance;
	}

	private Knox2DeviceAccountPolicyManager() {
	}

	@Override
	public boolean isAllowed() {
		// Gates applyPolicy: true only when the current Knox instance reports container status
		// 0x5B.
		return AbstractKnoxManager.getKnoxInstance().getContainerStatus() == 0x5B;
	}

	@Override
	public boolean isAllowed(int managerCmd) {
		// Callers must use the no-argument form, because this overload always throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public void applyPolicy() {
		if (isAllowed() == false) {
			Log.i(TAG, "container not in right status");
			return;
		}
		KnoxDeviceAccountPolicy deviceLevel = (KnoxDeviceAccountPolicy) getPolicy();
		List<String> deviceBlack = deviceLevel.blackList;
		List<String> deviceWhite = deviceLevel.whiteList;
		try {
			// The cast requires the current Knox instance to be a Knox2Manager; any other type
			// throws ClassCastException, which the SecurityException catch does not intercept.
			Knox2Manager knox = (Knox2Manager) AbstractKnoxManager.getKnoxInstance();
			KnoxContainerManager km = knox.getKnoxContainerManager();
			if (km != null) {
				DeviceAccountPolicy deviceAccountPolicy = km.getDeviceAccountPolicy();
				List<String> types = deviceAccountPolicy.getSupportedAccountTypes();
				if (types != null) {
					Log.d(TAG,"types is not null, continue");
					// Every supported account type gets the same two lists; a null or empty list
					// leaves that type's list cleared but unfilled.
					for (String type: types) {
						boolean result = deviceAccountPolicy.clearAccountsFromAdditionBlackList(type);
						Log.d(TAG,"clear blackList:" + result);
						// Adding is skipped when clearing failed, so in that case result stays
						// false for the log below.
						if(result && deviceBlack!=null&& deviceBlack.size()>0)
						{
							result = deviceAccountPolicy.addAccountsToAdditionBlackList(type, deviceBlack);
							Log.d(TAG,"add to addition blacklist with type: " + type + " result=" + result);
						}
						Log.d(TAG,"handle addition blacklist with type: " + type + " result=" + result);
						
						// The whitelist is handled whatever happened to the blacklist, because
						// result is overwritten here.
						result = deviceAccountPolicy.clearAccountsFromAdditionWhiteList(type);
						Log.d(TAG,"clear whiteList:" + result);
						if(result && deviceWhite!=null&& deviceWhite.size()>0)
						{
							result = deviceAccountPolicy.addAccountsToAdditionWhiteList(type, deviceWhite);
							Log.d(TAG,"add to addition whitelist with type: " + type + " result=" + result);
						}
						Log.d(TAG,"handle addition whitelist with type: " + type + " result=" + result);
					}
				}
			} else {
				return;
			}
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
			return;
		}
		// Runs also when the types are null. A null manager or a caught SecurityException returns
		// above, leaving the policy changed so that the next apply pushes the lists again.
		KnoxProviderUtils.deleteAdditionListWhichMarkedDelete();
		getPolicy().setPolicyApplied(true);
	}

	@Override
	public void loadPolicy() {
		KnoxDeviceAccountPolicy policy = new KnoxDeviceAccountPolicy();
		setPolicy(policy);
	}
}
