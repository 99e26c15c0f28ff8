/*
 * Shows a DFP banner inside this WebView from HTML that a Criteo controller fetched and cached.
 * fetchAd rejects a request that lacks a size or ad unit, then requestAd either asks FindDeviceLMT
 * for the device LMT first, whose success callback starts the DfpHtmlAdController fetch, or starts
 * that fetch at once. The controller answers through onDfpFetchHtmlAdSuccess or
 * onDfpFetchHtmlAdFailed, and success renders the cache in showCachedAd. The Criteo listener gets
 * request, fetch and failure events, while the CriteoDfpAdListener gets the outcome.
 * OnCriteoAdInitialization must run before requestAd, or a null zone id goes to the controller and
 * to the cache lookup.
 */
package dfp.com.criteomediation.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.criteo.Criteo;
import com.criteo.controller.FindDeviceLMT;
import com.criteo.sync.sdk.CriteoSync;
import com.criteo.sync.sdk.CriteoSyncOptions;
import com.criteo.utils.CriteoCacheHelper;
import com.criteo.utils.PreferenceDataUtils;
import com.criteo.utils.Tracer;

import dfp.com.criteomediation.controller.DfpHtmlAdController;
import dfp.com.criteomediation.listener.CriteoDfpAdListener;
import dfp.com.criteomediation.listener.CriteoDfpAdSize;
import dfp.com.criteomediation.model.CriteoDfpAdRequest;
import dfp.com.criteomediation.utils.CriteoDfpErrorCode;

/**
 * A WebView that shows cached HTML; requestAd refreshes that cache through the controller, and
 * the cache is rendered once that request has filled it.
 */
public class CriteoBannerDfpAd extends WebView implements DfpHtmlAdController.OnDfpHtmlAdController, FindDeviceLMT.OnFindDeviceLMTListener {

    private static final String TAG = "criteo.Stories.CriteoBanner";

    /**
     * When true, requestAd skips the LMT lookup and the network and reports success at once.
     */
    private boolean mTestMode;
    /**
     * Zone id kept as text and set only by OnCriteoAdInitialization from its int argument, so zone
     * 42 becomes "42".
     */
    private String mZoneId;
    private Criteo.OnCriteoAdListener mOnCriteoAdListener;
    /**
     * Taken from getContext in init and replaced by the context given to OnCriteoAdInitialization;
     * used for preferences and the cache lookup.
     */
    private Context mContext;
    /**
     * Size and ad unit are only checked for null in fetchAd, which rejects the request when either
     * is missing.
     */
    private CriteoDfpAdSize adSize;
    private String adUnit;

    public CriteoBannerDfpAd(Context context) {
        super(context);
        init();
    }

    /**
     * Receives the outcome of fetchAd; while it is null, showCachedAd renders nothing and no
     * outcome is reported on this channel.
     */
    private CriteoDfpAdListener listener;

    public void setAdListener(CriteoDfpAdListener listener) {
        this.listener = listener;
    }

    /**
     * Runs from the constructor so mContext is set before any request, even if
     * OnCriteoAdInitialization is never called.
     */
    protected void init() {
        Tracer.debug(TAG, "init: ");
        mContext = getContext();
    }

