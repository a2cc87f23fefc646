/*
 * Pushes stored SSO settings into the Knox container through EnterpriseSSOPolicy, using a lazily
 * created singleton. loadPolicy reads the customer id, company, icon and app whitelist through
 * KnoxProviderUtils into a KnoxSSOPolicy held by setPolicy. When isAllowed passes and the
 * persisted changed flag is set, applyPolicy writes the customer id, the customer info, the
 * removed apps and the whitelist in that order. It then tallies the result codes for
 * KnoxNotificationUtils and marks the policy applied.
 */
package com.telravio.agent.samsung.knox.sso;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.knox.Knox2SSOUtils;
import com.telravio.agent.samsung.knox.KnoxNotificationUtils;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.agent.Knox2Manager;
import com.telravio.agent.samsung.utils.LogUtil;
import com.sec.enterprise.knox.EnterpriseSSOPolicy;
import com.sec.enterprise.knox.container.KnoxContainerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Manages KnoxSSOPolicy.
 * 
 */
public final class Knox2SSOPolicyManager extends AbstractKnoxSSOPolicyManager {

	private static final String TAG = "Knox2SSOPolicyManager";
	
	// Singleton instance of the SSOPolicy Manager
    private static Knox2SSOPolicyManager instance = null;

    private Knox2SSOPolicyManager() {
    }

    
    
	/**
	 * Get a Knox2SSOPolicyManager instance. If the instance is not created yet,
	 * the method creates one and returns it. Otherwise the same instance is
	 * returned.
	 * 
	 * @return
	 */
	public static Knox2SSOPolicyManager getInstance()
	{
		// The instance is created on the first call and reused afterwards; with a private
		// constructor this is the only way to get one.
		if(instance == null)  {
			instance = new Knox2SSOPolicyManager();
		}
		return instance;
	}

	/**
	 * Apply SSO Policy
	 */
	@Override
	public void applyPolicy() {
		// isAllowed needs container status 91 and a successful Knox2SSOUtils.prepareSSOService;
		// otherwise nothing is written and no notification is sent.
		if (!isAllowed()) {
			LogUtil.info(TAG, "Not in the right states to apply policy.");
			return;
		}
		// getPolicy returns what loadPolicy stored, so loadPolicy must run first. isPolicyApplied
		// is the negation of the changed flag kept by KnoxProviderUtils, not a field of this
		// object.
		KnoxSSOPolicy knoxSSOPolicy = (KnoxSSOPolicy)getPolicy();
		// Do not apply the changes if the policy was applied before
        if (knoxSSOPolicy.isPolicyApplied()) {
            LogUtil.info(TAG, "Policy was applied.");
            return;
        }
		
        
        try {
        	EnterpriseSSOPolicy ssoPolicy = getEnterpriseSSOPolicy();
        	// A null policy ends the call with only a warning: no notification is sent, and the
        	// flag stays unset so the next call tries again.
        	if (ssoPolicy == null) {
                LogUtil.warning(TAG, "Failed to get  SSO policy.");
                return;
            }
        	
        	// The previous customer id is read only for the log and does not change what is
        	// written.
        	String existCustomerId = ssoPolicy.getSSOCustomerId(SSO_TYPE);
        	LogUtil.info(TAG, "Existing customerID:"+existCustomerId);
        	int totalCount = 0;
            int successCount = 0;
        	// The map is keyed by setting name, with true where Knox returned 0; only a 0 result
        	// raises successCount, while every attempt raises totalCount.
        	HashMap<String, Boolean> policyStatusDetails = new HashMap<>();
        	
        	String customerId = knoxSSOPolicy.getCustomerId();
            int result = ssoPolicy.setSSOCustomerId(SSO_TYPE, customerId);
            
            LogUtil.info(TAG, "Set customer id "+customerId+", result="+result);
            policyStatusDetails.put("knox_sso_customer_id", result == 0);
            totalCount += 1;
            if(result == 0) successCount += 1;
            
            String customerIcon = knoxSSOPolicy.getCustomerIcon();
            String company = knoxSSOPolicy.getCompany();
            LogUtil.debug(TAG, "company:"+company+",customerIcon:"+customerIcon);
            
            result = ssoPolicy.setCustomerInfo(SSO_TYPE, company, customerIcon);
            
            LogUtil.info(TAG, "Set customer info result:"+result);
            policyStatusDetails.put("knox_sso_customer_info", result == 0);
            totalCount += 1;
            if(result == 0) successCount += 1;
            
            List<String> markedDeleted = new ArrayList<>();
            List<String> savedDeletedList = KnoxProviderUtils.getDeletedAppWhitelist();
            // Only saved entries that Knox still reports as allowed go to deleteSSOWhiteList; the
            // rest are skipped, so the list may be empty.
            for(String packageName : savedDeletedList) {
            	if(!ssoPolicy.getAppAllowedState(SSO_TYPE, packageName)) {
            		continue;
            	}
            	LogUtil.debug(TAG, "Remove previous app whitelist: " + packageName);
            	markedDeleted.add(packageName);
            }
            
            // The delete result stays out of the counts and the status map; it only decides
            // whether the saved delete entries are cleared.
            int deleteResult = ssoPolicy.deleteSSOWhiteList(SSO_TYPE, customerId, markedDeleted);
            
            
            List<String> whiteListedApp = knoxSSOPolicy.getAllowedAppList();
            List<String> finalAppLst = new ArrayList<>();
            // A null allowed list is sent as an empty whitelist; names go through as stored, with
            // no container prefix added or stripped.
            if(whiteListedApp != null) {
            	for(String pkgName : whiteListedApp) {
            		finalAppLst.add(pkgName);
            	}
            }
            
            result = ssoPolicy.setSSOWhiteList(SSO_TYPE, customerId, finalAppLst);
            String applist = Arrays.toString(finalAppLst.toArray(new String[0]));
            LogUtil.info(TAG, "Set SSO whitelist "+applist+", result="+result);
            policyStatusDetails.put("knox_sso_whitelist", result == 0);
            totalCount += 1;
            // After the three writes totalCount is 3; for example, a failed customer info call
            // with the other two returning 0 gives successCount 2.
            if(result == 0) successCount += 1;

            // Locally saved entries with STATUS_DELETE are dropped only when Knox removed the apps,
            // so a failed removal is tried again when the policy is next applied.
            if (deleteResult == 0)
                KnoxProviderUtils.deleteWhiteListByStatus(KnoxSSOPolicy.STATUS_DELETE);
            
            // Mark as policy was applied.
            knoxSSOPolicy.setPolicyApplied(true);
            
            // This is reached only when no exception was thrown, and the policy has been marked
            // applied even if some result codes were non-zero.
            KnoxNotificationUtils.notify("knox_sso", totalCount, successCount, policyStatusDetails);
            
        } catch (Exception e) {
        	LogUtil.warning(TAG, "Failed to apply SSO policy.\n"+e);
        	e.printStackTrace();
            KnoxNotificationUtils.notify("knox_sso", false);
		} catch (NoSuchMethodError e) {
			LogUtil.warning(TAG, "SSO API is not supported", e);
			// Notify user that application is not supported
			KnoxNotificationUtils.notify("knox_sso", false);
		}
	
	}

