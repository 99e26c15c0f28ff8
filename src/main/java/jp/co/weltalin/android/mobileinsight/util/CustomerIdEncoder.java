package jp.co.weltalin.android.mobileinsight.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CustomerIdEncoder {

    /**
     * URL-encodes a value (UTF-8) for use in a query string.
     */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            return null;
        }
    }

    /**
     * Hashes a value, such as a mail address, under the app secret; null when that fails.
     */
    public static String encode(String value, String key) {
        // A null value or a null key gives null.
        return DigestUtil.digest(value, key);
    }
}
