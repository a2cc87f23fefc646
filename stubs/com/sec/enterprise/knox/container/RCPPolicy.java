/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox.container;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What may cross between one container and its owner: apps, files and data sync. Files may move
 * until forbidden; the allow-change data sync flags start from the container's configuration.
 */
public class RCPPolicy {

    private boolean moveAppsToContainer;
    private boolean moveFilesToContainer = true;
    private boolean moveFilesToOwner = true;
    /** Allow-change flags by "app|property". */
    private final Map<String, Boolean> allowChangeDataSync = new HashMap<>();

    RCPPolicy(KnoxConfigurationType type) {
        if (type != null) {
            synchronized (type) {
                for (Map.Entry<String, Object> e : type.values.entrySet()) {
                    if (e.getKey().startsWith("allowChangeDataSync|")) {
                        allowChangeDataSync.put(e.getKey().substring("allowChangeDataSync|".length()),
                                (Boolean) e.getValue());
                    }
                }
            }
        }
    }

    /**
     * No permission check is made here, so any caller can change the policy; the Knox SDK throws
     * SecurityException when the caller lacks the required Knox permission.
     */
    public synchronized boolean allowMoveAppsToContainer(boolean allow) {
        moveAppsToContainer = allow;
        return true;
    }

    public synchronized boolean allowMoveFilesToContainer(boolean allow) {
        moveFilesToContainer = allow;
        return true;
    }

    public synchronized boolean isMoveFilesToContainerAllowed() {
        return moveFilesToContainer;
    }

    public synchronized boolean allowMoveFilesToOwner(boolean allow) {
        moveFilesToOwner = allow;
        return true;
    }

    public synchronized boolean isMoveFilesToOwnerAllowed() {
        return moveFilesToOwner;
    }

    public synchronized boolean setAllowChangeDataSyncPolicy(List<String> apps, String property, boolean allow) {
        if (apps == null || property == null) {
            return false;
        }
        for (String app : apps) {
            allowChangeDataSync.put(app + "|" + property, allow);
        }
        return true;
    }

    public synchronized boolean getAllowChangeDataSyncPolicy(String app, String property) {
        return Boolean.TRUE.equals(allowChangeDataSync.get(app + "|" + property));
    }
}
