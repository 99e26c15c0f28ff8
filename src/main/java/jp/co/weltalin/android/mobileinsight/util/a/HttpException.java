/*
 * Checked exception for failed requests. cause is null when the server answered with a status
 * other than 200.
 */
package jp.co.weltalin.android.mobileinsight.util.a;

public class HttpException extends Exception {
    public HttpException(final String message, final Exception cause) {
        super(message, cause);
    }
}
