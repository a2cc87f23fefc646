/*
 * Hashing helper. sha1 digests the bytes with MessageDigest and formats each byte as two hex
 * digits, so a 20-byte digest always gives a 40-character string.
 */
package com.telravio.android.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SecurityUtils {

    private SecurityUtils() {
    }

    /**
     * SHA-1 of the data as upper-case hexadecimal, two digits a byte, no separators.
     */
    public static String sha1(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this exception is not expected and is
            // rethrown unchecked rather than declared.
            throw new IllegalStateException(e);
        }
    }
}
