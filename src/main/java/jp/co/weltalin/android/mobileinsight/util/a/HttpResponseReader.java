/*
 * Turns an opened HttpURLConnection into an HttpResponse, accepting only status 200 and reading
 * the body as text. Any other status, or an IOException, is thrown as HttpException naming the
 * URL.
 */
package jp.co.weltalin.android.mobileinsight.util.a;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import jp.co.weltalin.android.mobileinsight.util.Logger;

public final class HttpResponseReader {

    public static HttpResponse parseResponse(final HttpURLConnection connection, final String url) throws HttpException {
        try {
            int statusCode = connection.getResponseCode();
            String statusMessage = connection.getResponseMessage();
            Logger.verbose("Response " + statusCode + " : " + statusMessage);

            // Other success codes, such as 201 or 204, are rejected as well.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new HttpException("failed request: " + url, null);
            }

            String body = readBody(connection);

            return new HttpResponse(statusCode, statusMessage, body, null);
        } catch (IOException e) {
            throw new HttpException("failed request: " + url, e);
        }
    }

    private static String readBody(final HttpURLConnection connection) throws IOException {
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // Lines are appended without separators, so a body of "a", newline, "b" becomes ab.
            // Bytes are decoded with the platform default charset.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                sb.append(line);
            }
            return sb.toString();
        } finally {
            if (reader != null) {
                try {
                    // A close failure is only logged, so it cannot replace the returned body or an
                    // exception already in flight.
                    reader.close();
                } catch (IOException e) {
                    Logger.debug("Failed to close connection", e);
                }
            }
        }
    }
}
