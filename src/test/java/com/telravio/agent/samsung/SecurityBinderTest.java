/*
 * Robolectric tests that call the agent's binder without a container for SEAndroid policy, trusted
 * CA certificates, the EAS id and attestation. Two tests also check that certificate lists survive
 * parceling and how VPN connections are converted. Each test starts the host and binds a fresh
 * binder in setUp and lets pending work settle afterwards. The certificate helper makes throwaway
 * self-signed certificates.
 */
package com.telravio.agent.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.provider.Settings;

import com.telravio.agent.samsung.aidl.CertificateControlInfoSAFE;
import com.telravio.agent.samsung.aidl.EnterpriseVPNConnectionSAFE;
import com.telravio.agent.samsung.aidl.IKnoxAgentService;
import com.telravio.agent.samsung.aidl.X509CertificateSAFE;
import com.telravio.agent.samsung.knox.vpn.EnterpriseVpnKnox;
import com.sec.enterprise.knox.EnterprisePremiumVpnConnection;
import com.sec.enterprise.knox.KnoxDevice;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.spongycastle.x509.X509V1CertificateGenerator;

/** SEAndroid, certificates, EAS id and attestation; VPN connection conversion. */
@RunWith(RobolectricTestRunner.class)
public class SecurityBinderTest {
    /**
     * The app returned by Host.start; its uid and package name are what the binder is expected to
     * report.
     */
    private SamsungAgentApp app;
    private IKnoxAgentService knox;

    @Before
    public void setUp() {
        app = Host.start();
        knox = Host.bindKnox();
    }

    /** Lets what the device and the app still run finish before the test's environment goes. */
    @After
    public void settle() {
        Host.settle();
    }

    /**
     * Makes a self-signed X.509 v1 certificate: issuer and subject are both "CN=" plus name, valid
     * for one day from now, serial 1, on a fresh 1024-bit RSA key signed with SHA256withRSA.
     * Certificates made here share serial 1 and differ only by name and key.
     */
    private static X509CertificateSAFE certificate(String name) throws Exception {
        KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
        keys.initialize(1024);
        KeyPair pair = keys.generateKeyPair();
        X509V1CertificateGenerator generator = new X509V1CertificateGenerator();
        generator.setSerialNumber(BigInteger.ONE);
        generator.setIssuerDN(new X500Principal("CN=" + name));
        generator.setSubjectDN(new X500Principal("CN=" + name));
        generator.setNotBefore(new Date());
        generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        generator.setPublicKey(pair.getPublic());
        generator.setSignatureAlgorithm("SHA256withRSA");
        X509CertificateSAFE safe = new X509CertificateSAFE();
        safe.mCertificate = generator.generate(pair.getPrivate());
        return safe;
    }

    @Test
    public void seAndroidCallsReachThePolicy() throws Exception {
        assertTrue(knox.amsSetEnforce(true));
        assertTrue(knox.amsGetEnforce());
        assertTrue(knox.amsSetLogLevel(2));
        // The mode reads false until setSELinuxEnforcing is called.
        assertFalse(knox.getSELinuxMode());
        assertTrue(knox.setSELinuxEnforcing());
        assertTrue(knox.getSELinuxMode());
        // Before any policy is set, both revoke and the agent query answer -1. After
        // setSELinuxPolicy the agent is the app's uid, and revoke returns 0.
        assertEquals(-1, knox.revokeSELinuxPolicy());
        assertEquals(-1, knox.getSEAndroidAgent());
        assertEquals(0, knox.setSEAppContexts("user=_app domain=untrusted_app".getBytes()));
        assertEquals(0, knox.setFileContexts("/data(/.*)? u:object_r:system_data_file:s0".getBytes()));
        assertEquals(0, knox.setPropertyContexts("net. u:object_r:net_radio_prop:s0".getBytes()));
        assertEquals(0, knox.setSELinuxPolicy(new byte[] {1, 2, 3}));
        assertEquals(app.getApplicationInfo().uid, knox.getSEAndroidAgent());
        assertEquals(0, knox.revokeSELinuxPolicy());
    }

    @Test
    public void trustedCertificatesAreAddedListedAndRemoved() throws Exception {
        X509CertificateSAFE first = certificate("First CA");
        X509CertificateSAFE second = certificate("Second CA");
        assertTrue(knox.addTrustedCaCertificateList(List.of(first, second)));
        List<CertificateControlInfoSAFE> list = knox.getTrustedCaCertificateList();
        // Both certificates are grouped in one entry under the app's package, in the order they
        // were added.
        assertEquals(1, list.size());
        assertEquals(app.getPackageName(), list.get(0).adminPackageName);
        assertEquals(first.mCertificate, list.get(0).entries.get(0).mCertificate);
        assertEquals(2, list.get(0).entries.size());

        assertTrue(knox.removeTrustedCaCertificateList(List.of(first)));
        // The remaining certificate is compared by subject, since it is the only field telling the
        // two apart.
        assertEquals(List.of(second.mCertificate.getSubjectX500Principal()),
                List.of(knox.getTrustedCaCertificateList().get(0).entries.get(0).mCertificate.getSubjectX500Principal()));
        assertTrue(knox.clearTrustedCaCertificateList());
        assertTrue(knox.getTrustedCaCertificateList().isEmpty());
    }

    @Test
    public void easIdAndAttestation() throws Exception {
        // No id before ANDROID_ID is set. The binder is then rebound with a container before the
        // id is read.
        assertNull(knox.getEASID());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "eas-1234");
        knox = Host.withContainer();
        assertEquals("eas-1234", knox.getEASID());

        knox.startAttestationProcess("nonce-42");
        assertEquals(List.of("nonce-42"), KnoxDevice.attestations);
    }

    /** A certificate list comes to the binder parceled, as from the management app's process. */
    @Test
    public void aNullCertificateKeepsTheParcelInStep() throws Exception {
        X509CertificateSAFE ca = certificate("CA");
        Parcel parcel = Parcel.obtain();
        // The first element carries a null certificate. Reading the second back intact shows the
        // null case still writes something that createFromParcel consumes, so later elements do
        // not shift.
        parcel.writeTypedList(List.of(new X509CertificateSAFE(), ca));
        parcel.setDataPosition(0);
        List<X509CertificateSAFE> read = parcel.createTypedArrayList(X509CertificateSAFE.CREATOR);
        parcel.recycle();
        assertNull(read.get(0).mCertificate);
        assertEquals(ca.mCertificate, read.get(1).mCertificate);
    }

    @Test
    public void aDeviceVpnConnectionIsCopiedAndItsSummaryHidesTheKey() {
        EnterprisePremiumVpnConnection device = new EnterprisePremiumVpnConnection();
        device.name = "office";
        device.psk = "psk-1234";
        // convertFrom copies the key along with the name, while the SAFE type's toString leaves
        // mPSK out.
        EnterpriseVpnKnox local = ObjectConverterUtility.convertFrom(device);
        assertEquals("office", local.name);
        assertEquals("psk-1234", local.psk);

        EnterpriseVPNConnectionSAFE safe = new EnterpriseVPNConnectionSAFE();
        safe.mPSK = "psk-1234";
        assertFalse(safe.toString().contains("psk-1234"));
    }
}
