/*
 * Encrypts bytes with AES in ECB mode with PKCS5 padding under a key derived from a string, and
 * turns any cryptography failure into an unchecked exception.
 */
package jp.co.weltalin.android.mobileinsight.util;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 encryption under a key taken from the SHA-256 of the app secret.
 */
public class CryptoUtil {

    public static byte[] encrypt(byte[] data, String key) {
        try {
            // A null key throws NullPointerException here, which the catch below does not turn
            // into IllegalStateException.
            byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(DigestUtil.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Arrays.copyOf keeps the first 16 of the digest's 32 bytes, so the same secret always
            // yields the same AES-128 key.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(keyBytes, 16), "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Failed to encrypt", e);
        }
    }
}
