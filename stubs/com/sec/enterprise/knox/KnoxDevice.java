/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;

import com.sec.enterprise.knox.auditlog.AuditLog;
import com.sec.enterprise.knox.certificate.CertificatePolicy;
import com.sec.enterprise.knox.container.KnoxConfigurationType;
import com.sec.enterprise.knox.keystore.TimaKeystore;
import com.sec.enterprise.knox.seandroid.SEAndroidPolicy;
import com.sec.enterprise.knox.smartcard.policy.SmartCardBrowserPolicy;
import com.sec.enterprise.knox.smartcard.policy.SmartCardEmailPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

/**
 * The whole state of the stand-in device. Every field is null until first use; setting them all
 * to null resets the device.
 */
public final class KnoxDevice {

    public static final int STATUS_ACTIVE = 91;
    public static final int STATUS_CREATING = 93;
    public static final int STATUS_REMOVING = 94;
    public static final int STATUS_LOCKED = 95;

    /** Containers by id, in id order. */
    public static Map<Integer, Container> containers;
    /** Source of container ids. */
    public static AtomicInteger containerIds;
    /** Container configuration types: the built-in templates and those the agent adds. */
    public static List<KnoxConfigurationType> configurationTypes;
    public static EnterpriseKnoxManager knoxManager;
    public static EnterprisePremiumVpnPolicy premiumVpn;
    /** Generic VPN policies by vendor package and container id (0 is the owner). */
    public static Map<String, GenericVpnPolicy> genericVpn;
    public static TimaKeystore timaKeystore;
    public static AdvancedRestrictionPolicy advancedRestriction;
    public static AuditLog auditLog;
    /** Audit log lines, "time-in-ms event", written while audit logging is on. */
    public static List<String> auditEntries;
    public static CertificatePolicy certificatePolicy;
    public static SEAndroidPolicy seAndroidPolicy;
    public static SmartCardBrowserPolicy smartCardBrowser;
    public static SmartCardEmailPolicy smartCardEmail;
    /** Nonces of the attestations started. */
    public static List<String> attestations;
    /**
     * Runs what the device finishes later (KNOX1 container and package results, premium VPN
     * removal, audit log dumps). By default one background thread, 100 ms after the call; a test
     * may put in its own, e.g. Runnable::run.
     */
    public static Executor reports;

    private KnoxDevice() {
    }

    /** One container: its id, status and the policy objects made for it. */
    public static final class Container {
        public final int id;
        public volatile int status;
        /** The configuration type it was created from, or null. */
        public final KnoxConfigurationType type;
        private final Map<Class<?>, Object> policies = new ConcurrentHashMap<>();

        Container(int id, int status, KnoxConfigurationType type) {
            this.id = id;
            this.status = status;
            this.type = type;
        }

        /** The container's one instance of a policy class, made on first use. */
        @SuppressWarnings("unchecked")
        public <T> T policy(Class<T> kind, Supplier<T> make) {
            return (T) policies.computeIfAbsent(kind, k -> make.get());
        }
    }

    public static synchronized Map<Integer, Container> containers() {
        if (containers == null) {
            containers = new ConcurrentSkipListMap<>();
        }
        return containers;
    }

    public static Container container(int id) {
        return containers().get(id);
    }

    /** The container's one instance of a policy class; null when there is no such container. */
    public static <T> T policy(int containerId, Class<T> kind, Supplier<T> make) {
        Container c = container(containerId);
        return c == null ? null : c.policy(kind, make);
    }

    public static Container newContainer(int status, KnoxConfigurationType type) {
        Container c;
        synchronized (KnoxDevice.class) {
            if (containerIds == null) {
                containerIds = new AtomicInteger(100);
            }
            c = new Container(containerIds.getAndIncrement(), status, type);
            containers().put(c.id, c);
        }
        audit("container " + c.id + " created");
        return c;
    }

    public static synchronized Executor reports() {
        if (reports == null) {
            ScheduledExecutorService s = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "knox-device");
                t.setDaemon(true);
                return t;
            });
            reports = r -> s.schedule(() -> {
                try {
                    r.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }, 100, TimeUnit.MILLISECONDS);
        }
        return reports;
    }

    /** Reports later, as the device does. */
    public static void later(Runnable report) {
        reports().execute(report);
    }

    /** The context given, or the running application when none is. */
    public static Context context(Context given) {
        return given != null ? given : ActivityThread.currentApplication();
    }

    /** Sends a result broadcast to the admin's package. */
    public static void broadcast(Context given, Intent intent) {
        Context ctx = context(given);
        if (ctx != null) {
            intent.setPackage(ctx.getPackageName());
            ctx.sendBroadcast(intent);
        }
    }

    public static synchronized List<String> auditEntries() {
        if (auditEntries == null) {
            auditEntries = Collections.synchronizedList(new ArrayList<>());
        }
        return auditEntries;
    }

    /** Writes an audit log line while audit logging is on. */
    public static void audit(String event) {
        if (auditLog != null && auditLog.isAuditLogEnabled()) {
            auditEntries().add(System.currentTimeMillis() + " " + event);
        }
    }
}
