/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Storage encryption is read from the device's DevicePolicyManager. Certificates are kept by
 * name (device credential store, where a PKCS12 lands as a user certificate "USRCERT_") and per
 * keystore id (container keystores).
 */
public class SecurityPolicy {

    private static final String USER_CERT = "USRCERT_";

    private final List<String> userCertNames = new ArrayList<>();
    private final Map<Integer, List<CertificateInfo>> keystores = new HashMap<>();

    public SecurityPolicy() {
    }

    public boolean isInternalStorageEncrypted() {
        return isEncrypted();
    }

    public boolean isExternalStorageEncrypted() {
        return isEncrypted();
    }

    private static boolean isEncrypted() {
        Context context = EnterpriseDeviceManager.context();
        DevicePolicyManager dpm = context == null ? null
                : (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm != null
                && dpm.getStorageEncryptionStatus() >= DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE;
    }

    /** Installs a keystore file (e.g. "PKCS12") under name; false if it cannot be opened. */
    public boolean installCertificate(String type, byte[] data, String name, String password) {
        if (name == null || readCertificate(type, data, password) == null) {
            return false;
        }
        // Only the name is kept and the parsed certificate is dropped, so nothing reaches the
        // device's credential storage as it does with the Samsung call.
        if (!userCertNames.contains(name)) {
            userCertNames.add(name);
        }
        return true;
    }

    public List<String> getInstalledCertificateNames(String prefix) {
        return USER_CERT.equals(prefix) ? new ArrayList<>(userCertNames) : new ArrayList<String>();
    }

    public boolean removeCertificate(String name, String prefix) {
        return USER_CERT.equals(prefix) && userCertNames.remove(name);
    }

    public boolean installCertificateToKeystore(String type, byte[] data, String name,
            String password, int keystore) {
        Certificate cert = readCertificate(type, data, password);
        if (name == null || cert == null) {
            return false;
        }
        List<CertificateInfo> certs = keystore(keystore);
        certs.removeIf(info -> name.equals(info.getAlias()));
        CertificateInfo info = new CertificateInfo(cert);
        info.mAlias = name;
        certs.add(info);
        return true;
    }

    public List<CertificateInfo> getCertificatesFromKeystore(int keystore) {
        return new ArrayList<>(keystore(keystore));
    }

    /** Removes the entries holding the same certificate; false if there is none. */
    public boolean deleteCertificateFromKeystore(CertificateInfo certificate, int keystore) {
        Certificate cert = certificate == null ? null : certificate.getCertificate();
        return cert != null
                && keystore(keystore).removeIf(info -> cert.equals(info.getCertificate()));
    }

    private List<CertificateInfo> keystore(int id) {
        return keystores.computeIfAbsent(id, k -> new ArrayList<>());
    }

    /** The first certificate in the keystore data, or null if the data does not open. */
    private static Certificate readCertificate(String type, byte[] data, String password) {
        try {
            KeyStore ks = KeyStore.getInstance(type);
            ks.load(new ByteArrayInputStream(data),
                    password == null ? null : password.toCharArray());
            for (Enumeration<String> e = ks.aliases(); e.hasMoreElements(); ) {
                Certificate cert = ks.getCertificate(e.nextElement());
                if (cert != null) {
                    return cert;
                }
            }
        } catch (Exception e) {
            // unreadable data, wrong password or unknown type
        }
        return null;
    }
}
