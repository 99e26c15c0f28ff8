/*
 * Callback for BeaconLoader: onSuccess receives the matching URL, and onFailure receives a message
 * for the old-scheme case.
 */
package jp.co.weltalin.android.mobileinsight.util.b;

public interface BeaconListener {

    void onSuccess(String url);
    void onFailure(String message);
}