    public void setSize(CriteoDfpAdSize criteoDfpAdSize) {
        this.adSize = criteoDfpAdSize;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    /**
     * Sdk Initialization with context and Zone Id
     */
    public void OnCriteoAdInitialization(Context context, int zoneId, Criteo.OnCriteoAdListener mOnCriteoAdListener) {
        Tracer.debug(TAG, "setOnCriteoAdListener: ");
        this.mContext = context;
        this.mZoneId = String.valueOf(zoneId);
        this.mOnCriteoAdListener = mOnCriteoAdListener;

        // Sync is set up with logging off and a fixed integration id on each call; the two
        // overloads differ only in whether a Criteo listener is stored.
        CriteoSyncOptions criteoSyncOptions = new CriteoSyncOptions().withLoggingEnabled(false).withIntegrationId("PublisherSDK");
        CriteoSync.init(context, criteoSyncOptions);
    }

    /**
     * Sdk Initialization with context and Zone Id
     */
    public void OnCriteoAdInitialization(Context context, int zoneId) {
        Tracer.debug(TAG, "setOnCriteoAdListener: ");
        // This overload does not touch mOnCriteoAdListener, so a listener stored by an earlier
        // call stays in place.
        this.mContext = context;
        this.mZoneId = String.valueOf(zoneId);
        CriteoSync.init(context, new CriteoSyncOptions().withLoggingEnabled(false).withIntegrationId("PublisherSDK"));
    }

    /**
     * Setting test mode to avoid the getting LMT calls
     */
    public void setTestMode(boolean testMode) {
        this.mTestMode = testMode;
    }

    /**
     * Get response status of Criteo sdk Ads.
     *
     * @return OnCriteoAdListener.
     */
    public Criteo.OnCriteoAdListener getOnCriteoAdListener() {
        Tracer.debug(TAG, "getOnCriteoAdListener: " + mOnCriteoAdListener);
        return mOnCriteoAdListener;
    }

    /**
     * Requesting BANNER ads .
     */
    public void requestAd() {
        Log.d("request Ad", "SKR");
        Tracer.debug(TAG, "requestAd: ");
        // The stored LMT and GAID are dropped on every request, test mode included, before the LMT
        // is read back below.
        PreferenceDataUtils.clearStoreByKey(mContext, PreferenceDataUtils.LMT);
        PreferenceDataUtils.clearStoreByKey(mContext, PreferenceDataUtils.GAID);
        if (!mTestMode) {
            String lmtValue = PreferenceDataUtils.getLMT(mContext);
            if (getOnCriteoAdListener() != null) {
                getOnCriteoAdListener().onAdRequest(Criteo.ADType.BANNER);
            }
            // A null, empty or blank LMT sends the request through FindDeviceLMT, whose
            // onFindDeviceLMTSuccess starts the same controller fetch as the else branch; because
            // of trim, "  " counts as missing.
            if (lmtValue == null || lmtValue.trim().isEmpty()) {
                FindDeviceLMT findDeviceLMT = new FindDeviceLMT(mContext, this);
                findDeviceLMT.fetchLMT();
                return;
            } else {
                // "DFP_BANNER" goes to the controller with the zone and Criteo listener, and the
                // controller reports back through this view's onDfpFetchHtmlAd callbacks.
                DfpHtmlAdController dfpHtmlAdController = new DfpHtmlAdController(getContext(), this, mZoneId, mOnCriteoAdListener, "DFP_BANNER");
                dfpHtmlAdController.fetchHtmlAd();
            }
        } else if (mTestMode) {
            if (getOnCriteoAdListener() != null) {
                getOnCriteoAdListener().onAdRequest(Criteo.ADType.BANNER);
            }
            // Test mode makes no request and no LMT lookup: it reports success with a null
            // response, so showCachedAd renders whatever banner the cache already holds.
            onDfpFetchHtmlAdSuccess(null);
        }
    }


    /**
     * Stores the fetched HTML response and renders the cache it filled.
     */
    @Override
    public void onDfpFetchHtmlAdSuccess(Object response) {
        Tracer.debug(TAG, "onFetchHtmlAdSuccess: ");
        // Kept only for reference; showCachedAd renders from the cache, not from this field.
        this.response = (String) response;
        // The Criteo listener hears of the fetch before showCachedAd checks the cache, so it can
        // get onAdFetched even when the DFP listener then gets NETWORK_ERROR.
        if (getOnCriteoAdListener() != null) {
            getOnCriteoAdListener().onAdFetched(Criteo.ADType.BANNER);
        }
        showCachedAd();
    }


    /**
     * Get failure response of HTML Response.
     *
     * @Param: error code, url, reason
     */
    @Override
    public void onDfpFetchHtmlAdFailed(int errorCode, String url, String reason) {
        Tracer.debug(TAG, "onFetchHtmlAdFailed: ");
        if (getOnCriteoAdListener() != null) {
            getOnCriteoAdListener().onAdRequestFailed(Criteo.ADType.BANNER);
        }
        // Every controller failure reaches the DFP listener as NETWORK_ERROR, whatever errorCode
        // and reason say.
        if (listener != null) {
            listener.onAdFetchFailed(CriteoDfpErrorCode.NETWORK_ERROR);
        }
    }

    /**
     * Holds the cast response; the null from test mode passes the String cast without error.
     */
    String response;

    /**
     * Banner text read from the cache, read again on each showCachedAd.
     */
    private StringBuilder mCacheHtml;
    /**
     * Prefix of URLs that stay inside the WebView, read again from preferences on each navigation.
     */
    private String mUrl;

    @Override
    public void onFindDeviceLMTSuccess(String lmt) {
        // The lookup's success starts the same fetch that requestAd starts directly when an LMT is
        // stored.
        DfpHtmlAdController dfpHtmlAdController = new DfpHtmlAdController(getContext(), this, mZoneId, mOnCriteoAdListener, "DFP_BANNER");
        dfpHtmlAdController.fetchHtmlAd();
    }

    @Override
    public void onFindDeviceLMTFailed() {
        // A failed LMT lookup reaches only the DFP listener, as NETWORK_ERROR; unlike a controller
        // failure, the Criteo listener is not told.
        if (listener != null) {
            listener.onAdFetchFailed(CriteoDfpErrorCode.NETWORK_ERROR);
        }
    }

    /**
     * A fetch is started even when the view has no listener; a bad request is reported and starts
     * none.
     */
    public void fetchAd(CriteoDfpAdRequest adRequest) {
        if (listener != null && (adSize == null || adUnit == null)) {
            listener.onAdFetchFailed(CriteoDfpErrorCode.BAD_REQUEST);
            return;
        }
        // The fetch is asynchronous: showCachedAd renders what it cached when it succeeds.
        requestAd();
    }

    private void showCachedAd() {
        // With no DFP listener nothing is read or loaded, so the view stays blank even after a
        // successful fetch.
        if (this.listener != null) {
            mCacheHtml = CriteoCacheHelper.retrieveDfpBanner(mContext, "dfp_banner", Criteo.ADType.BANNER, mZoneId);
            // An empty or missing cache is reported as NETWORK_ERROR.
            if (!TextUtils.isEmpty(mCacheHtml)) {
                // JavaScript must be on because the cached banner runs as script inside the page
                // built below.
                this.getSettings().setJavaScriptEnabled(true);
                this.setWebViewClient(new WebViewClient());
                this.setBackgroundColor(Color.TRANSPARENT);
                this.setScrollContainer(false);

                this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                // The cached text goes between script tags in a body with no margin or padding, so
                // the WebView runs it as JavaScript instead of showing it as markup.
                String str = "<html><body style='text-align:center; margin:0px; padding:0px; horizontal-align:center;'>" +
                        "<script>" + mCacheHtml + "</script>" +
                        "</body></html>";
                // A null base URL and utf-8 text/html load the page straight from this string.
                this.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);

                // This client replaces the plain one set above and handles navigations the banner
                // starts: a URL that begins with the stored creative prefix returns false and
                // stays in the WebView, while any other URL opens through an ACTION_VIEW activity
                // and returns true so the WebView does not load it.
                this.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        mUrl = PreferenceDataUtils.getDisplayAdCreative(mContext);
                        if (url != null && url.startsWith(mUrl)) {
                            return false;
                        } else {
                            view.getContext().startActivity(
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(url)));
                            return true;
                        }
                    }
                });
                // Success is reported as soon as the load has started, not when the page finishes.
                listener.onAdFetchSucceeded();
            } else {
                listener.onAdFetchFailed(CriteoDfpErrorCode.NETWORK_ERROR);
            }
        }
    }
}
