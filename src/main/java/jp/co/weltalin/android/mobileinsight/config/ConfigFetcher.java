/*
 * Downloads the remote configuration as JSON. The constructor picks the endpoint once. fetch
 * builds the tracker headers, adds a digest made with the SDK secret, issues a GET and parses the
 * body. Digest, transport and parse failures become MobileInsightException, while an empty body
 * yields null, so callers must handle both outcomes.
 */
package jp.co.weltalin.android.mobileinsight.config;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.core.SdkContext;
import jp.co.weltalin.android.mobileinsight.core.endpoint.Endpoints;
import jp.co.weltalin.android.mobileinsight.eventpost.EventPrefs;
import jp.co.weltalin.android.mobileinsight.util.HttpDigest;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.a.HttpClient;
import jp.co.weltalin.android.mobileinsight.util.a.HttpException;
import jp.co.weltalin.android.mobileinsight.util.a.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFetcher {
    private SdkContext sdkContext;
    /**
     * Fixed at construction, so a fetcher built on the first load keeps using the HW load URL for
     * every fetch it makes.
     */
    private String url;

    /**
     * The constructor has a side effect: on the first configuration load it chooses the HW load URL
     * and clears the first-load flag, so creating a fetcher changes stored state.
     */
    public ConfigFetcher(SdkContext sdkContext) {
        this.sdkContext = sdkContext;
        if (EventPrefs.isFirstConfigLoad(sdkContext.getContext())) {
            this.url = Endpoints.getHwLoadUrl();
            EventPrefs.setFirstConfigLoad(this.sdkContext.getContext(), false);
        } else {
            this.url = Endpoints.getLoadUrl();
        }
    }

    public JSONObject fetch() throws MobileInsightException {
        HashMap<String, String> headers = HeaderBuilder.buildHeaders(sdkContext);
        try {
            // The digest is written into the same headers map, so this step must follow
            // buildHeaders and precede the GET.
            HttpDigest.putDigest(sdkContext.getSecret(), headers, null);
        } catch (IOException e) {
            throw new MobileInsightException("Create digest error" + url, e);
        }

        HttpResponse httpResponse;
        try {
            httpResponse = HttpClient.get(url, headers);
        } catch (HttpException e) {
            throw new MobileInsightException("Failed to request : " + url, e);
        }

        String responseBody = httpResponse.getBody();
        // A null or empty body is logged and reported as null rather than thrown.
        if (TextUtils.isEmpty(responseBody)) {
            Logger.error("Response does not contains configuration JSON");
            return null;
        }

        try {
            return new JSONObject(responseBody);
        } catch (JSONException e) {
            // The whole response body is copied into the exception message.
            throw new MobileInsightException("Failed to parse JSON : " + responseBody, e);
        }
    }
}
