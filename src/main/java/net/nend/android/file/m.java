package net.nend.android.file;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names a cache file after its full name (usually a URL): the MD5 of the full name in hex, so the
 * same source always maps to the same file and any source gives a valid file name.
 */
public class m {
    public static String a(String fullName) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(fullName.getBytes(StandardCharsets.UTF_8));
            // Sign 1 reads the digest as positive, and %032x keeps leading zeros, so a name is
            // always 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