	/**
	 * Get the SSO policy of the Knox container
	 * 
     * @return
     */
    private EnterpriseSSOPolicy getEnterpriseSSOPolicy() {
        // The Knox instance is cast to Knox2Manager; any other type throws ClassCastException,
        // which the Exception catch in applyPolicy turns into a failure notification.
        Knox2Manager knoxAgent = (Knox2Manager)AbstractKnoxManager.getKnoxInstance();
    	KnoxContainerManager kcm = knoxAgent.getKnoxContainerManager(SamsungAgent.getApp());
        return kcm.getEnterpriseSSOPolicy();
    }
    
    
	/**
	 * Create a sample SSO policy
	 * @return
	 */
	@SuppressWarnings("unused")
    private KnoxSSOPolicy createSamplePolicy() {
        KnoxSSOPolicy samplePolicy = new KnoxSSOPolicy();
        samplePolicy.setCustomerId(KnoxProviderUtils.getCustomerId());
        String[] customerInfo = KnoxProviderUtils.getCustomerInfo();
        samplePolicy.setCompany(customerInfo[0]);
        samplePolicy.setCustomerIcon(customerInfo[1]);
        List<String> appList = new ArrayList<>();
        appList.add("sec_container_1.com.telravio.sso.demo1");
        appList.add("sec_container_1.com.telravio.sso.demo2");
        samplePolicy.setAllowedAppList(appList);
        return samplePolicy;
    }

    /**
     * Load SSO policy from policy store
     */
    @Override
    public void loadPolicy() {
        // Each call builds a fresh KnoxSSOPolicy, so the applied state carries over only through
        // the flag kept by KnoxProviderUtils.
        KnoxSSOPolicy ssoPolicy = new KnoxSSOPolicy();
        
        String customerId = KnoxProviderUtils.getCustomerId();
        ssoPolicy.setCustomerId(customerId);
        String[] customerInfo = KnoxProviderUtils.getCustomerInfo();
        ssoPolicy.setCompany(customerInfo[0]);
        ssoPolicy.setCustomerIcon(customerInfo[1]);
        List<String> allowedApp = KnoxProviderUtils.getAppWhitelist();
        ssoPolicy.setAllowedAppList(allowedApp);
        
        setPolicy(ssoPolicy);
    }
    
    @Override
	public boolean isAllowed() {
    	boolean allowed = true;
		
		// Check if container activated or not (91 is the active status)
        AbstractKnoxManager knoxAgent = AbstractKnoxManager.getKnoxInstance();
    	boolean containerActive = knoxAgent.getContainerStatus() == 91;
		if (!containerActive) {
			allowed = false;
		}
    	
        // Check if SSO service is ready once the Knox container is active
		else if(!Knox2SSOUtils.prepareSSOService())
		{
			// Because of the else-if, prepareSSOService is called only while the container is
			// active.
			allowed = false;
		}
        
        return allowed;
	}
    
    
}
