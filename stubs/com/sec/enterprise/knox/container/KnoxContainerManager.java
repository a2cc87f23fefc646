/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox.container;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.BasePasswordPolicy;
import android.app.enterprise.BrowserPolicy;
import android.app.enterprise.DeviceAccountPolicy;
import android.app.enterprise.EmailAccountPolicy;
import android.app.enterprise.EmailPolicy;
import android.app.enterprise.ExchangeAccountPolicy;
import android.app.enterprise.FirewallPolicy;
import android.app.enterprise.PasswordPolicy;
import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.SecurityPolicy;
import android.content.Context;

import com.sec.enterprise.knox.EnterpriseSSOPolicy;
import com.sec.enterprise.knox.KnoxDevice;
import com.sec.enterprise.knox.KnoxDevice.Container;
import com.sec.enterprise.knox.billing.EnterpriseBillingPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The KNOX2 view of one container, with its policies, and the device's containers and
 * configuration types. The device comes with the templates "knox-b2b" and "knox-b2b-lwc".
 */
public class KnoxContainerManager {

    private final int containerId;

    /** Made by EnterpriseKnoxManager.getKnoxContainerManager for an existing container. */
    public KnoxContainerManager(int containerId) {
        this.containerId = containerId;
    }

    private static synchronized List<KnoxConfigurationType> types() {
        if (KnoxDevice.configurationTypes == null) {
            KnoxDevice.configurationTypes = new CopyOnWriteArrayList<>();
            KnoxDevice.configurationTypes.add(new KnoxConfigurationType("knox-b2b"));
            KnoxDevice.configurationTypes.add(new LightweightConfigurationType("knox-b2b-lwc"));
        }
        return KnoxDevice.configurationTypes;
    }

    public static List<KnoxConfigurationType> getConfigurationTypes() {
        return new ArrayList<>(types());
    }

    public static KnoxConfigurationType getConfigurationTypeByName(String name) {
        for (KnoxConfigurationType type : types()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        return null;
    }

    /** False when the type has no name or its name is taken. */
    public static synchronized boolean addConfigurationType(Context context, KnoxConfigurationType type) {
        if (type == null || type.getName() == null || getConfigurationTypeByName(type.getName()) != null) {
            return false;
        }
        types().add(type);
        return true;
    }

    /** Creates an active container from a configuration type; its id, or -1 for an unknown type. */
    public static int createContainer(String typeName) {
        KnoxConfigurationType type = getConfigurationTypeByName(typeName);
        // This stub makes the container active and returns its id at once, whereas the Knox SDK
        // creates it in the background and reports the result by a broadcast.
        return type == null ? -1 : KnoxDevice.newContainer(KnoxDevice.STATUS_ACTIVE, type).id;
    }

    /** 0 once removed, -1 for an unknown container or one being created or removed. */
    public static int removeContainer(int containerId) {
        Container c = KnoxDevice.container(containerId);
        if (c == null || c.status == KnoxDevice.STATUS_CREATING || c.status == KnoxDevice.STATUS_REMOVING) {
            return -1;
        }
        KnoxDevice.containers().remove(containerId);
        KnoxDevice.audit("container " + containerId + " removed");
        return 0;
    }

    /** The ids of all containers. */
    public static List<Integer> getContainers() {
        return new ArrayList<>(KnoxDevice.containers().keySet());
    }

    /** 91 active, 93 being created, 94 being removed, 95 locked; -1 when gone. */
    public int getStatus() {
        Container c = KnoxDevice.container(containerId);
        return c == null ? -1 : c.status;
    }

    public ContainerConfigurationPolicy getContainerConfigurationPolicy() {
        return KnoxDevice.policy(containerId, ContainerConfigurationPolicy.class, ContainerConfigurationPolicy::new);
    }

    public RCPPolicy getRCPPolicy() {
        Container c = KnoxDevice.container(containerId);
        return c == null ? null : c.policy(RCPPolicy.class, () -> new RCPPolicy(c.type));
    }

    public EnterpriseSSOPolicy getEnterpriseSSOPolicy() {
        return KnoxDevice.policy(containerId, EnterpriseSSOPolicy.class, EnterpriseSSOPolicy::new);
    }

    public EnterpriseBillingPolicy getEnterpriseBillingPolicy() {
        return KnoxDevice.policy(containerId, EnterpriseBillingPolicy.class, EnterpriseBillingPolicy::new);
    }

    public ApplicationPolicy getApplicationPolicy() {
        return KnoxDevice.policy(containerId, ApplicationPolicy.class, ApplicationPolicy::new);
    }

    public BasePasswordPolicy getBasePasswordPolicy() {
        return KnoxDevice.policy(containerId, BasePasswordPolicy.class, BasePasswordPolicy::new);
    }

    public PasswordPolicy getPasswordPolicy() {
        return KnoxDevice.policy(containerId, PasswordPolicy.class, PasswordPolicy::new);
    }

    public BrowserPolicy getBrowserPolicy() {
        return KnoxDevice.policy(containerId, BrowserPolicy.class, BrowserPolicy::new);
    }

    public DeviceAccountPolicy getDeviceAccountPolicy() {
        return KnoxDevice.policy(containerId, DeviceAccountPolicy.class, DeviceAccountPolicy::new);
    }

    public EmailAccountPolicy getEmailAccountPolicy() {
        return KnoxDevice.policy(containerId, EmailAccountPolicy.class, EmailAccountPolicy::new);
    }

    public EmailPolicy getEmailPolicy() {
        return KnoxDevice.policy(containerId, EmailPolicy.class, EmailPolicy::new);
    }

    public ExchangeAccountPolicy getExchangeAccountPolicy() {
        return KnoxDevice.policy(containerId, ExchangeAccountPolicy.class, ExchangeAccountPolicy::new);
    }

    public FirewallPolicy getFirewallPolicy() {
        return KnoxDevice.policy(containerId, FirewallPolicy.class, FirewallPolicy::new);
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return KnoxDevice.policy(containerId, RestrictionPolicy.class, RestrictionPolicy::new);
    }

    public SecurityPolicy getSecurityPolicy() {
        return KnoxDevice.policy(containerId, SecurityPolicy.class, SecurityPolicy::new);
    }
}
