/*
 * Obtains the device's WebView user-agent string once and caches it in a static field.
 * getUserAgent returns something only after initialize has run, and both are synchronized on the
 * class so concurrent callers cannot fetch twice. The fetch tries, by API level,
 * WebSettings.getDefaultUserAgent, then a reflectively built WebSettings, then a new WebView, and
 * finally a hand-built Mozilla-style string.
 */
package jp.co.weltalin.android.mobileinsight.util;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Constructor;
import java.util.Locale;

public class UserAgent {
    private static String userAgent;

    public static synchronized void initialize(Context context) {
        cacheUserAgent(context);
    }

    public static synchronized String getUserAgent() {
        // Before initialize the field is null, so null is returned in either branch.
        if (EmptyChecker.isEmpty(userAgent)) return null;
        return userAgent;
    }

    private static void cacheUserAgent(Context context) {
        // Only null triggers a fetch, so an empty string from the last fallback stays cached and
        // is not fetched again.
        if (userAgent != null) return;
        userAgent = fetchUserAgent(context);
    }

    private static String fetchUserAgent(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The API 17 call sits in a nested class, so older runtimes only load it when this
            // branch runs.
            return DefaultUserAgentHolder.getDefaultUserAgent(context);
        }

        try {
            // Below API 17 the constructor is called with a null WebView. Any failure falls
            // through silently to the next strategy.
            Constructor<? extends WebSettings> constructor;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                constructor = getWebSettingsConstructor();
            } else {
                constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
            }
            constructor.setAccessible(true);

            try {
                WebSettings settings = constructor.newInstance(context, null);
                return settings.getUserAgentString();
            } finally {
                // Access is reset even when newInstance throws.
                constructor.setAccessible(false);
            }
        } catch (Exception e) {
        }

        try {
            WebView webView = new WebView(context);
            return webView.getSettings().getUserAgentString();
        } catch (Exception e) {
        }

        return buildFallbackUserAgent(context);
    }

    private static class DefaultUserAgentHolder {
        private static String getDefaultUserAgent(Context context) {
            try {
                return WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                return buildFallbackUserAgent(context);
            }
        }
    }

    /**
     * On API 16 the concrete settings class and its WebView argument type are not public API, so
     * they are looked up by name.
     */
    private static Constructor<? extends WebSettings> getWebSettingsConstructor()
            throws ClassNotFoundException, NoSuchMethodException {
        Class<? extends WebSettings> clazz =
            Class.forName("android.webkit.WebSettingsClassic")
            .asSubclass(WebSettings.class);
        Class<?> webViewClass = Class.forName("android.webkit.WebViewClassic");
        return clazz.getDeclaredConstructor(Context.class, webViewClass);
    }

    private static String buildFallbackUserAgent(Context context) {
        try {
            StringBuffer stringBuffer = new StringBuffer();
            String version = Build.VERSION.RELEASE;
            if (version.length() > 0) {
                stringBuffer.append(version);
            } else {
                // default to "1.0"
                stringBuffer.append("1.0");
            }

            stringBuffer.append("; ");

            Locale locale = DeviceInfo.getLocale(context);
            String language = locale.getLanguage();
            if (language != null) {
                stringBuffer.append(language.toLowerCase());
                String country = locale.getCountry();
                if (country != null) {
                    stringBuffer.append("-");
                    stringBuffer.append(country.toLowerCase());
                }
            } else {
                // default to "ja-jp"
                stringBuffer.append("ja-jp");
            }

            String model = Build.MODEL;
            if (model.length() > 0) {
                stringBuffer.append("; ");
                stringBuffer.append(model);
            }
            String id = Build.ID;
            if (id.length() > 0) {
                stringBuffer.append(" Build/");
                stringBuffer.append(id);
            }

            // Example: release 4.1.2, locale en_US, model X1 and build ID ABC123 give Mozilla/5.0
            // (Linux; U; Android 4.1.2; en-us; X1 Build/ABC123). Any exception yields an empty
            // string.
            return String.format("Mozilla/5.0 (Linux; U; Android %s)", stringBuffer);
        } catch (Exception e) {
            return "";
        }
    }
}
