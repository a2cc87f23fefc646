/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox.seandroid;

import android.content.Context;

import com.sec.enterprise.knox.KnoxDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's SEAndroid settings: AMS enforcement and log level, SELinux mode, and the policy
 * files an admin pushed. Ints answer 0 on success and -1 on failure. SELinux starts permissive.
 */
public class SEAndroidPolicy {

    private boolean amsEnforce;
    private int amsLogLevel;
    private boolean selinuxEnforcing;
    /** Pushed policy files by kind. */
    private final Map<String, byte[]> files = new HashMap<>();
    /** Uid of the admin that pushed the files, -1 while there are none. */
    private int agentUid = -1;
    private Context context;

    private SEAndroidPolicy() {
    }

    public static synchronized SEAndroidPolicy getInstance(Context context) {
        if (KnoxDevice.seAndroidPolicy == null) {
            KnoxDevice.seAndroidPolicy = new SEAndroidPolicy();
        }
        KnoxDevice.seAndroidPolicy.context = context;
        return KnoxDevice.seAndroidPolicy;
    }

    public synchronized boolean amsGetEnforce() {
        return amsEnforce;
    }

    /**
     * Any caller can set enforcement here, with no permission check; the Knox SDK throws
     * SecurityException when the caller lacks the Knox SEAndroid permission.
     */
    public synchronized int amsSetEnforce(boolean enforce) {
        amsEnforce = enforce;
        return 0;
    }

    public synchronized int amsSetLogLevel(int level) {
        if (level < 0) {
            return -1;
        }
        amsLogLevel = level;
        return 0;
    }

    /** True when SELinux enforces. */
    public synchronized boolean getSELinuxMode() {
        return selinuxEnforcing;
    }

    public synchronized boolean setSELinuxEnforcing() {
        selinuxEnforcing = true;
        return true;
    }

    /** The uid of the admin whose policy files are in force, or -1. */
    public synchronized int getSEAndroidAgent() {
        return agentUid;
    }

    private synchronized int push(String kind, byte[] data) {
        if (data == null || data.length == 0) {
            return -1;
        }
        files.put(kind, data.clone());
        Context ctx = KnoxDevice.context(context);
        agentUid = ctx == null ? android.os.Process.myUid() : ctx.getApplicationInfo().uid;
        return 0;
    }

    public int setSEAppContexts(byte[] data) {
        return push("seapp_contexts", data);
    }

    public int setFileContexts(byte[] data) {
        return push("file_contexts", data);
    }

    public int setPropertyContexts(byte[] data) {
        return push("property_contexts", data);
    }

    public int setSELinuxPolicy(byte[] data) {
        return push("sepolicy", data);
    }

    /** Drops the pushed files; -1 when there were none. */
    public synchronized int revokeSELinuxPolicy() {
        if (files.isEmpty()) {
            return -1;
        }
        files.clear();
        agentUid = -1;
        return 0;
    }
}
