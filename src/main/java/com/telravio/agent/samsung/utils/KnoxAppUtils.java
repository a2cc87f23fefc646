/*
 * Answers whether a package is installed inside the Knox container, choosing between two lookups
 * by the version reported by AbstractKnoxManager.getKnoxInstance. The KNOX1 lookup scans the
 * package list of the container application policy, and every other version goes to the KNOX2
 * lookup, which asks the container's ApplicationPolicy directly. Both return false when the
 * container manager or its policy object is null.
 */
package com.telravio.agent.samsung.utils;

import android.app.enterprise.ApplicationPolicy;

import com.telravio.agent.samsung.SamsungAgent;
import com.telravio.agent.samsung.knox.agent.AbstractKnoxManager;
import com.telravio.agent.samsung.knox.agent.Knox2Manager;
import com.sec.enterprise.knox.ContainerApplicationPolicy;
import com.sec.enterprise.knox.EnterpriseContainerManager;
import com.sec.enterprise.knox.container.KnoxContainerManager;

public final class KnoxAppUtils {

	private KnoxAppUtils() {

	}

	private static final String TAG = "KnoxAppUtils";

	/**
	 * Check whether the app is installed in the KNOX container (KNOX1 or KNOX2).
	 * 
	 * @return true if the app is installed in the container.
	 */
	public static boolean isAppInstalledInContainer(String packageName) {

		AbstractKnoxManager manager = AbstractKnoxManager.getKnoxInstance();
        return (manager.getKnoxVersion() == AbstractKnoxManager.KNOX_VERSION.KNOX1) ? isAppInstalledInKnox1Container(packageName) : isAppInstalledInKnox2Container(packageName);
	}

    private static boolean isAppInstalledInKnox1Container(String packageName) {
        boolean isAppInstalled = false;
        AbstractKnoxManager manager = AbstractKnoxManager.getKnoxInstance();
        EnterpriseContainerManager ecm = manager.getEnterpriseContainerManager();
        if(ecm!=null){
            ContainerApplicationPolicy ap = ecm.getContainerApplicationPolicy();
            if(ap!=null){
                // Matching uses exact string equality and stops at the first hit.
                for (String pkgs: ap.getPackages()){
                    if (pkgs.equals(packageName)){
                        isAppInstalled = true;
                        break;
                    }
                }
            }
        }

        LogUtil.debug(TAG, "isAppInstalledInKnox1Container " + packageName + isAppInstalled);
        return isAppInstalled;
    }

    private static boolean isAppInstalledInKnox2Container(String packageName) {
        boolean isAppInstalled = false;
        // The cast relies on isAppInstalledInContainer having chosen this branch; a manager of any
        // other class throws ClassCastException.
        Knox2Manager manager = (Knox2Manager) AbstractKnoxManager.getKnoxInstance();
        KnoxContainerManager kcm = manager.getKnoxContainerManager(SamsungAgent.getApp());
        if(kcm!=null){
            ApplicationPolicy ap = kcm.getApplicationPolicy();
            if(ap!=null){
                isAppInstalled = ap.isApplicationInstalled(packageName);
            }
        }

        LogUtil.debug(TAG, "isAppInstalledInKnox2Container " + packageName + isAppInstalled);
        return isAppInstalled;
    }
}
