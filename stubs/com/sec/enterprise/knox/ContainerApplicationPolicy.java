/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox;

import android.app.enterprise.ApplicationPolicy;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The KNOX1 application policy of one container: the packages installed in it, which of them run
 * or are disabled, and its package lists. Installs and uninstalls finish later and are reported to
 * the callback: 1006 installed, 1007 install failed, 1008 uninstalled, 1009 uninstall failed,
 * with "packageName" (and "pmerrorcode" on failure).
 */
public class ContainerApplicationPolicy {

    private static final int INSTALLED = 1006;
    private static final int INSTALL_FAILED = 1007;
    private static final int UNINSTALLED = 1008;
    private static final int UNINSTALL_FAILED = 1009;

    private final int containerId;
    /** Package lists by name: installed, running, disabled, shortcuts, install and clear lists. */
    private final Map<String, Set<String>> lists = new ConcurrentHashMap<>();
    /** Data written for a package, by package and name. */
    private final Map<String, Map<String, byte[]>> data = new ConcurrentHashMap<>();

    ContainerApplicationPolicy(int containerId) {
        this.containerId = containerId;
    }

    private Set<String> list(String name) {
        return lists.computeIfAbsent(name, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    private List<String> get(String name) {
        Set<String> set = list(name);
        synchronized (set) {
            return new ArrayList<>(set);
        }
    }

    private boolean add(String name, Collection<String> packages) {
        if (packages == null) {
            return false;
        }
        list(name).addAll(packages);
        return true;
    }

    private boolean remove(String name, Collection<String> packages) {
        if (packages == null) {
            return false;
        }
        list(name).removeAll(packages);
        return true;
    }

    /** The container's ApplicationPolicy: one container holds one set of installed apps. */
    private ApplicationPolicy apps() {
        return KnoxDevice.policy(containerId, ApplicationPolicy.class, ApplicationPolicy::new);
    }

    private boolean isInstalled(String packageName) {
        ApplicationPolicy apps = apps();
        return list("installed").contains(packageName) || apps != null && apps.isApplicationInstalled(packageName);
    }

    /** The package the file holds, or else the file's name without its extension. */
    private static String packageOf(String path) {
        Context context = KnoxDevice.context(null);
        try {
            if (context != null && new File(path).isFile()) {
                PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
                if (info != null) {
                    return info.packageName;
                }
            }
        } catch (RuntimeException e) {
            // not a readable package file: named after the file
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static void report(EnterpriseContainerCallback callback, int status, String packageName,
            boolean failed) {
        if (callback != null) {
            Bundle bundle = new Bundle();
            bundle.putString("packageName", packageName);
            if (failed) {
                // The error code here is always -1, where the Knox report carries the package
                // manager's own failure code.
                bundle.putInt("pmerrorcode", -1);
            }
            callback.updateStatus(status, bundle);
        }
    }

    public boolean installPackage(String path, int installType, final EnterpriseContainerCallback callback) {
        if (path == null || path.isEmpty() || KnoxDevice.container(containerId) == null) {
            return false;
        }
        // A file that is not a readable package is still accepted under its base name
        // ("/sdcard/app.apk" gives "app") and reported installed unless the container is gone,
        // whereas the Knox policy fails to install such a file.
        final String packageName = packageOf(path);
        KnoxDevice.later(() -> {
            boolean failed = KnoxDevice.container(containerId) == null;
            if (!failed) {
                list("installed").add(packageName);
                apps().installApplication(path, false);
                KnoxDevice.audit("container " + containerId + " installed " + packageName);
            }
            report(callback, failed ? INSTALL_FAILED : INSTALLED, packageName, failed);
        });
        return true;
    }

    public boolean uninstallPackage(final String packageName, final EnterpriseContainerCallback callback) {
        if (!isInstalled(packageName)) {
            return false;
        }
        KnoxDevice.later(() -> {
            ApplicationPolicy apps = apps();
            boolean removed = list("installed").remove(packageName)
                    | apps != null && apps.uninstallApplication(packageName, false);
            list("running").remove(packageName);
            if (removed) {
                KnoxDevice.audit("container " + containerId + " uninstalled " + packageName);
            }
            report(callback, removed ? UNINSTALLED : UNINSTALL_FAILED, packageName, !removed);
        });
        return true;
    }

    /** The packages installed in the container. */
    public String[] getPackages() {
        return get("installed").toArray(new String[0]);
    }

    /** Starts an installed, enabled package. */
    public boolean startApp(String packageName, String className) {
        if (!isInstalled(packageName) || list("disabled").contains(packageName)) {
            return false;
        }
        // This only marks the package as running: className is ignored and nothing is launched,
        // unlike the Knox call, which starts that activity in the container.
        list("running").add(packageName);
        KnoxDevice.audit("container " + containerId + " started " + packageName);
        return true;
    }

    public boolean stopApp(String packageName) {
        if (!isInstalled(packageName)) {
            return false;
        }
        // This succeeds for any installed package, running or not, and no process is stopped as it
        // is by the Knox call.
        list("running").remove(packageName);
        KnoxDevice.audit("container " + containerId + " stopped " + packageName);
        return true;
    }

    /** Writes a named file of data for an installed package. */
    public boolean writeData(String packageName, String name, byte[] bytes) {
        if (!isInstalled(packageName) || name == null || bytes == null) {
            return false;
        }
        data.computeIfAbsent(packageName, k -> new ConcurrentHashMap<>()).put(name, bytes.clone());
        return true;
    }

    public boolean setEnableApplication(String packageName) {
        return packageName != null && remove("disabled", Collections.singleton(packageName));
    }

    /** Disabling also stops the package. */
    public boolean setDisableApplication(String packageName) {
        list("running").remove(packageName);
        return packageName != null && add("disabled", Collections.singleton(packageName));
    }

    public boolean addPackageToInstallWhiteList(String packageName) {
        return packageName != null && add("installWhiteList", Collections.singleton(packageName));
    }

    public boolean removePackageFromInstallWhiteList(String packageName) {
        return packageName != null && remove("installWhiteList", Collections.singleton(packageName));
    }

    public List<String> getPackagesFromInstallWhiteList() {
        return get("installWhiteList");
    }

    public boolean addHomeShortcut(String packageName) {
        return packageName != null && add("shortcuts", Collections.singleton(packageName));
    }

    public boolean deleteHomeShortcut(String packageName) {
        return packageName != null && remove("shortcuts", Collections.singleton(packageName));
    }

    public boolean addPackagesToClearDataWhiteList(List<String> packages) {
        return add("clearDataWhiteList", packages);
    }

    public boolean removePackagesFromClearDataWhiteList(List<String> packages) {
        return remove("clearDataWhiteList", packages);
    }

    public List<String> getPackagesFromClearDataWhiteList() {
        return get("clearDataWhiteList");
    }

    public boolean addPackagesToClearDataBlackList(List<String> packages) {
        return add("clearDataBlackList", packages);
    }

    public boolean removePackagesFromClearDataBlackList(List<String> packages) {
        return remove("clearDataBlackList", packages);
    }

    public List<String> getPackagesFromClearDataBlackList() {
        return get("clearDataBlackList");
    }

    public boolean addPackagesToClearCacheWhiteList(List<String> packages) {
        return add("clearCacheWhiteList", packages);
    }

    public boolean removePackagesFromClearCacheWhiteList(List<String> packages) {
        return remove("clearCacheWhiteList", packages);
    }

    public List<String> getPackagesFromClearCacheWhiteList() {
        return get("clearCacheWhiteList");
    }

    public boolean addPackagesToClearCacheBlackList(List<String> packages) {
        return add("clearCacheBlackList", packages);
    }

    public boolean removePackagesFromClearCacheBlackList(List<String> packages) {
        return remove("clearCacheBlackList", packages);
    }

    public List<String> getPackagesFromClearCacheBlackList() {
        return get("clearCacheBlackList");
    }
}
