package jp.co.weltalin.android.mobileinsight.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class CompressionUtil {

    /**
     * gzip of the UTF-8 text, the body of a Content-Encoding: gzip request.
     */
    public static byte[] compress(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        try {
            gzip.write(text.getBytes(DigestUtil.UTF_8));
        } finally {
            // Closing writes the gzip trailer, so the bytes are read only after it; reading
            // earlier would give a cut-off stream.
            gzip.close();
        }
        return out.toByteArray();
    }
}
