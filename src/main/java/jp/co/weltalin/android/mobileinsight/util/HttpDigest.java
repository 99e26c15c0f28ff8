package jp.co.weltalin.android.mobileinsight.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a request: the HMAC-SHA256, under the app secret, of its headers (sorted "name:value"
 * lines) followed by its body goes into the X-TRACKER-DIGEST header.
 */
public class HttpDigest {

    public static void putDigest(String key, HashMap<String, String> headers, byte[] body) throws IOException {
        if (key == null) {
            throw new IOException("No secret for the request digest");
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // TreeMap sorts by name, case-sensitively, so the signed text does not depend on HashMap
        // order.
        for (Map.Entry<String, String> header : new TreeMap<String, String>(headers).entrySet()) {
            data.write((header.getKey() + ":" + header.getValue() + "\n").getBytes(DigestUtil.UTF_8));
        }
        // With no body, only the header lines are signed.
        if (body != null) {
            data.write(body);
        }
        String digest = DigestUtil.hex(DigestUtil.hmac(key, data.toByteArray()));
        if (digest == null) {
            throw new IOException("Failed to create digest");
        }
        // Added after signing, so the digest never covers itself.
        headers.put("X-TRACKER-DIGEST", digest);
    }
}
