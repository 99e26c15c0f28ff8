/*
 * Checked exception whose three constructors pass an optional message and cause straight to
 * Exception.
 */
package jp.co.weltalin.android.mobileinsight;

public final class MobileInsightException extends Exception {

    public MobileInsightException() {
        super();
    }

    public MobileInsightException(String msg) {
        super(msg);
    }

    public MobileInsightException(String msg, Exception e) {
        super(msg, e);
    }
}
