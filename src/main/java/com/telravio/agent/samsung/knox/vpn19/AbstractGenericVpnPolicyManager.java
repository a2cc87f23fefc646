/*
 * Turns enterprise VPN entries into generic VPN profiles and binds vendor VPN policies for the
 * device and for a Knox 2 container. A bind registers a broadcast receiver and asks the Knox
 * manager for a GenericVpnPolicy. It then waits up to VENDOR_BIND_TIMEOUT on mWaitObj for a
 * bind-result broadcast, which the receiver records per vendor package. Policies whose bind
 * succeeded are cached per vendor, so later calls return at once. Profile names resolve to vendor
 * packages through a map built lazily from the provider's generic and enterprise VPN lists.
 */
package com.telravio.agent.samsung.knox.vpn19;

import android.app.enterprise.ApplicationPolicy;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.agent.Knox2Manager;
import com.telravio.agent.samsung.knox.vpn.EnterpriseVpnKnox;
import com.telravio.agent.samsung.knox.vpn.KnoxPremiumVPNPolicy;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.GenericVpnPolicy;
import com.sec.enterprise.knox.container.KnoxContainerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractGenericVpnPolicyManager extends AbstractKnoxPolicyManager {
	/**
	 * Returns an empty list for null or empty input, otherwise one profile per entry in the same
	 * order.
	 */
	protected List<GenericVpnProfile> convertEnterpriseVpnListToGenericVpnlist(List<EnterpriseVpnKnox> enterpriseVpnList){
		List<GenericVpnProfile> genericVpnlist = new ArrayList<GenericVpnProfile>();
		if(enterpriseVpnList != null && enterpriseVpnList.size() > 0) {
			for (EnterpriseVpnKnox item : enterpriseVpnList) {
				genericVpnlist.add(convertEnterpriseVpnItemToGenericVpnItem(item));
			}
		}
		return genericVpnlist;
	}
	
	/**
	 * Every converted entry gets VPN type "ipsec" and the same fixed vendor package, whatever the
	 * entry holds.
	 */
	private GenericVpnProfile convertEnterpriseVpnItemToGenericVpnItem(EnterpriseVpnKnox enterpriseVpnItem) {
		GenericVpnProfile profile = new GenericVpnProfile();
		profile.profileName = enterpriseVpnItem.name;

		profile.profileAttribute.profileName = enterpriseVpnItem.name;
		profile.profileAttribute.vpnType = "ipsec";
		profile.vendorPackage = "com.mocana.vpn.android";
		
		KnoxPremiumVPNPolicy vpnModePolicy = new KnoxPremiumVPNPolicy();
		// The mode comes from a fresh KnoxPremiumVPNPolicy, not from the entry: true maps to
		// VPN_MODE_OF_FIPS, false to VPN_MODE_OF_NON_FIPS.
		profile.vpnModeOfOperation = vpnModePolicy.mVpnModeOfOperation ? GenericVpnProfile.VPN_MODE_OF_FIPS : GenericVpnProfile.VPN_MODE_OF_NON_FIPS;
		
		profile.profileAttribute.host = enterpriseVpnItem.host;
		profile.profileAttribute.isUserAuthEnabled = enterpriseVpnItem.isUserAuthEnabled;
		// A true isDefaultrouteEnabled gives ROUTE_TYPE_SYSTEM, false gives ROUTE_TYPE_PER_APP.
		profile.profileAttribute.vpnRouteType = enterpriseVpnItem.isDefaultrouteEnabled ? GenericVpnProfile.ROUTE_TYPE_SYSTEM : GenericVpnProfile.ROUTE_TYPE_PER_APP;

		profile.ipsecProfile = new GenericVpnProfile.IPSecProfile();
		profile.ipsecProfile.authenticationType = enterpriseVpnItem.authMethod;
		profile.ipsecProfile.deadPeerDetect = enterpriseVpnItem.deadPeerDetect;
		profile.ipsecProfile.forwardRoutes = enterpriseVpnItem.forwardRoutes;
		// The IPsec identity is taken from the entry's group name.
		profile.ipsecProfile.identity = enterpriseVpnItem.groupname;
		profile.ipsecProfile.identityType = enterpriseVpnItem.iPSecIDType;
		profile.ipsecProfile.ikeVersion = enterpriseVpnItem.ikeVersion;
		profile.ipsecProfile.mobikeEnabled = enterpriseVpnItem.mobikeEnabled;
		profile.ipsecProfile.dhGroup = enterpriseVpnItem.p1DHGroup;
		profile.ipsecProfile.p1Mode = enterpriseVpnItem.p1Mode;
		profile.ipsecProfile.password = enterpriseVpnItem.password;
		profile.ipsecProfile.pfs = enterpriseVpnItem.pfs;
		profile.ipsecProfile.psk = enterpriseVpnItem.psk;
		profile.ipsecProfile.splitTunnelType = enterpriseVpnItem.splitTunnelType;
		profile.ipsecProfile.username = enterpriseVpnItem.username;
		profile.userCertPath = enterpriseVpnItem.userCertPath;
		profile.userCertPassword = enterpriseVpnItem.userCertPwd;
		profile.caCertPath = enterpriseVpnItem.caCertPath;
		
		profile.status = enterpriseVpnItem.status;
		return profile;
	}

	private static final String TAG = "AbstractGenericVpnPolicyManager";
	private Map<String, String> mVpnVendorMap;
	/**
	 * Vendor package to bound policy. Entries are added only after a successful bind result; the
	 * container cache is kept apart so device and container binds never share a policy.
	 */
	private Map<String, GenericVpnPolicy> mVendorCache = new HashMap<String, GenericVpnPolicy>();
	private Map<String, GenericVpnPolicy> mContainerVendorCache = new HashMap<String, GenericVpnPolicy>();
	/**
	 * Returns null for a null package, an uninstalled vendor, a null policy from the Knox manager,
	 * or a missing or false bind result after the wait. Being synchronized, at most one bind runs
	 * at a time on this manager.
	 */
	protected synchronized GenericVpnPolicy bindVpnVendor(String vendorPkgName) {
		LogUtil.info(TAG, "Bind vpn vendor, vendor=" + vendorPkgName);
		if(vendorPkgName == null) {
			return null;
		}
		// An uninstalled vendor also loses its cached policy and bind result, so a reinstalled
		// vendor is bound again and waited for rather than served from the cache.
		if(!checkVenderExist(vendorPkgName)){
			LogUtil.warning(TAG, "vender:"+vendorPkgName+" doesn't exist");
			if(mVendorCache.containsKey(vendorPkgName)){
				mVendorCache.remove(vendorPkgName);
			}
			synchronized (mWaitObj) { mBindResult.remove(vendorPkgName); }
			return null;
		}
		if(mVendorCache.containsKey(vendorPkgName)){
			return mVendorCache.get(vendorPkgName);
		}
		GenericVpnPolicy policy;
		synchronized (mWaitObj) {
			// The receiver is registered before the policy is requested, so a result sent during
			// that call is still received. The receiver then blocks on mWaitObj until wait()
			// releases it.
			SamsungAgent.getApp().registerReceiver(mVPNBindReciever, new IntentFilter(ACTION_VPN_BIND_RESULT));
			policy = AbstractKnoxManager.getKnoxInstance().getGenericVpnPolicy(vendorPkgName);
			if (policy == null) {
				LogUtil.warning(TAG, "GenericVpnPolicy object is null, may because we call the EnterprisePremiumVpnPolicy before. "
					  + "Reboot may solve the issue");
				SamsungAgent.getApp().unregisterReceiver(mVPNBindReciever);
				return null;
			} 

            // A true result already recorded for this vendor skips the wait.
            if (mBindResult.get(vendorPkgName) != null && mBindResult.get(vendorPkgName)) {
				LogUtil.debug(TAG, "Already binded the vendor.");
			} else {
				try {
					LogUtil.debug(TAG, "Bind vpn vendor, wait... " + vendorPkgName);
					// wait() releases mWaitObj so the receiver can store the result and call
					// notifyAll. Otherwise it returns after 3000 ms, and an interrupt only logs
					// and falls through to the result check.
					mWaitObj.wait(VENDOR_BIND_TIMEOUT);
				} catch (InterruptedException e) {
					LogUtil.warning(TAG, e);
				}
			}
			SamsungAgent.getApp().unregisterReceiver(mVPNBindReciever);
			// On failure the policy is not cached, so the next call binds and waits again.
			if(!mBindResult.containsKey(vendorPkgName) || !mBindResult.get(vendorPkgName)) {
				LogUtil.warning(TAG, "Didn't get bind result or bind failed.");
				return null;
			}
			mVendorCache.put(vendorPkgName, policy);
		}
		LogUtil.info(TAG, "Policy object = " + policy);
		return policy;
	}
	
	/**
	 * Runs only when the Knox instance owns containers and reports KNOX2. Installation is checked
	 * through the container's application policy, and the wait and cache steps repeat
	 * bindVpnVendor with its own receiver, result map and cache.
	 */
	protected synchronized GenericVpnPolicy bindContainerVpnVendor(String vendorPkgName) {
		//Support per-app vpn for container in KNOX 2.0 device
		LogUtil.info(TAG, "Bind vpn vendor for container, vendor=" + vendorPkgName);
		if(AbstractKnoxManager.getKnoxInstance().hasOwnContainers()==false){
			LogUtil.debug(TAG,"There isn't owned container");
			return null;
		}
		else{
			if(AbstractKnoxManager.getKnoxInstance().getKnoxVersion()!= AbstractKnoxManager.KNOX_VERSION.KNOX2){
				LogUtil.debug(TAG,"It isn't knox2 device");
				return null;
			}
		}
		if(vendorPkgName == null) {
			return null;
		}
		if(!isAppInstalledInContainer(vendorPkgName)){
			LogUtil.warning(TAG, " container vender :"+vendorPkgName+" doesn't exist");
			if(mContainerVendorCache.containsKey(vendorPkgName)){
				mContainerVendorCache.remove(vendorPkgName);
			}
			synchronized (mWaitObj) { mContainerBindResult.remove(vendorPkgName); }
			return null;
		}
		if(mContainerVendorCache.containsKey(vendorPkgName)){
			return mContainerVendorCache.get(vendorPkgName);
		}
		GenericVpnPolicy policy;
		synchronized (mWaitObj) {
			SamsungAgent.getApp().registerReceiver(mContainerVPNBindReciever, new IntentFilter(ACTION_VPN_BIND_RESULT));
			policy = AbstractKnoxManager.getKnoxInstance().getContainerGenericVpnPolicy(vendorPkgName);
			if (policy == null) {
				LogUtil.warning(TAG, "GenericVpnPolicy object is null, may because we call the EnterprisePremiumVpnPolicy before. "
					  + "Reboot may solve the issue");
				SamsungAgent.getApp().unregisterReceiver(mContainerVPNBindReciever);
				return null;
			} 

            if (mContainerBindResult.get(vendorPkgName) != null && mContainerBindResult.get(vendorPkgName)) {
				LogUtil.debug(TAG, "Already binded the container vendor.");
			} else {
				try {
					LogUtil.debug(TAG, "Bind vpn container vendor, wait... " + vendorPkgName);
					mWaitObj.wait(VENDOR_BIND_TIMEOUT);
				} catch (InterruptedException e) {
					LogUtil.warning(TAG, e);
				}
			}
			SamsungAgent.getApp().unregisterReceiver(mContainerVPNBindReciever);
			if(!mContainerBindResult.containsKey(vendorPkgName) || !mContainerBindResult.get(vendorPkgName)) {
				LogUtil.warning(TAG, "Didn't get bind result or bind failed for container vender.");
				return null;
			}
			mContainerVendorCache.put(vendorPkgName, policy);
		}
		LogUtil.info(TAG, "Policy object for container vender = " + policy);
		return policy;
	}

	/**
	 * Builds the map on first use. Returns null for a profile name in neither list, and
	 * bindVpnVendor then returns null too.
	 */
	protected String getVendorPackage(String profileName) {
		if(mVpnVendorMap == null) {
			reloadVpnProfiles();
		}
		return mVpnVendorMap.get(profileName);
	}

	/**
	 * Replaces the whole map. Enterprise entries are put last, so a name in both lists maps to the
	 * fixed vendor: if "A" is listed with vendor X in the generic list, it still resolves to the
	 * fixed package.
	 */
	protected void reloadVpnProfiles() {
		mVpnVendorMap = new HashMap<String, String>();
		List<GenericVpnProfile> profiles = KnoxProviderUtils.getGenericVpnList();
		for(GenericVpnProfile p : profiles) {
			mVpnVendorMap.put(p.profileName, p.vendorPackage);
		}
		List<EnterpriseVpnKnox> vpnList = KnoxProviderUtils.getVpnList();
		for(EnterpriseVpnKnox p : vpnList) {
			mVpnVendorMap.put(p.name, "com.mocana.vpn.android");
		}
	}

	/**
	 * True only when getPackageInfo finds the package, without throwing NameNotFoundException.
	 */
	private boolean checkVenderExist(String vendorPackage){
		boolean exist = false;
		try{
			SamsungAgent.getApp().getPackageManager().getPackageInfo(vendorPackage,0);
			exist = true;
		}catch (PackageManager.NameNotFoundException e2){
			LogUtil.debug(TAG, e2.getMessage());
		} 
		return exist;
	}
	
	/**
	 * The cast to Knox2Manager relies on bindContainerVpnVendor having checked for KNOX2 first.
	 * The result is false when the container manager or its application policy is null.
	 */
	private boolean isAppInstalledInContainer(String venderPackage){
		boolean installed = false;
		Knox2Manager knoxAgent = (Knox2Manager)AbstractKnoxManager.getKnoxInstance();
		KnoxContainerManager kcm = knoxAgent.getKnoxContainerManager(SamsungAgent.getApp());
		if(kcm != null){
			ApplicationPolicy appPolicy = kcm.getApplicationPolicy();
			if(appPolicy != null){
				installed = appPolicy.isApplicationInstalled(venderPackage);
			}
		}
		return installed;
	}
	
	private static final String ACTION_VPN_BIND_RESULT = "com.samsung.android.mdm.VPN_BIND_RESULT";
	private static final String BIND_VENDOR = "vpn_bind_vendor";
	private static final String BIND_STATUS = "vpn_bind_status";
	/**
	 * Milliseconds, as passed to Object.wait.
	 */
	private static final int VENDOR_BIND_TIMEOUT = 3000;
	
	/**
	 * Vendor package to the last bind status reported by broadcast. Both maps are read and written
	 * only while holding mWaitObj.
	 */
	private Map<String, Boolean> mBindResult = new HashMap<String, Boolean>();
	private Map<String, Boolean> mContainerBindResult = new HashMap<String, Boolean>();

	private Object mWaitObj = new Object();

	/**
	 * A missing status extra counts as false. notifyAll wakes every waiting bind whatever the
	 * vendor, and each waiter then checks only its own vendor's entry.
	 */
	private BroadcastReceiver mVPNBindReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equalsIgnoreCase(ACTION_VPN_BIND_RESULT)) {
				String vendorName = intent.getStringExtra(BIND_VENDOR);
				boolean status = intent.getBooleanExtra(BIND_STATUS, false);
				LogUtil.debug(TAG, "Vendor bind result: " + vendorName + "=" + status);
				synchronized (mWaitObj) {
					mBindResult.put(vendorName, status);
					mWaitObj.notifyAll();
				}
			}
		}
	};
	
	/**
	 * Same as the device receiver, but it records into mContainerBindResult.
	 */
	private BroadcastReceiver mContainerVPNBindReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equalsIgnoreCase(ACTION_VPN_BIND_RESULT)) {
				String vendorName = intent.getStringExtra(BIND_VENDOR);
				boolean status = intent.getBooleanExtra(BIND_STATUS, false);
				LogUtil.debug(TAG, "Container vendor bind result: " + vendorName + "=" + status);
				synchronized (mWaitObj) {
					mContainerBindResult.put(vendorName, status);
					mWaitObj.notifyAll();
				}
			}
		}
	};
}
