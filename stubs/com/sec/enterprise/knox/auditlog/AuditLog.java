/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox.auditlog;

import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;

import com.sec.enterprise.knox.KnoxDevice;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The device's audit log. While it is on, the device writes a line per container event; a dump
 * writes the lines asked for to the file given and then broadcasts
 * mdm.intent.action.dump.audit.log.result with mdm.intent.extra.audit.log.result 0 (-1 if the
 * write failed).
 */
public class AuditLog {

    private boolean enabled;
    private boolean ipTablesLogging;
    private Context context;

    private AuditLog() {
    }

    public static synchronized AuditLog getInstance(Context context) {
        if (KnoxDevice.auditLog == null) {
            KnoxDevice.auditLog = new AuditLog();
        }
        KnoxDevice.auditLog.context = context;
        return KnoxDevice.auditLog;
    }

    public synchronized boolean enableAuditLog() {
        enabled = true;
        KnoxDevice.audit("audit log enabled");
        return true;
    }

    public synchronized boolean disableAuditLog() {
        KnoxDevice.audit("audit log disabled");
        enabled = false;
        return true;
    }

    public synchronized boolean isAuditLogEnabled() {
        return enabled;
    }

    public synchronized boolean enableIPTablesLogging() {
        ipTablesLogging = true;
        return true;
    }

    public synchronized boolean disableIPTablesLogging() {
        ipTablesLogging = false;
        return true;
    }

    public synchronized boolean isIPTablesLoggingEnabled() {
        return ipTablesLogging;
    }

    /**
     * Dumps the lines from begin to end (ms, -1 for no bound) that match the filter (a regular
     * expression, null for all). False when the log is off, no file is given or the filter is not
     * a regular expression.
     */
    public synchronized boolean dumpLogFile(final long begin, final long end, String filter,
            final ParcelFileDescriptor file) {
        final Pattern pattern;
        try {
            pattern = filter == null ? null : Pattern.compile(filter);
        } catch (PatternSyntaxException e) {
            return false;
        }
        if (!enabled || file == null) {
            return false;
        }
        final Context target = context;
        final List<String> lines;
        synchronized (KnoxDevice.auditEntries()) {
            lines = new ArrayList<>(KnoxDevice.auditEntries());
        }
        KnoxDevice.later(() -> {
            int result = 0;
            try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(file)) {
                for (String line : lines) {
                    long time = Long.parseLong(line.substring(0, line.indexOf(' ')));
                    if ((begin == -1 || time >= begin) && (end == -1 || time <= end)
                            && (pattern == null || pattern.matcher(line).find())) {
                        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    }
                }
            } catch (IOException e) {
                result = -1;
            }
            Intent done = new Intent("mdm.intent.action.dump.audit.log.result");
            done.putExtra("mdm.intent.extra.audit.log.result", result);
            KnoxDevice.broadcast(target, done);
        });
        return true;
    }
}
