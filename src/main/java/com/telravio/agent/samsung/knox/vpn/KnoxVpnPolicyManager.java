package com.telravio.agent.samsung.knox.vpn;

import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.telravio.agent.samsung.ObjectConverterUtility;
import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.utils.IOUtils;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.ContainerVpnPolicy;
import com.sec.enterprise.knox.EnterprisePremiumVpnConnection;
import com.sec.enterprise.knox.EnterprisePremiumVpnPolicy;
import com.sec.enterprise.knox.EnterpriseVpnStatusCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * KNOX VPN Policy Manager.
 *
 */
public final class KnoxVpnPolicyManager extends AbstractKnoxPolicyManager {
	/**
	 * Upper bound in milliseconds on waiting for a removal's VPN_REMOVED callback before
	 * continuing.
	 */
	private static final long TIMEOUT = 3000;
	private final static String MOCANA_CLIENT_PACKAGE_NAME = "com.mocana.vpn.android";
    private static final String TAG = "KnoxVpnPolicyManager";

    private KnoxVpnPolicyManager() {}
    
    /**
     * Monitor shared by the removal callbacks and the waits in applyPolicy.
     */
    private Object mWaitingRemoveVpnObject= new Object();
	
	private static KnoxVpnPolicyManager instance = null;
	public static KnoxVpnPolicyManager getInstance(){
		if(instance == null){
			instance = new KnoxVpnPolicyManager();
		}
		return instance;
	}

	@Override
	public boolean isAllowed() {
		return true;
	}

	@Override
	public boolean isAllowed(int flag) {
		throw new UnsupportedOperationException();
	}

	private static final int VPN_DISCONNECTING = 3;
	/**
	 * Status passed to updateStatus once a connection removal has finished.
	 */
	private static final int VPN_REMOVED = 6;

	/**
	 * Check Knox Container status is ready to lock policy
	 * @return true -ready to lock policy,false - not ready to lock policy
	 */
	private boolean isContainerPolicyAllowed(){
		AbstractKnoxManager knoxManager = AbstractKnoxManager.getKnoxInstance();
		int status = knoxManager.getContainerStatus();
		// Only status 91 lets applyPolicy rebuild the container per-app VPN bindings.
		if (status == 91) {
			return true;
		}
		return false;
	}
	

