package com.telravio.agent.samsung.knox.sso;

import com.telravio.agent.samsung.knox.AbstractKnoxPolicy;
import com.telravio.agent.samsung.knox.KnoxProviderUtils;

import java.util.List;

/**
 * Class for SSO Knox Policy. It implements AbstractKnoxPolicy.
 * @see AbstractKnoxPolicy
 * 
 */
public class KnoxSSOPolicy extends AbstractKnoxPolicy {
    //WhiteList defined by MDM
    public static final int WHITELIST_FROM_GP = 0;
    //WhiteList fetched from appstore
    public static final int WHITELIST_FROM_APPSTORE = 1;
    
    //Init Status means a new whitelist started save or updated.
    public static final int STATUS_INIT = 1;
    //Deleted status means an old whitelist that will be removed.
    public static final int STATUS_DELETE = 2;
    
	
	private String customerId;
	
	private String company;
	
	private String customerIcon;
	
	
	/**
	 * Stored by reference and may be null. The apply methods treat null as an empty whitelist.
	 */
	private List<String> allowedAppList;

	/**
	 * The applied state is not held in this object. It is the inverse of the shared SSO-changed
	 * flag in KnoxProviderUtils, so every instance, including the fresh one built by loadPolicy,
	 * reports the same value.
	 */
	@Override
	public boolean isPolicyApplied() {
		return !KnoxProviderUtils.isSSOPolicyChanged();
	}

	@Override
	public void setPolicyApplied(boolean policyApplied) {
		// Passing true clears the shared changed flag. Passing false sets it, which makes the next
		// applyPolicy run again.
		KnoxProviderUtils.setSSOPolicyChanged(!policyApplied);
		
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}



	public String getCustomerIcon() {
		return customerIcon;
	}

	public void setCustomerIcon(String customerIcon) {
		this.customerIcon = customerIcon;
	}

	public List<String> getAllowedAppList() {
		return allowedAppList;
	}

	public void setAllowedAppList(List<String> allowedAppList) {
		this.allowedAppList = allowedAppList;
	}

	
    
    
    

}
