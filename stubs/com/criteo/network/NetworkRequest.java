// Stand-in for the old Criteo SDK's HTTP client, which no registry serves: posts the bid request
// and gets the creative off the main thread and answers on it. A bidder that answers 204 (no ad
// for the zone) has the zone blocked.
package com.criteo.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.criteo.Criteo;
import com.criteo.utils.Tracer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NetworkRequest {
    private static final String TAG = "criteo.NetworkRequest";
    private static final int TIMEOUT_MILLIS = 10000;
    private static final int NO_ANSWER = -1;

    private NetworkRequest() {
    }

    public static void sendPostRequestNative(Context context, String url, JSONObject body, OnNetworkRequestListener listener, onBlockZoneIdListener blockListener, String impressionId, String gaid, Criteo.ADType adType) {
        JSONArray slots = body.optJSONArray("slots");
        String zoneId = slots == null ? "" : slots.optJSONObject(0).optString("zoneid");
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = open(url);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                    main.post(() -> blockListener.onBlockZoneID(zoneId));
                } else if (code == HttpURLConnection.HTTP_OK) {
                    JSONObject answer = new JSONObject(read(connection));
                    main.post(() -> listener.onNetworkRequestCompleted(answer, zoneId));
                } else {
                    String message = connection.getResponseMessage();
                    main.post(() -> listener.onNetworkRequestFailed(code, message, zoneId, impressionId));
                }
            } catch (IOException | JSONException e) {
                Tracer.error(TAG, "sendPostRequestNative: " + e);
                main.post(() -> listener.onNetworkRequestFailed(NO_ANSWER, String.valueOf(e.getMessage()), zoneId, impressionId));
            }
        }, "Criteo").start();
    }

    public static void sendGetRequestForDisplayBanner(String url, onDisplayJavascriptListnerBanner listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String creative = null;
            try {
                HttpURLConnection connection = open(url);
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    creative = read(connection);
                }
            } catch (IOException e) {
                Tracer.error(TAG, "sendGetRequestForDisplayBanner: " + e);
            }
            String answer = creative;
            main.post(() -> {
                if (answer == null) {
                    listener.onDisplayJsFailed();
                } else {
                    listener.onDisplayJsSuccess(answer);
                }
            });
        }, "Criteo").start();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public interface OnNetworkRequestListener {
        void onNetworkRequestCompleted(JSONObject responseBody, String zoneId);

        void onNetworkRequestFailed(int errorCode, String errorMessage, String zoneId, String impressionId);
    }

    public interface onBlockZoneIdListener {
        void onBlockZoneID(String zoneId);
    }

    public interface onDisplayJavascriptListnerBanner {
        void onDisplayJsSuccess(Object ad);

        void onDisplayJsFailed();
    }
}
