/*
 * Decides whether the device looks rooted by running three checks in order: build tags, su
 * binaries and directory permissions. It reports true as soon as one of them matches. The su check
 * looks under a fixed list of directories plus every entry of the PATH environment variable. The
 * permission check flags protected directories that the app can read or write. Every file probe
 * swallows exceptions and counts them as not found, and nothing is cached between calls.
 */
package com.telravio.android.utils;

import com.telravio.agent.samsung.utils.LogUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Root utility
 */
public final class RootUtils {
    private static final String TAG = "RootUtils";
    private final static String[] SU_BIN_POSSIABLE_PLACES = { "/sbin/", "/system/bin/", "/system/xbin/",
            "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };
    private final static String[] NOT_READABLE_PATH = { "/data" };
    private final static String[] NOT_WRITEABLE_PATH = { "/data", "/system", "/system/bin", "/system/sbin",
            "/system/xbin", "/vendor/bin", "/sys", "/sbin", "/etc", "/proc", "/dev" };
    private static final String BUILD_TAGS_TEST_KEYS = "TEST-KEYS";

    private RootUtils() {
    }

    /**
     * Check whether device is rooted
     */
    public static boolean isDeviceRooted() {
        // Short-circuit evaluation skips the later, file-system-heavy checks once an earlier one
        // returns true.
        return checkBuildTags() || checkSUBinaries() || checkDirsPermission();
    }

    /**
     * Check build tags
     */
    public static boolean checkBuildTags() {
        String buildTags = android.os.Build.TAGS;
        // StringUtils treats a null tag string as not matching. For example, "release-keys" gives
        // false, while "test-keys" upper-cases to "TEST-KEYS" and gives true.
        return StringUtils.contains(StringUtils.upperCase(buildTags), BUILD_TAGS_TEST_KEYS);
    }

    /**
     * Check su binaries
     */
    public static boolean checkSUBinaries() {
        // PATH is split on colons, so "/system/bin:/vendor/bin" yields two search entries.
        List<String> systemPath = Arrays.asList(System.getenv("PATH").split(":"));
        // The set drops entries that appear both in the fixed list and in PATH, so each directory
        // is probed once.
        Set<String> searchPlaces = new HashSet<String>();
        searchPlaces.addAll(Arrays.asList(SU_BIN_POSSIABLE_PLACES));
        searchPlaces.addAll(systemPath);
        boolean isSUBinariesFound = false;
        for (final String path : searchPlaces) {
            // Fixed entries already end in "/", giving paths like "/sbin//su", which File
            // normalizes to a single separator.
            if (isFileExist(path + "/su")) {
                LogUtil.info(TAG, "Found su path:" + path);
                isSUBinariesFound = true;
                break;
            }
        }
        return isSUBinariesFound;
    }

    private static boolean checkDirsPermission() {
        boolean isDirsPermissionChanged = false;
        for (final String path : NOT_READABLE_PATH) {
            boolean isReadable = isFileReadable(path);
            // A readable protected directory stops the scan and also skips the write check below.
            if (isReadable) {
                LogUtil.info(TAG, "Found readable path:" + path);
                isDirsPermissionChanged = true;
                break;
            }
        }
        if (!isDirsPermissionChanged) {
            for (final String path : NOT_WRITEABLE_PATH) {
                boolean isWritable = isFileWritable(path);
                if (isWritable) {
                    LogUtil.info(TAG, "Found writable path:" + path);
                    // The first writable directory ends the method at once.
                    return true;
                }
            }
        }
        return isDirsPermissionChanged;
    }

    /**
     * Returns true only when the path exists. Any exception during the check counts as absent.
     */
    private static boolean isFileExist(String path) {
        boolean isFileExist = false;
        try {
            File su = new File(path);
            if (su.exists()) {
                isFileExist = true;
            }
        } catch (Exception e) {
            // nothing be done
        }
        return isFileExist;
    }

    private static boolean isFileReadable(String path) {
        boolean isCanReadable = false;
        try {
            File file = new File(path);
            isCanReadable = file.canRead();
        } catch (Exception e) {
            // nothing be done
        }
        return isCanReadable;
    }

    private static boolean isFileWritable(String path) {
        boolean isCanWritable = false;
        try {
            File file = new File(path);
            isCanWritable = file.canWrite();
        } catch (Exception e) {
            // nothing be done
        }
        return isCanWritable;
    }
}
