/*
 * Builds the SSO policy for Knox managers: loadPolicy reads the customer id, company, icon and app
 * whitelist through KnoxProviderUtils into a KnoxSSOPolicy and stores it with setPolicy. The
 * int-argument isAllowed check is rejected.
 */
package com.telravio.agent.samsung.knox.sso;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicyManager;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;

import java.util.List;

/**
 * Abstract Class for SSO Policy. 
 * 
 */
public abstract class AbstractKnoxSSOPolicyManager extends AbstractKnoxPolicyManager{

	private static final String TAG = "AbstractKnoxSSOPolicyManager";
    
    /**
     * sso type
     */
    protected static final String SSO_TYPE = "telravio";
    
	
    /**
     * Singleton instance of the Abstract SSO Policy Manager
     */
    private static AbstractKnoxSSOPolicyManager instance = null;
    
    /**
     * constructor
     * 
     */
    protected  AbstractKnoxSSOPolicyManager() {
	}
    
 
    /**
     * Load SSO policy from policy store
     */
    @Override
    public void loadPolicy() {
    	KnoxSSOPolicy ssoPolicy = new KnoxSSOPolicy();
    	
    	String customerId = KnoxProviderUtils.getCustomerId();
    	ssoPolicy.setCustomerId(customerId);
    	String[] customerInfo = KnoxProviderUtils.getCustomerInfo();
    	// customerInfo is read as a pair, with index 0 the company and index 1 the icon; a shorter
    	// array throws ArrayIndexOutOfBoundsException.
    	ssoPolicy.setCompany(customerInfo[0]);
    	ssoPolicy.setCustomerIcon(customerInfo[1]);
    	List<String> allowedApp = KnoxProviderUtils.getAppWhitelist();
    	ssoPolicy.setAllowedAppList(allowedApp);
        
        setPolicy(ssoPolicy);
    }
    
    @Override
	public boolean isAllowed(int policyToCheck) {
    	// This throws for every input, so callers must use the no-argument isAllowed overrides.
    	throw new UnsupportedOperationException();
	}
}