    @Override
    public void applyPolicy() {
        if(!isAllowed()){
            LogUtil.info(TAG, "Not in the right states to apply policy.");
            return;
        }
        if(getPolicy().isPolicyApplied()){
            LogUtil.info(TAG, "Policy was applied.");
            return;
        }

        KnoxVpnPolicy policy = (KnoxVpnPolicy)getPolicy();
        int success = 0,total = 0;

        try {
            HashMap<String, Boolean> status = new HashMap<String, Boolean>();
            
            AbstractKnoxManager knoxManager = AbstractKnoxManager.getKnoxInstance();

            EnterprisePremiumVpnPolicy vpnPolicy = knoxManager.getEnterprisePremiumVpnPolicy();
            boolean doesMocanaClientExist = doesMocanaClientExist();
            LogUtil.debug(TAG, "doesMocanaClientExist: " + doesMocanaClientExist);
		// Nothing is pushed in this case. STATUS_NEW entries report failure. When the Mocana client
		// is missing, STATUS_COMPLETED entries are reset to STATUS_NEW, so they go through the add path again on a
		// later run.
		if (vpnPolicy == null || !doesMocanaClientExist){
			LogUtil.debug(TAG, "EnterprisePremiumVpnPolicy object is null, may because we call the GenericVpnPolicy before. Reboot may solve the issue");
			List<EnterpriseVpnKnox> vpnProfiles = policy.getVpnProfiles();
        			for(EnterpriseVpnKnox p : vpnProfiles){
            				if(p.status == EnterpriseVpnKnox.STATUS_NEW){
                					status.put("knox_vpn_account_name" + p.name, false);
            				} else if(p.status == EnterpriseVpnKnox.STATUS_COMPLETED && !doesMocanaClientExist){
            					LogUtil.debug(TAG, "we should modify apply status of any previously configured mocana vpn if the mocana client has been uninstalled");
                				status.put("knox_vpn_account_name" + p.name, false);
                				KnoxProviderUtils.updateVpnProfile(p.name, EnterpriseVpnKnox.STATUS_NEW);
            				}
            			}
			KnoxNotificationUtils.notify("knox_vpn_account", false, status);
			return;
		}

		List<EnterpriseVpnKnox> vpnProfiles = policy.getVpnProfiles();
		//add/remove vpn
		if(vpnProfiles.size() > 0){
			for(EnterpriseVpnKnox p:vpnProfiles){
				// STATUS_NEW means create or replace. An existing connection with the same type and
				// name is removed first, and the add waits for that removal.
				if(p.status == EnterpriseVpnKnox.STATUS_NEW){
					//remove it from device vpn connections list
					EnterprisePremiumVpnConnection conn = vpnPolicy.getEnterprisePremiumVpnConnection(p.type, p.name);
					if(conn!=null){
						// Wakes the waiting thread only on VPN_REMOVED; other statuses are only
						// logged.
						EnterpriseVpnStatusCallback statusCb = new EnterpriseVpnStatusCallback(){
							@Override
							public void updateStatus(String profileName, final int status, String data) {
							    LogUtil.debug(TAG, "VPN status updated: " + "Profilename:"+profileName +",status:"+status+",data:"+data );
							    if(status==VPN_REMOVED){
							    	synchronized (mWaitingRemoveVpnObject) {  
										//wake up waiting thread since REMOVED status has been got
										mWaitingRemoveVpnObject.notify();
			      					}
							    }
							}
						};
							
						// Waits only if the removal was accepted. The wait ends on notify or after
						// TIMEOUT (3000 ms), and the add proceeds either way. A notify sent before
						// the wait starts is lost, so the full timeout runs.
						if(vpnPolicy.removeEnterpriseVpnConnection(p.type, p.name,statusCb)){
							// continue to add after REMOVED status has been got or timeout
					    	synchronized (mWaitingRemoveVpnObject) {  
			      				try{  
			      					LogUtil.debug(TAG,"before wait ,time = "+SystemClock.elapsedRealtime());
			    					mWaitingRemoveVpnObject.wait(TIMEOUT);
			    					LogUtil.debug(TAG,"after wait ,time = "+SystemClock.elapsedRealtime());
			    				} catch (InterruptedException e) {
			    					// Interruption only ends the wait early; the add still runs.
			    					LogUtil.error(TAG,"InterruptedException = "+e);
			    				}
			      			}
						}
						LogUtil.debug(TAG, "end: removeEnterpriseVpnConnection ,time = "+SystemClock.elapsedRealtime());
					}
					EnterprisePremiumVpnConnection vpnConnection = ObjectConverterUtility.convertFrom(p);
					boolean ret = vpnPolicy.setEnterpriseVpnConnection(vpnConnection, null);
					if(ret){
						LogUtil.debug(TAG, "Set EnterpriseVpnConnection succeeded! Name="+vpnConnection.name);
					}else{
						LogUtil.debug(TAG, "Set EnterpriseVpnConnection failed. Name="+vpnConnection.name);
					}
					total ++;
					if(ret){
						success++;
					}
					// Add certificate for VPN.
					if(p.authMethod != EnterpriseVpnKnox.AUTH_MODE_PSK)	{
						// A missing certificate file only logs a warning. It does not change ret,
						// the success count or the stored status.
						byte[] cert = IOUtils.readBytes(p.caCertPath);
						if(cert != null){
							boolean result = vpnPolicy.setCACertificate("key_vpn", p.name, cert, p.caCertPwd);
							LogUtil.debug(TAG, "Set CA Certificate:" +result);
						}
						else {
							LogUtil.warning(TAG, "CA Certificate data is null");
						}
					} 
					if(p.authMethod == EnterpriseVpnKnox.AUTH_MODE_CERTIFICATE) {
						byte[] cert = IOUtils.readBytes(p.userCertPath);
						if(cert != null){
							boolean result = vpnPolicy.setUserCertificate("key_vpn", p.name, cert, p.userCertPwd);
							LogUtil.debug(TAG, "Set User Certificate:" +result);
						}
						else {
							LogUtil.warning(TAG, "User Certificate data is null");
						}
					}
					// On success the stored status becomes STATUS_COMPLETED (applied). On failure it stays STATUS_NEW, so
					// the entry remains in the add state.
					status.put("knox_vpn_account_name" + p.name, ret);
					if(ret){
						KnoxProviderUtils.updateVpnProfile(p.name, EnterpriseVpnKnox.STATUS_COMPLETED);
					}else {
						KnoxProviderUtils.updateVpnProfile(p.name, EnterpriseVpnKnox.STATUS_NEW);
					}
				} 
				else if(p.status == EnterpriseVpnKnox.STATUS_DELETED){
					//remove it from device vpn connections list
					EnterprisePremiumVpnConnection conn = vpnPolicy.getEnterprisePremiumVpnConnection(p.type, p.name);
					if(conn!=null){
						EnterpriseVpnStatusCallback statusCb = new EnterpriseVpnStatusCallback(){
							@Override
							public void updateStatus(String profileName, final int status, String data) {
							    LogUtil.debug(TAG, "VPN status updated: " + "Profilename:"+profileName +",status:"+status+",data:"+data );
							    if(status==VPN_REMOVED){
							    	synchronized (mWaitingRemoveVpnObject) {  
										//wake up waiting thread since REMOVED status has been got
										mWaitingRemoveVpnObject.notify();
			      					}
							    }
							}
						};
							
						if(vpnPolicy.removeEnterpriseVpnConnection(p.type, p.name,statusCb)){
							// wait until REMOVED status has been got or timeout
					    	synchronized (mWaitingRemoveVpnObject) {  
			      				try{  
			      					LogUtil.debug(TAG,"before wait ,time = "+SystemClock.elapsedRealtime());
			    					mWaitingRemoveVpnObject.wait(TIMEOUT);
			    					LogUtil.debug(TAG,"after wait ,time = "+SystemClock.elapsedRealtime());
			    				} catch (InterruptedException e) {
			    					LogUtil.error(TAG,"InterruptedException = "+e);
			    				}
			      			}
						}
						LogUtil.debug(TAG, "end: removeEnterpriseVpnConnection ,time = "+SystemClock.elapsedRealtime());
					}
					// Removal always counts as a success, whether or not a connection existed and
					// whether or not removeEnterpriseVpnConnection returned true.
					total ++;
					success ++;
					deleteVPNFromDB(p);
				}
			}
		}

		// Re-apply Per-App-VPN policy
		if (isContainerPolicyAllowed()) {
			// Container per-app bindings are reloaded and reapplied after profiles change. The
			// package lists here are only logged.
			LogUtil.debug(TAG, "VPN Policy applied, try to re-get Per-App-VPN settings");
			ContainerVpnPolicy cvp = knoxManager.getEnterpriseContainerManager().getContainerVpnPolicy();
			for(EnterpriseVpnKnox p: vpnProfiles){
				String[] values = cvp.getAllPackagesForProfile(p.name);
				LogUtil.debug(TAG, "VPN name="+p.name+", packages="+Arrays.toString(values));
			}
			KnoxPerAppVpnPolicyManager pavpm = KnoxPerAppVpnPolicyManager.getInstance();
			pavpm.loadPolicy();
			// Forces the per-app manager to run even if it recorded an earlier apply.
			pavpm.setApplied(false);
			pavpm.applyPolicy();
		}

		// Logs the device-wide package bindings per profile; nothing is changed.
		for(EnterpriseVpnKnox p: vpnProfiles){
			String[] values = vpnPolicy.getAllPackagesForProfile(p.name);
			LogUtil.debug(TAG, "VPN name="+p.name+", packages="+Arrays.toString(values));
		}

		// Re-apply Per-Device-App-VPN
		KnoxPerDeviceAppVpnPolicyManager pdavpm = KnoxPerDeviceAppVpnPolicyManager.getInstance();
		// Per-device bindings are reapplied after this run has created the profiles they refer to.
		pdavpm.loadPolicy();
		pdavpm.setApplied(false);
		pdavpm.applyPolicy();

		// Set even when some adds failed. Per-profile results go only to the notification and the
		// stored status.
		policy.setPolicyApplied(true);
		KnoxNotificationUtils.notify("knox_vpn_account", total, success, status);
        } catch (SecurityException e) {
			LogUtil.warning(TAG,"Failed to apply knox vpn policy. \n" + e);
			KnoxNotificationUtils.notify("knox_vpn_account", false);
        } catch (UnsupportedOperationException e) {
        	LogUtil.error(TAG, "UnsupportedOperationException: " + e);
			KnoxNotificationUtils.notify("knox_vpn_account", false);
        } catch (IllegalStateException e) {
        	LogUtil.error(TAG, "IllegalStateException: " + e);
        	KnoxNotificationUtils.notify("knox_vpn_account", false);
        }
    }

    
	@Override
	public void loadPolicy() {
	    
		List<EnterpriseVpnKnox> list = KnoxProviderUtils.getVpnList();
		setPolicy(new KnoxVpnPolicy(list));
	}
	

