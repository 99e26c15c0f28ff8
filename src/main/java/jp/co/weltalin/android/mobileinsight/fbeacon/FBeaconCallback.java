/*
 * Receives the outcome of a beacon request: result text or error message.
 */
package jp.co.weltalin.android.mobileinsight.fbeacon;

public interface FBeaconCallback {
    void onSuccess(String response);
    void onFailure(String response);
}
