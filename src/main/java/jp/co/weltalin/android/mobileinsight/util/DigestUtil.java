package jp.co.weltalin.android.mobileinsight.util;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 of a value under the app secret, as lower-case hex.
 */
public class DigestUtil {
    /**
     * Every Java platform has UTF-8, so this lookup does not fail when the class loads.
     */
    static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Returns null when there is no key or the digest cannot be made.
     */
    public static String digest(String value, String key) {
        if (value == null || key == null) {
            return null;
        }
        // hmac gives null on failure and hex passes that null on.
        return hex(hmac(key, value.getBytes(UTF_8)));
    }

    static byte[] hmac(String key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(UTF_8), "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            Logger.warn("Failed to create digest.", e);
            return null;
        }
    }

    static String hex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask stops sign extension, so each byte becomes two digits: -1 gives "ff" and 10
            // gives "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
