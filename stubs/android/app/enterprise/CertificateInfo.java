/* Stand-in of the device's Samsung SDK (android.app.enterprise): keeps what the agent sets and answers its reads. */
package android.app.enterprise;

import java.security.cert.Certificate;

/** A certificate and the alias it is stored under in a keystore (null until stored). */
public class CertificateInfo {

    private final Certificate mCertificate;
    String mAlias;

    public CertificateInfo(Certificate certificate) {
        mCertificate = certificate;
    }

    public Certificate getCertificate() {
        return mCertificate;
    }

    public String getAlias() {
        return mAlias;
    }
}
