/*
 * Tells which branded build is running by comparing the app's package name with a fixed set of
 * package names. Each release check asks getCurrentPackageName, which reads the name from the
 * given Context once and caches it in a static field for the rest of the process. After that,
 * later calls ignore the Context they are passed.
 */
package com.telravio.android;

import android.content.Context;

public final class SDKReleaseManager {

    public static final String PACKAGE_NAME_AGENT = "com.telravio.agent.samsung";
    public static final String PACKAGE_NAME_SAMSUNG_REBRANDED = "com.samsung.knoxemm.mdm";
    public static final String PACKAGE_NAME_SAMSUNG_PB = "com.samsung.knoxpb.mdm";
    public static final String PACKAGE_NAME_TELRAVIO = "com.telravio.mdm.samsung";
    public static final String PACKAGE_NAME_OLDCLIENT = "com.telravio.directcontrol";
    public static final String PACKAGE_NAME_AVG_CLOUDCARESSO = "com.avg.cloudcare.sso";

    /**
     * Filled on first use and never cleared.
     */
    private static String sPackageName = null;
    private SDKReleaseManager() {}

    @Deprecated
    public static boolean isOldClientRelease(Context context) {
        return getCurrentPackageName(context).equals(PACKAGE_NAME_OLDCLIENT);
    }

    public static boolean isTelravioRelease(Context context) {
        return getCurrentPackageName(context).equals(PACKAGE_NAME_TELRAVIO);
    }

    public static boolean isSamsungRebrandedRelease(Context context) {
        return getCurrentPackageName(context).equals(PACKAGE_NAME_SAMSUNG_REBRANDED);
    }

    public static boolean isSamsungPBRelease(Context context) {
        return getCurrentPackageName(context).equals(PACKAGE_NAME_SAMSUNG_PB);
    }

    public static boolean isAVGRelease(Context context) {
        return getCurrentPackageName(context).equals(PACKAGE_NAME_AVG_CLOUDCARESSO);
    }

    /**
     * Only the first call touches context; after that even a null context works, because the
     * cached name is returned.
     */
    private static String getCurrentPackageName(Context context) {
        if (sPackageName == null){
            sPackageName = context.getPackageName();
        }
        return sPackageName;
    }
}
