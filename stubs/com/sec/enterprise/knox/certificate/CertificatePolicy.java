/* Stand-in of the device's Samsung Knox SDK: keeps what the agent sets and answers its reads. */
package com.sec.enterprise.knox.certificate;

import android.content.Context;

import com.sec.enterprise.knox.KnoxDevice;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The device's certificate settings: the trusted CA certificates each admin package added,
 * validation at install, and the packages whose OCSP or revocation checks are on ("*" for all).
 */
public class CertificatePolicy {

    private final Map<String, List<X509Certificate>> trustedCas = new LinkedHashMap<>();
    private final Set<String> ocspChecks = new HashSet<>();
    private final Set<String> revocationChecks = new HashSet<>();
    private boolean validationAtInstall;
    private Context context;

    private CertificatePolicy() {
    }

    public static synchronized CertificatePolicy getInstance(Context context) {
        if (KnoxDevice.certificatePolicy == null) {
            KnoxDevice.certificatePolicy = new CertificatePolicy();
        }
        KnoxDevice.certificatePolicy.context = context;
        return KnoxDevice.certificatePolicy;
    }

    /** The package of the admin calling, which owns the certificates it adds. */
    private String admin() {
        Context ctx = KnoxDevice.context(context);
        return ctx == null ? "" : ctx.getPackageName();
    }

    public synchronized boolean addTrustedCaCertificateList(List<X509Certificate> certificates) {
        if (certificates == null || certificates.isEmpty() || certificates.contains(null)) {
            return false;
        }
        List<X509Certificate> list = trustedCas.computeIfAbsent(admin(), k -> new ArrayList<>());
        for (X509Certificate certificate : certificates) {
            if (!list.contains(certificate)) {
                list.add(certificate);
            }
        }
        return true;
    }

    /** False when none of the certificates was on the admin's list. */
    public synchronized boolean removeTrustedCaCertificateList(List<X509Certificate> certificates) {
        List<X509Certificate> list = trustedCas.get(admin());
        return certificates != null && list != null && list.removeAll(certificates);
    }

    public synchronized boolean clearTrustedCaCertificateList() {
        trustedCas.remove(admin());
        return true;
    }

    /** One entry per admin package that has trusted CA certificates. */
    public synchronized List<CertificateControlInfo> getTrustedCaCertificateList() {
        List<CertificateControlInfo> result = new ArrayList<>();
        for (Map.Entry<String, List<X509Certificate>> e : trustedCas.entrySet()) {
            if (!e.getValue().isEmpty()) {
                CertificateControlInfo info = new CertificateControlInfo();
                info.adminPackageName = e.getKey();
                info.entries = new ArrayList<>(e.getValue());
                result.add(info);
            }
        }
        return result;
    }

    public synchronized boolean enableCertificateValidationAtInstall(boolean enable) {
        validationAtInstall = enable;
        return true;
    }

    /** Nothing the agent calls turns failure notifications on. */
    public synchronized boolean isCertificateFailureNotificationEnabled() {
        // Always false in this stub, whereas the Knox SDK reports the setting last made with
        // enableCertificateFailureNotification.
        return false;
    }

    private static boolean enable(Set<String> packages, String packageName, boolean enable) {
        if (packageName == null) {
            return false;
        }
        if (enable) {
            packages.add(packageName);
        } else {
            packages.remove(packageName);
        }
        return true;
    }

    public synchronized boolean enableOcspCheck(String packageName, boolean enable) {
        return enable(ocspChecks, packageName, enable);
    }

    public synchronized boolean isOcspCheckEnabled(String packageName) {
        return ocspChecks.contains(packageName) || ocspChecks.contains("*");
    }

    public synchronized boolean enableRevocationCheck(String packageName, boolean enable) {
        return enable(revocationChecks, packageName, enable);
    }

    public synchronized boolean isRevocationCheckEnabled(String packageName) {
        return revocationChecks.contains(packageName) || revocationChecks.contains("*");
    }
}
