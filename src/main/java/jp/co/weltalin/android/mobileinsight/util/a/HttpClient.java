/*
 * Sends blocking GET or POST requests through HttpURLConnection, with 5-second connect and read
 * timeouts. execute opens the connection and sets headers, timeouts, method and body in that
 * order. It then hands the connection to HttpResponseReader, which reads the status and body
 * before the finally block disconnects. IOExceptions become HttpException with the URL in the
 * message, and HttpException from the reader passes through unchanged.
 */
package jp.co.weltalin.android.mobileinsight.util.a;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import jp.co.weltalin.android.mobileinsight.util.Logger;

public class HttpClient {

    public static HttpResponse get(final String url, final Map<String, String> headers) throws HttpException {
        return execute(url, "GET", null, headers);
    }

    /**
     * body is written as is, so it must not be null. A null array throws NullPointerException,
     * which is not caught as an IOException.
     */
    public static HttpResponse post(final String url, final byte[] body, final Map<String, String> headers) throws HttpException {
        return execute(url, "POST", body, headers);
    }

    private static HttpResponse execute(final String url, final String method, final byte[] body, final Map<String, String> headers) throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = openConnection(url);
            applyHeaders(connection, headers);
            // Timeouts are set before the POST body is written, since opening the output stream
            // connects.
            applyConnectTimeout(connection, 5000);
            applyReadTimeout(connection, 5000);
            applyMethodAndBody(connection, method, body);

            // For POST, opening the output stream has already connected, so this call has no
            // further effect. For GET it opens the connection.
            connection.connect();
            return HttpResponseReader.parseResponse(connection, url);
        } catch (IOException e) {
            throw new HttpException("Failed to connect to server: " + url, e);
        } finally {
            if (connection != null) {
                // Runs after parseResponse has read the whole body, so disconnecting cannot cut
                // the response short.
                connection.disconnect();
            }
        }
    }

    private static HttpURLConnection openConnection(final String url) throws IOException {
        URL u = new URL(url);
        Logger.verbose("Set request url : " + u);
        // Both branches return the same object; the HTTPS cast only checks its type.
        if (u.getProtocol().equals("https")) {
            // HTTPS
            return (HttpsURLConnection) u.openConnection();
        } else {
            // HTTP
            return (HttpURLConnection) u.openConnection();
        }
    }

    private static void applyHeaders(final HttpURLConnection connection, final Map<String, String> headers) {
        Logger.verbose("Set http header : ");
        // A null map means no extra headers. Each header value is logged in full.
        if (headers == null) return;

        for (Map.Entry<String, String> entry : headers.entrySet()) {
            String name = entry.getKey();
            String value = entry.getValue();
            connection.setRequestProperty(name, value);
            Logger.verbose(name + " : " + value);
        }
    }

    private static void applyMethodAndBody(final HttpURLConnection connection, final String method, final byte[] body) throws IOException {
        connection.setRequestMethod(method);

        if (method.equals("POST")) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body);
        }
    }

    private static void applyConnectTimeout(final HttpURLConnection connection, final int timeout) {
        connection.setConnectTimeout(timeout);
    }

    private static void applyReadTimeout(final HttpURLConnection connection, final int timeout) {
        connection.setReadTimeout(timeout);
    }
}
