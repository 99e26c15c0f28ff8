/*
 * Builds a tracking URL by appending two encrypted identifiers and an optional signed query to a
 * base string. The advertising ID and the temporary UUID each go through CryptoUtil.encrypt with
 * the same key, then Base64 without line breaks, then CustomerIdEncoder.encode. A non-empty query
 * is added as a pair of d and ds parameters.
 */
package jp.co.weltalin.android.mobileinsight.action;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.util.AdvertisingInfo;
import jp.co.weltalin.android.mobileinsight.util.CryptoUtil;
import jp.co.weltalin.android.mobileinsight.util.CustomerIdEncoder;
import jp.co.weltalin.android.mobileinsight.util.DigestUtil;

public class UrlBuilder {

    /**
     * The encoded advertising ID is appended straight after urlBase with no separator, so any
     * parameter name and '=' it needs must already end urlBase. Only the later parameters get
     * their own '&' prefix.
     */
    public static String buildUrl(
            Context context, String urlBase, String encryptKey, String query) {
        // NO_WRAP keeps the Base64 output on one line, so no newline ends up inside the URL.
        String bcookie = Base64.encodeToString(
                CryptoUtil.encrypt(
                        AdvertisingInfo.getAdvertisingId(context).getBytes(),
                        encryptKey
                ), Base64.NO_WRAP
        );
        bcookie = CustomerIdEncoder.encode(bcookie);

        String tempUuid = Base64.encodeToString(
                CryptoUtil.encrypt(
                        TrackingPreferences.getTemporaryUuid(context).getBytes(),
                        encryptKey
                ),
                Base64.NO_WRAP
        );
        tempUuid = CustomerIdEncoder.encode(tempUuid);

        StringBuilder url = new StringBuilder(urlBase);
        url.append(bcookie);
        url.append("&t=").append(tempUuid);
        String dq;
        // A null or empty query adds nothing after the t parameter.
        if (!TextUtils.isEmpty(query)) {
            dq = buildDigestParams(query, encryptKey);
        } else {
            dq = "";
        }
        url.append(dq);
        return url.toString();
    }

    /**
     * If either the encoded query or the digest comes back empty, both are dropped, so d and ds
     * appear together or not at all. The digest is taken over the raw query, not over the encoded
     * form sent as d.
     */
    private static String buildDigestParams(String dq, String key) {
        String d = CustomerIdEncoder.encode(dq);
        if (TextUtils.isEmpty(d)) {
            return "";
        }
        String ds = DigestUtil.digest(dq, key);
        if (TextUtils.isEmpty(ds)) {
            return "";
        }
        StringBuilder params = new StringBuilder();
        params
                .append("&d=").append(d)
                .append("&ds=").append(ds);
        return params.toString();
    }

}
