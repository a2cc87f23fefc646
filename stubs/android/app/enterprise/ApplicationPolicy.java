/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Applications of the device (or of one container): which are installed, and the per-package
 * policies the administrator keeps. Enable/disable, component state, shortcuts and the lists
 * are policies on package names, kept whether or not the package is installed.
 */
public class ApplicationPolicy {

    private final Set<String> installed = new HashSet<>();
    private final Set<String> disabled = new HashSet<>();
    private final Set<String> uninstallationDisabled = new HashSet<>();
    private final Map<ComponentName, Boolean> componentStates = new HashMap<>();
    private final Set<String> homeShortcuts = new HashSet<>();
    private final List<String> installBlackList = new ArrayList<>();
    private final List<String> installWhiteList = new ArrayList<>();
    private final List<String> clearDataBlackList = new ArrayList<>();
    private final List<String> clearDataWhiteList = new ArrayList<>();
    private final List<String> clearCacheBlackList = new ArrayList<>();
    private final List<String> clearCacheWhiteList = new ArrayList<>();

    public ApplicationPolicy() {
    }

    /** Installs the APK at the path under its package name; false without a path. */
    public boolean installApplication(String apkPath, boolean installOnSDCard) {
        Context context = EnterpriseDeviceManager.context();
        PackageInfo info = null;
        try {
            info = context == null || apkPath == null ? null
                    : context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        } catch (RuntimeException e) {
            // not a readable package archive
        }
        if (apkPath == null) {
            return false;
        }
        // A file the device can't read as a package (a preloaded one under /system, say) is
        // installed under its file name, as the container's own ContainerApplicationPolicy does.
        String name = new java.io.File(apkPath).getName();
        installed.add(info != null && info.packageName != null ? info.packageName
                : name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        return true;
    }

    /** False if the package is not installed or its uninstallation is disabled. */
    public boolean uninstallApplication(String packageName, boolean keepDataAndCache) {
        if (uninstallationDisabled.contains(packageName)) {
            return false;
        }
        return installed.remove(packageName);
    }

    public boolean isApplicationInstalled(String packageName) {
        return installed.contains(packageName);
    }

    /** Starts an installed, enabled app (at its launcher activity when className is null). */
    public boolean startApp(String packageName, String className) {
        return installed.contains(packageName) && !disabled.contains(packageName);
    }

    public boolean stopApp(String packageName) {
        return installed.contains(packageName);
    }

    public boolean setDisableApplication(String packageName) {
        return mark(disabled, packageName, true);
    }

    public boolean setEnableApplication(String packageName) {
        return mark(disabled, packageName, false);
    }

    public boolean getApplicationStateEnabled(String packageName) {
        return !disabled.contains(packageName);
    }

    public boolean setApplicationComponentState(ComponentName component, boolean enable) {
        if (component == null) {
            return false;
        }
        componentStates.put(component, enable);
        return true;
    }

    public void setApplicationUninstallationDisabled(String packageName) {
        mark(uninstallationDisabled, packageName, true);
    }

    public boolean getApplicationUninstallationEnabled(String packageName) {
        return !uninstallationDisabled.contains(packageName);
    }

    /** homePackageName picks the launcher; null means the default one. */
    public boolean addHomeShortcut(String packageName, String homePackageName) {
        return mark(homeShortcuts, packageName, true);
    }

    public boolean deleteHomeShortcut(String packageName, String homePackageName) {
        return homeShortcuts.remove(packageName);
    }

    public boolean addAppPackageNameToBlackList(String packageName) {
        return add(installBlackList, packageName);
    }

    public boolean removeAppPackageNameFromBlackList(String packageName) {
        return installBlackList.remove(packageName);
    }

    public List<AppControlInfo> getAppPackageNamesAllBlackLists() {
        return controlInfo(installBlackList);
    }

    public boolean addAppPackageNameToWhiteList(String packageName) {
        return add(installWhiteList, packageName);
    }

    public boolean removeAppPackageNameFromWhiteList(String packageName) {
        return installWhiteList.remove(packageName);
    }

    public List<AppControlInfo> getAppPackageNamesAllWhiteLists() {
        return controlInfo(installWhiteList);
    }

    public boolean addPackagesToClearDataBlackList(List<String> packages) {
        return addAll(clearDataBlackList, packages);
    }

    public boolean removePackagesFromClearDataBlackList(List<String> packages) {
        return removeAll(clearDataBlackList, packages);
    }

    public List<String> getPackagesFromClearDataBlackList() {
        return new ArrayList<>(clearDataBlackList);
    }

    public boolean addPackagesToClearDataWhiteList(List<String> packages) {
        return addAll(clearDataWhiteList, packages);
    }

    public boolean removePackagesFromClearDataWhiteList(List<String> packages) {
        return removeAll(clearDataWhiteList, packages);
    }

    public List<String> getPackagesFromClearDataWhiteList() {
        return new ArrayList<>(clearDataWhiteList);
    }

    public boolean addPackagesToClearCacheBlackList(List<String> packages) {
        return addAll(clearCacheBlackList, packages);
    }

    public boolean removePackagesFromClearCacheBlackList(List<String> packages) {
        return removeAll(clearCacheBlackList, packages);
    }

    public List<String> getPackagesFromClearCacheBlackList() {
        return new ArrayList<>(clearCacheBlackList);
    }

    public boolean addPackagesToClearCacheWhiteList(List<String> packages) {
        return addAll(clearCacheWhiteList, packages);
    }

    public boolean removePackagesFromClearCacheWhiteList(List<String> packages) {
        return removeAll(clearCacheWhiteList, packages);
    }

    public List<String> getPackagesFromClearCacheWhiteList() {
        return new ArrayList<>(clearCacheWhiteList);
    }

    /** The list as the calling administrator's (this app's) entry; empty when the list is. */
    private static List<AppControlInfo> controlInfo(List<String> list) {
        List<AppControlInfo> result = new ArrayList<>();
        if (!list.isEmpty()) {
            AppControlInfo info = new AppControlInfo();
            Context context = EnterpriseDeviceManager.context();
            info.adminPackageName = context == null ? null : context.getPackageName();
            info.entries = new ArrayList<>(list);
            result.add(info);
        }
        return result;
    }

    private static boolean mark(Set<String> set, String packageName, boolean in) {
        if (packageName == null) {
            return false;
        }
        if (in) {
            set.add(packageName);
        } else {
            set.remove(packageName);
        }
        return true;
    }

    private static boolean add(List<String> list, String item) {
        if (item == null) {
            return false;
        }
        if (!list.contains(item)) {
            list.add(item);
        }
        return true;
    }

    private static boolean addAll(List<String> list, List<String> items) {
        if (items == null) {
            return false;
        }
        for (String item : items) {
            add(list, item);
        }
        return true;
    }

    /** Takes the items out; true only if all of them were on the list. */
    private static boolean removeAll(List<String> list, List<String> items) {
        if (items == null) {
            return false;
        }
        boolean all = list.containsAll(items);
        list.removeAll(items);
        return all;
    }
}
