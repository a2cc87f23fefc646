/*
 * Looks up an installed package's version code or version name through the PackageManager. It
 * returns -1 or an empty string when the package is not found. The NameNotFoundException is
 * recorded through LogUtil.warning, which logs the message and then the stack trace, and is not
 * passed on to the caller.
 */
package com.telravio.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telravio.agent.samsung.utils.LogUtil;

/**
 * Utility class to get application information.
 */
public final class AppUtils {

    private static final String TAG = "AppUtils";

    private AppUtils() {}

    /**
     * Get the application version code.
     * @param context Context used to get the package manager.
     * @param packageName The package name.
     */
    public static int getAppVersionCode(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Flags 0 request only the basic package information, which already includes the
            // version fields.
            PackageInfo pkgInfo = packageManager.getPackageInfo(packageName, 0);
            if(pkgInfo != null){
                return pkgInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.warning(TAG, e.getMessage(), e);
        }
        // -1 is what the caller sees for a package that is not installed, since no exception
        // escapes.
        return -1;
    }

    /**
     * Get the application version name.
     * @param context Context used to get the package manager.
     * @param packageName The package name.
     */
    public static String getAppVersionName(Context context, String packageName){
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo pkgInfo = packageManager.getPackageInfo(packageName, 0);
            if(pkgInfo != null){
                return pkgInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.warning(TAG, e.getMessage(), e);
        }
        // An empty string marks a missing package; a found package whose versionName is null
        // returns null from the branch above.
        return "";
    }
}
