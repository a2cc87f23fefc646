/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox;

import android.content.Context;

import com.sec.enterprise.knox.container.KnoxContainerManager;
import com.sec.enterprise.knox.keystore.TimaKeystore;

/**
 * The device's Knox entry point. Its SDK version is the one the system property knox.sdk.version
 * names, read at each getVersion call, by default the newest one.
 */
public class EnterpriseKnoxManager {

    /** In ascending order: the agent compares ordinals and names. */
    public enum EnterpriseKnoxSdkVersion {
        KNOX_ENTERPRISE_SDK_VERSION_1_0,
        KNOX_ENTERPRISE_SDK_VERSION_1_1_0,
        KNOX_ENTERPRISE_SDK_VERSION_1_2_0,
        KNOX_ENTERPRISE_SDK_VERSION_2_0,
        KNOX_ENTERPRISE_SDK_VERSION_2_1,
        KNOX_ENTERPRISE_SDK_VERSION_2_2
    }

    private EnterpriseKnoxManager() {
    }

    public static synchronized EnterpriseKnoxManager getInstance() {
        if (KnoxDevice.knoxManager == null) {
            KnoxDevice.knoxManager = new EnterpriseKnoxManager();
        }
        return KnoxDevice.knoxManager;
    }

    /** An unknown name in knox.sdk.version throws IllegalArgumentException. */
    public EnterpriseKnoxSdkVersion getVersion() {
        // The Knox SDK reports the version the device's firmware supports; this stub reads it from
        // a JVM system property on every call.
        String name = System.getProperty("knox.sdk.version");
        if (name == null || name.trim().isEmpty()) {
            return EnterpriseKnoxSdkVersion.KNOX_ENTERPRISE_SDK_VERSION_2_2;
        }
        return EnterpriseKnoxSdkVersion.valueOf(name.trim());
    }

    /** Null when no container has this id. */
    public EnterpriseContainerManager getEnterpriseContainerManager(int containerId) {
        return KnoxDevice.container(containerId) == null ? null
                : new EnterpriseContainerManager(containerId);
    }

    /** Null when no container has this id. */
    public KnoxContainerManager getKnoxContainerManager(Context context, int containerId) {
        return KnoxDevice.container(containerId) == null ? null
                : new KnoxContainerManager(containerId);
    }

    public synchronized EnterprisePremiumVpnPolicy getEnterpriseVpnPolicy() {
        if (KnoxDevice.premiumVpn == null) {
            KnoxDevice.premiumVpn = new EnterprisePremiumVpnPolicy();
        }
        return KnoxDevice.premiumVpn;
    }

    /** The owner's (id 0) policy for a VPN vendor. */
    public GenericVpnPolicy getGenericVpnPolicy(String vendorPackage) {
        return getGenericVpnPolicy(vendorPackage, 0);
    }

    /**
     * The policy of a VPN vendor for the owner (0) or a container; null for an unknown container.
     * Binding to the vendor is reported with the broadcast the agent waits for.
     */
    public GenericVpnPolicy getGenericVpnPolicy(String vendorPackage, int containerId) {
        return GenericVpnPolicy.bind(vendorPackage, containerId);
    }

    public synchronized TimaKeystore getTimaKeystorePolicy(Context context) {
        if (KnoxDevice.timaKeystore == null) {
            KnoxDevice.timaKeystore = new TimaKeystore();
        }
        return KnoxDevice.timaKeystore;
    }

    public synchronized AdvancedRestrictionPolicy getAdvancedRestrictionPolicy(Context context) {
        if (KnoxDevice.advancedRestriction == null) {
            KnoxDevice.advancedRestriction = new AdvancedRestrictionPolicy();
        }
        return KnoxDevice.advancedRestriction;
    }
}
