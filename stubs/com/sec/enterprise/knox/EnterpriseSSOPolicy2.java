/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox;

import java.util.List;

/**
 * The SSO setup of the container with the given id; it is the container's own EnterpriseSSOPolicy.
 * With no such container the calls fail (-1, null, false). A Knox 1.0 device lacks this class:
 * using it fails there as a missing class does.
 */
public class EnterpriseSSOPolicy2 {

    private final int containerId;

    public EnterpriseSSOPolicy2(int containerId) {
        if (EnterpriseKnoxManager.getInstance().getVersion()
                == EnterpriseKnoxManager.EnterpriseKnoxSdkVersion.KNOX_ENTERPRISE_SDK_VERSION_1_0) {
            throw new NoClassDefFoundError("com/sec/enterprise/knox/EnterpriseSSOPolicy2");
        }
        this.containerId = containerId;
    }

    private EnterpriseSSOPolicy sso() {
        return KnoxDevice.policy(containerId, EnterpriseSSOPolicy.class, EnterpriseSSOPolicy::new);
    }

    public String getSSOCustomerId(String type) {
        EnterpriseSSOPolicy sso = sso();
        return sso == null ? null : sso.getSSOCustomerId(type);
    }

    public int setSSOCustomerId(String type, String customerId) {
        EnterpriseSSOPolicy sso = sso();
        return sso == null ? -1 : sso.setSSOCustomerId(type, customerId);
    }

    public int setCustomerInfo(String type, String company, String icon) {
        EnterpriseSSOPolicy sso = sso();
        return sso == null ? -1 : sso.setCustomerInfo(type, company, icon);
    }

    public int setSSOWhiteList(String type, String customerId, List<String> packages) {
        EnterpriseSSOPolicy sso = sso();
        return sso == null ? -1 : sso.setSSOWhiteList(type, customerId, packages);
    }

    public int deleteSSOWhiteList(String type, String customerId, List<String> packages) {
        EnterpriseSSOPolicy sso = sso();
        return sso == null ? -1 : sso.deleteSSOWhiteList(type, customerId, packages);
    }

    public boolean getAppAllowedState(String type, String packageName) {
        EnterpriseSSOPolicy sso = sso();
        return sso != null && sso.getAppAllowedState(type, packageName);
    }

    public int forceReauthenticate(String type) {
        EnterpriseSSOPolicy sso = sso();
        return sso == null ? -1 : sso.forceReauthenticate(type);
    }
}
