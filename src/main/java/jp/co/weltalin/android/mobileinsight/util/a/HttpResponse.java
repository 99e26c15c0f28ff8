/*
 * Immutable holder for a response's status code, status message, body and an extra string. Only
 * the body has a getter.
 */
package jp.co.weltalin.android.mobileinsight.util.a;

public final class HttpResponse {
    private final int statusCode;
    private final String statusMessage;
    private final String body;
    /**
     * HttpResponseReader passes null for this.
     */
    private final String extra;

    public HttpResponse(final int statusCode, final String statusMessage, final String body, final String extra) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.body = body;
        this.extra = extra;
    }

    public String getBody() {
        return body;
    }
}