	/**
	 * Deletes the provider row and the certificate files installed for this authMethod: the CA
	 * file unless authMethod is AUTH_MODE_PSK, and the user file only when it is AUTH_MODE_CERTIFICATE.
	 */
	private void deleteVPNFromDB(EnterpriseVpnKnox p){
		//Delete vpn data from database.
		KnoxProviderUtils.deleteVpnProfile(p.name);
					
		//Remove certificate file.
		if(p.authMethod != EnterpriseVpnKnox.AUTH_MODE_PSK)	{
			IOUtils.removeFile(p.caCertPath);
			if(p.authMethod == EnterpriseVpnKnox.AUTH_MODE_CERTIFICATE) {
				IOUtils.removeFile(p.userCertPath);
			}
		}
	}
	
	/**
	 * the mocana client exists or not
	 * @return the mocana client exists
	 */
	private boolean doesMocanaClientExist() { 
		boolean ret = false;  
		try{        
			// Uses flags 0; NameNotFoundException means the package is not installed.
			SamsungAgent.getApp().getPackageManager().getPackageInfo(MOCANA_CLIENT_PACKAGE_NAME, 0); 
			ret = true;
		}catch(PackageManager.NameNotFoundException e){
			LogUtil.debug(TAG, e.getMessage());        
		}
		return ret;
	}
}
