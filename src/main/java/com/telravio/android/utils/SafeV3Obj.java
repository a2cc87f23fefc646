/*
 * Holds an incremental build version and a product name, and reports whether the running device's
 * Build.VERSION.INCREMENTAL and Build.PRODUCT both match them, ignoring case. The current values
 * are logged at debug level on each check.
 */
package com.telravio.android.utils;

import com.telravio.agent.samsung.utils.LogUtil;

/**
 * Matches the current device build against a known incremental version and product
 *
 */
public final class SafeV3Obj {
    private static final String TAG = "SafeV3Obj";
    private String mIncrementalVersion;
    private String mProduct;

    public SafeV3Obj(String iVersion, String product) {
        mIncrementalVersion = iVersion;
        mProduct = product;
    }

    public boolean isCurrentV3Device() {
        String iVersion = android.os.Build.VERSION.INCREMENTAL;
        String product = android.os.Build.PRODUCT;

        LogUtil.debug(TAG, "current incremental version:" + iVersion);
        LogUtil.debug(TAG, "current product:" + product);

        // If either stored field is null, equalsIgnoreCase returns false, so the device never
        // matches.
        if (iVersion.equalsIgnoreCase(mIncrementalVersion) && product.equalsIgnoreCase(mProduct)) {
            return true;
        }

        return false;
    }
}
