// Stand-in for the old Criteo SDK's connectivity check, which no registry serves.
package com.criteo.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityInfoUtils {
    private static final int NOT_CONNECTED = -1;

    private ConnectivityInfoUtils() {
    }

    public static void isConnected(Context context, OnConnectivityInfoUtilsListener listener) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            listener.onConnectivityInfoUtilsNetworkConnected();
        } else {
            listener.onConnectivityInfoUtilsNetworkDisconnected(NOT_CONNECTED, "No network connection");
        }
    }

    public interface OnConnectivityInfoUtilsListener {
        void onConnectivityInfoUtilsNetworkConnected();

        void onConnectivityInfoUtilsNetworkDisconnected(int errorCode, String errorMessage);
    }
}
