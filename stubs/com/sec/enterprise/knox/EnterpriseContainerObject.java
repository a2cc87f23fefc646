/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox;

/** One container as getOwnContainers lists it. */
public class EnterpriseContainerObject {

    private final int containerId;

    EnterpriseContainerObject(int containerId) {
        this.containerId = containerId;
    }

    public int getContainerId() {
        return containerId;
    }
}
