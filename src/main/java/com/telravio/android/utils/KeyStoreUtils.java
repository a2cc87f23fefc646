/*
 * Loads, stores, deletes and re-encrypts PKCS12 key stores through the SpongyCastle provider,
 * which the class registers once in its static initializer. A store can come from a Base64 string,
 * from an app-private file named relative to the Context, or from an absolute file path. The two
 * file loaders return null instead of throwing, so callers must check for null.
 * generateCertWithNewPassword chains the Context loader with an in-memory store to re-encrypt
 * under a new password. usePreferredSecret and getSecretInUse share the "p_s" flag in default
 * shared preferences to choose between the device UDID and LOCAL_CERT_PASSWORD.
 */
package com.telravio.android.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.telravio.agent.samsung.utils.LogUtil;
import com.telravio.agent.samsung.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertificateException;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Keystore usage wrapper
 */
public final class KeyStoreUtils {
    private static final String TAG = "KeyStoreUtils";
    /**
     * Password handed out by getSecretInUse while the "p_s" preference is absent or false.
     * getSecretInUse returns this array itself rather than a copy.
     */
    public static final char[] LOCAL_CERT_PASSWORD = "password".toCharArray();

    static {
        // Registers the SpongyCastle provider, known as "SC", when the class is first loaded.
        // Every KeyStore.getInstance("PKCS12", "SC") below depends on this and would throw
        // NoSuchProviderException without it.
        Security.addProvider(new BouncyCastleProvider());
    }

    private KeyStoreUtils() {
    }

    /**
     * Generate keystore from base64encoded string
     * 
     * @param base64encodedcertstr
     *            The base64encoded key store string
     * @param pass
     *            The password used to load the key store
     */
    public static KeyStore generateKeyStore(String base64encodedcertstr, char[] pass)
            throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException,
            IOException {
        // Unlike the file loaders, a bad blob or a wrong pass makes load throw, and the exception
        // reaches the caller.
        KeyStore cert = KeyStore.getInstance("PKCS12", "SC");
        InputStream input = null;
        try {
            // A malformed string makes Base64.decode throw IllegalArgumentException, which is
            // unchecked and not among the declared exceptions.
            input = new ByteArrayInputStream(Base64.decode(base64encodedcertstr, Base64.DEFAULT));
            cert.load(input, pass);
        } finally {
            // Runs whether or not load succeeded, so the stream is closed on both paths.
            IOUtils.closeSilently(input);
        }
        return cert;
    }

    /**
     * Persist keystore into files
     * 
     * @param ctx
     *            The Context
     * @param ks
     *            The KeyStore to save
     * @param fname
     *            The file stored the key store
     * @param pass
     *            The password
     */
    public static void saveCertToFile(Context ctx, KeyStore ks, String fname, char[] pass) {
        FileOutputStream fos = null;
        try {
            // A null store means delete, so passing null clears a previously saved file instead of
            // writing one.
            if (null != ks) {
                // MODE_PRIVATE replaces any existing file of that name in the app's private files
                // directory.
                fos = ctx.openFileOutput(fname, Context.MODE_PRIVATE);
                ks.store(fos, pass);
                fos.close();
            } else {
                ctx.deleteFile(fname);
            }
        } catch (Exception e) {
            // Failures are only logged, and the caller gets no sign that the file was not written.
            LogUtil.error(TAG, e.getMessage(), e);
        } finally {
            IOUtils.closeSilently(fos);
        }
    }

    /**
     * Delete certificate file
     * 
     * @param context
     *            The Context
     * @param certfile
     *            the cert file to delete
     */
    public static void delCertFile(Context context, String certfile) {
        // getFileStreamPath resolves the name inside the same private files directory that
        // openFileOutput writes to. deleteFile's result is discarded.
        File cert = context.getFileStreamPath(certfile);
        if (cert.exists()) {
            context.deleteFile(certfile);
        }
    }

    /**
     * Load keystore from file
     * 
     * @param ctx
     *            The Context
     * @param fname
     *            The file name
     * @param pass
     *            The password
     */
    public static KeyStore loadCertFromFile(Context ctx, String fname, char[] pass) {
        KeyStore ks = null;
        FileInputStream input = null;
        try {
            File keyfile = ctx.getFileStreamPath(fname);
            // A missing file and a failed load both end in null, so callers cannot tell them
            // apart.
            if (keyfile.exists()) {
                input = ctx.openFileInput(fname);
                ks = KeyStore.getInstance("PKCS12", "SC");
                ks.load(input, pass);
            }
        } catch (Exception e) {
            // getInstance may already have assigned ks before load failed. Resetting it keeps a
            // half-loaded store from being returned.
            ks = null;
            LogUtil.error(TAG, e.getMessage(), e);
        } finally {
            IOUtils.closeSilently(input);
        }
        return ks;
    }

    /**
     * Load keystore from file
     * 
     * @param filePath
     *            The file path
     * @param pass
     *            The password
     */
    public static KeyStore loadCertFromFile(String filePath, char[] pass) {
        KeyStore ks = null;
        FileInputStream input = null;
        try {
            // A relative path resolves against the process working directory, not the app's files
            // directory.
            File keyfile = new File(filePath);
            if (keyfile.exists()) {
                input = new FileInputStream(keyfile);
                ks = KeyStore.getInstance("PKCS12", "SC");
                ks.load(input, pass);
            }
        } catch (Exception e) {
            // Same reset as the Context loader, for the same reason.
            ks = null;
            LogUtil.error(TAG, e.getMessage(), e);
        } finally {
            IOUtils.closeSilently(input);
        }
        return ks;
    }

    /**
     * Generate KeyStore with new password
     * 
     * @param newPassword
     *            the new key store password
     */
    public static byte[] generateCertWithNewPassword(Context context, String p12FileName, char[] oldPassword,
            char[] newPassword) {
        // A missing file or wrong oldPassword gives null here, and the method then returns null
        // without trying to store.
        final KeyStore keyStore = loadCertFromFile(context, p12FileName, oldPassword);
        ByteArrayOutputStream baos = null;
        if (keyStore != null) {
            try {
                baos = new ByteArrayOutputStream();
                // Re-serializes the whole store under newPassword into memory. The file on disk is
                // left unchanged, so persisting the returned bytes is up to the caller.
                keyStore.store(baos, newPassword);
                return baos.toByteArray();
            } catch (IOException e) {
                LogUtil.error(TAG, e.getMessage(), e);
            } catch (KeyStoreException e) {
                LogUtil.error(TAG, e.getMessage(), e);
            } catch (NoSuchAlgorithmException e) {
                LogUtil.error(TAG, e.getMessage(), e);
            } catch (CertificateException e) {
                LogUtil.error(TAG, e.getMessage(), e);
            } finally {
                IOUtils.closeSilently(baos);
            }
        }
        // Reached both when loading fails and when storing throws.
        return null;
    }

    /**
     * Sets the flag under the same key as PreferenceUtils.PREF_PREFERRED_SECRET. commit() writes
     * synchronously, so from now on getSecretInUse also returns the UDID.
     */
    public static char[] usePreferredSecret(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("p_s", true).commit();
        return DeviceUtils.getDeviceUDID(context).toCharArray();
    }

    /**
     * If the flag is true, the result is DeviceUtils.getDeviceUDID. If it is absent or false, the
     * result is LOCAL_CERT_PASSWORD. The UDID is fetched anew on each call.
     */
    public static char[] getSecretInUse(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("p_s", false) ? DeviceUtils
                .getDeviceUDID(context).toCharArray() : LOCAL_CERT_PASSWORD;
    }
}
