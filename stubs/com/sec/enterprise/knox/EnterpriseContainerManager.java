/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox;

import android.app.enterprise.BrowserPolicy;
import android.app.enterprise.DeviceAccountPolicy;
import android.app.enterprise.EmailAccountPolicy;
import android.app.enterprise.EmailPolicy;
import android.app.enterprise.ExchangeAccountPolicy;
import android.os.Bundle;

import com.sec.enterprise.knox.KnoxDevice.Container;

/**
 * The KNOX1 view of one container. Creation and removal finish later and are reported to the
 * callback: 1001 created, 1003 removed, each with the int "containerid".
 */
public class EnterpriseContainerManager {

    private static final int CREATED = 1001;
    private static final int REMOVED = 1003;

    private final int containerId;

    EnterpriseContainerManager(int containerId) {
        this.containerId = containerId;
    }

    /** Starts creating a container (status 93); it becomes active (91) when reported. */
    public static boolean createContainer(final EnterpriseContainerCallback callback) {
        final Container c = KnoxDevice.newContainer(KnoxDevice.STATUS_CREATING, null);
        KnoxDevice.later(() -> {
            if (c.status == KnoxDevice.STATUS_CREATING) {
                c.status = KnoxDevice.STATUS_ACTIVE;
            }
            report(callback, CREATED, c.id);
        });
        return true;
    }

    /** Starts removing a container (status 94); it is gone when reported. */
    public static boolean removeContainer(final int containerId,
            final EnterpriseContainerCallback callback) {
        Container c = KnoxDevice.container(containerId);
        if (c == null || c.status == KnoxDevice.STATUS_CREATING
                || c.status == KnoxDevice.STATUS_REMOVING) {
            return false;
        }
        c.status = KnoxDevice.STATUS_REMOVING;
        KnoxDevice.later(() -> {
            KnoxDevice.containers().remove(containerId);
            KnoxDevice.audit("container " + containerId + " removed");
            report(callback, REMOVED, containerId);
        });
        return true;
    }

    private static void report(EnterpriseContainerCallback callback, int code, int containerId) {
        if (callback != null) {
            Bundle data = new Bundle();
            data.putInt("containerid", containerId);
            callback.updateStatus(code, data);
        }
    }

    public static EnterpriseContainerObject[] getOwnContainers() {
        return KnoxDevice.containers().keySet().stream()
                .map(EnterpriseContainerObject::new).toArray(EnterpriseContainerObject[]::new);
    }

    public static boolean doesContainerExists(int containerId) {
        return KnoxDevice.container(containerId) != null;
    }

    private Container c() {
        return KnoxDevice.container(containerId);
    }

    /** 91 active, 93 being created, 94 being removed, 95 locked; -1 when gone. */
    public int getStatus() {
        Container c = c();
        return c == null ? -1 : c.status;
    }

    /** Locks an active container (95). */
    public boolean lock() {
        return setStatus(KnoxDevice.STATUS_LOCKED, "locked");
    }

    /** Unlocks a locked container (back to 91). */
    public boolean unlock() {
        return setStatus(KnoxDevice.STATUS_ACTIVE, "unlocked");
    }

    private boolean setStatus(int status, String event) {
        Container c = c();
        if (c == null || (c.status != KnoxDevice.STATUS_ACTIVE && c.status != KnoxDevice.STATUS_LOCKED)) {
            return false;
        }
        c.status = status;
        KnoxDevice.audit("container " + containerId + " " + event);
        return true;
    }

    public ContainerApplicationPolicy getContainerApplicationPolicy() {
        return KnoxDevice.policy(containerId, ContainerApplicationPolicy.class, () -> new ContainerApplicationPolicy(containerId));
    }

    public ContainerFirewallPolicy getContainerFirewallPolicy() {
        return KnoxDevice.policy(containerId, ContainerFirewallPolicy.class, ContainerFirewallPolicy::new);
    }

    public ContainerRestrictionPolicy getContainerRestrictionPolicy() {
        return KnoxDevice.policy(containerId, ContainerRestrictionPolicy.class, ContainerRestrictionPolicy::new);
    }

    public ContainerVpnPolicy getContainerVpnPolicy() {
        return KnoxDevice.policy(containerId, ContainerVpnPolicy.class, ContainerVpnPolicy::new);
    }

    public ContainerPasswordPolicy getPasswordPolicy() {
        return KnoxDevice.policy(containerId, ContainerPasswordPolicy.class, ContainerPasswordPolicy::new);
    }

    public EnterpriseSSOPolicy getEnterpriseSSOPolicy() {
        return KnoxDevice.policy(containerId, EnterpriseSSOPolicy.class, EnterpriseSSOPolicy::new);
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
}
