/*
 * Compares the parsed scheme or host exactly, case included. A null url never matches, while a url
 * lacking that part matches a null argument.
 */
package jp.co.weltalin.android.mobileinsight.util;

import android.net.Uri;

public class UrlMatcher {

    public static boolean matchesScheme(String url, String scheme) {
        return url != null && ObjectUtil.equal(Uri.parse(url).getScheme(), scheme);
    }

    public static boolean matchesHost(String url, String host) {
        return url != null && ObjectUtil.equal(Uri.parse(url).getHost(), host);
    }
}
