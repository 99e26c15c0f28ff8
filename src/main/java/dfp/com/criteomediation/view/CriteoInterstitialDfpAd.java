/*
 * Fetches DFP interstitial HTML into the Criteo cache and shows it in a separate activity; this
 * FrameLayout holds no ad content of its own. fetchAd sets mFetchPending and calls requestAd,
 * which goes through FindDeviceLMT or straight to DfpHtmlAdController, and the controller and LMT
 * callbacks report back here. Once the listener has heard onAdFetchSucceeded, displayAd reads the
 * cache, starts InterstialHtmlAdActivity with the HTML and at once requests a new ad to refill the
 * cache. The Criteo listener hears every request, refills included, while the DFP listener hears
 * only the outcome of a request that fetchAd started.
 */
package dfp.com.criteomediation.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.criteo.Criteo;
import com.criteo.controller.FindDeviceLMT;
import com.criteo.sync.sdk.CriteoSync;
import com.criteo.sync.sdk.CriteoSyncOptions;
import com.criteo.utils.CriteoCacheHelper;
import com.criteo.utils.PreferenceDataUtils;
import com.criteo.utils.Tracer;
import com.criteo.view.InterstialHtmlAdActivity;

import dfp.com.criteomediation.controller.DfpHtmlAdController;
import dfp.com.criteomediation.listener.CriteoDfpAdListener;
import dfp.com.criteomediation.listener.CriteoDfpAdSize;
import dfp.com.criteomediation.model.CriteoDfpAdRequest;
import dfp.com.criteomediation.utils.CriteoDfpErrorCode;

public class CriteoInterstitialDfpAd extends FrameLayout implements DfpHtmlAdController.OnDfpHtmlAdController, FindDeviceLMT.OnFindDeviceLMTListener {
    private static final String TAG = "criteo.Stories.CriteoInterstitialAd";

    /**
     * When true, requestAd reports success without a network call and displayAd opens the activity
     * without cached HTML.
     */
    private boolean mTestMode;
    /**
     * Set only by the two zone-id constructors; views built from a context alone or from XML
     * attributes keep it null.
     */
    private String mZoneId;
    private Criteo.OnCriteoAdListener mOnCriteoAdListener;
    /**
     * The zone-id constructors set it from their argument without calling init; the other
     * constructors take it from getContext in init.
     */
    private Context mContext;
    /**
     * Gets fetchAd outcomes; fetchAd does nothing at all while it is null.
     */
    private CriteoDfpAdListener listener;
    private CriteoDfpAdSize adSize;
    private String adUnit;
    /**
     * Set while a fetchAd request runs, so that only its outcome reaches the listener, not that of
     * the refill displayAd starts.
     */
    private boolean mFetchPending;

    public void setAdListener(CriteoDfpAdListener listener) {
        this.listener = listener;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public CriteoInterstitialDfpAd(Context context) {
        super(context);
        init();
    }

    public CriteoInterstitialDfpAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CriteoInterstitialDfpAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sdk Initialization with context and Zone Id
     */
    public CriteoInterstitialDfpAd(Context context, int zoneId, Criteo.OnCriteoAdListener mOnCriteoAdListener) {
        super(context);
        this.mContext = context;
        this.mZoneId = String.valueOf(zoneId);
        this.mOnCriteoAdListener = mOnCriteoAdListener;

        // Sync starts with logging off and a fixed integration id; this overload also stores the
        // Criteo listener, and the one below does not.
        CriteoSyncOptions criteoSyncOptions = new CriteoSyncOptions().withLoggingEnabled(false).withIntegrationId("PublisherSDK");
        CriteoSync.init(context, criteoSyncOptions);
    }

    /**
     * Sdk Initialization with context and Zone Id
     */
    public CriteoInterstitialDfpAd(Context context, int zoneId) {
        super(context);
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

    protected void init() {
        Tracer.debug(TAG, "init: ");
        mContext = getContext();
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
     * Requesting INTERSTITIAL ads .
     */
    public void requestAd() {
        Tracer.debug(TAG, "requestAd: ");
        // The stored LMT and GAID are dropped on each request, refills from displayAd included,
        // before the LMT is read.
        PreferenceDataUtils.clearStoreByKey(mContext, PreferenceDataUtils.LMT);
        PreferenceDataUtils.clearStoreByKey(mContext, PreferenceDataUtils.GAID);
        if (!mTestMode) {
            // Here the Criteo listener hears of the request before the LMT is read, and in both
            // branches the request then goes on asynchronously.
            if (getOnCriteoAdListener() != null) {
                getOnCriteoAdListener().onAdRequest(Criteo.ADType.INTERSTITIAL);
            }
            String lmtValue = PreferenceDataUtils.getLMT(mContext);
            // A null, empty or blank LMT first runs FindDeviceLMT; its success callback starts the
            // controller fetch, and its failure ends the request.
            if (lmtValue == null || lmtValue.trim().isEmpty()) {
                FindDeviceLMT findDeviceLMT = new FindDeviceLMT(mContext, this);
                findDeviceLMT.fetchLMT();

            } else {
                // "DFP_INTERSTITIAL" goes to the controller with the zone, and results come back
                // through onDfpFetchHtmlAdSuccess or onDfpFetchHtmlAdFailed.
                DfpHtmlAdController dfpHtmlAdController = new DfpHtmlAdController(getContext(), this, mZoneId, mOnCriteoAdListener, "DFP_INTERSTITIAL");
                dfpHtmlAdController.fetchHtmlAd();
            }

        } else if (mTestMode) {
            if (getOnCriteoAdListener() != null) {
                getOnCriteoAdListener().onAdRequest(Criteo.ADType.INTERSTITIAL);
            }

            // Test mode reports a fetch at once with a null response, which
            // onDfpFetchHtmlAdSuccess ignores, so a pending fetchAd succeeds with no HTML cached.
            onDfpFetchHtmlAdSuccess(null);
        }
    }

    /**
     * Display Interstitial ads.
     */
    public void displayAd() {
        Tracer.debug(TAG, "showAd: ");
        if (!mTestMode) {
            // Reads the HTML that a finished request cached under "dfp_interstitial" for this
            // zone.
            StringBuilder cacheHtml = CriteoCacheHelper.retrieveDfpInterstitial(mContext, "dfp_interstitial", Criteo.ADType.INTERSTITIAL, mZoneId);
            // Every constructor stores the context; without one displayAd does nothing at all.
            if (mContext != null) {
                if (!TextUtils.isEmpty(cacheHtml)) {
                    if (getOnCriteoAdListener() != null) {
                        getOnCriteoAdListener().onAdDisplayed(Criteo.ADType.INTERSTITIAL);
                    }
                    // The activity gets the zone, the test flag, a "dfp" marker and the cached
                    // HTML as text.
                    Intent intent = new Intent(mContext, InterstialHtmlAdActivity.class);
                    intent.putExtra("ZONE_ID", mZoneId);
                    intent.putExtra("TEST_MODE", mTestMode);
                    intent.putExtra("dfp", "dfp");
                    intent.putExtra("cache", cacheHtml.toString());
                    mContext.startActivity(intent);
                    // Starts a refill right after launching the ad; mFetchPending is not set here,
                    // so unless a fetchAd is still waiting, the refill's outcome goes only to the
                    // Criteo listener.
                    requestAd();

                } else {
                    // An empty cache goes to the DFP listener as NETWORK_ERROR whether or not a
                    // fetch is pending, and to the Criteo listener as no ad.
                    if (listener != null) {
                        listener.onAdFetchFailed(CriteoDfpErrorCode.NETWORK_ERROR);
                    }
                    if (getOnCriteoAdListener() != null) {
                        getOnCriteoAdListener().onAdDisplayNoAd(Criteo.ADType.INTERSTITIAL);
                    }
                }
            }
        } else if (mTestMode) {
            if (getOnCriteoAdListener() != null) {
                getOnCriteoAdListener().onAdDisplayed(Criteo.ADType.INTERSTITIAL);
            }
            // In test mode the activity starts with only the test flag and the zone, with no
            // cached HTML, no context check and no refill.
            Intent intent = new Intent(mContext, InterstialHtmlAdActivity.class);
            intent.putExtra("TEST_MODE", mTestMode);
            intent.putExtra("ZONE_ID", mZoneId);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onFindDeviceLMTSuccess(String lmt) {
        // The lookup's success starts the same controller fetch that requestAd starts when an LMT
        // is stored.
        DfpHtmlAdController dfpHtmlAdController = new DfpHtmlAdController(getContext(), this, mZoneId, mOnCriteoAdListener, "DFP_INTERSTITIAL");
        dfpHtmlAdController.fetchHtmlAd();
    }

    @Override
    public void onFindDeviceLMTFailed() {
        if (getOnCriteoAdListener() != null) {
            getOnCriteoAdListener().onAdRequestFailed(Criteo.ADType.INTERSTITIAL);
        }
        // The first outcome after a fetchAd clears the flag, so later outcomes, such as a
        // refill's, reach only the Criteo listener.
        if (listener != null && mFetchPending) {
            mFetchPending = false;
            listener.onAdFetchFailed(CriteoDfpErrorCode.NETWORK_ERROR);
        }
    }


    /**
     * Get response of HTML Response.
     */
    @Override
    public void onDfpFetchHtmlAdSuccess(Object response) {
        // The response is neither stored nor shown; display waits for displayAd, which reads the
        // cache the controller filled.
        if (getOnCriteoAdListener() != null) {
            getOnCriteoAdListener().onAdFetched(Criteo.ADType.INTERSTITIAL);
        }
        if (listener != null && mFetchPending) {
            mFetchPending = false;
            listener.onAdFetchSucceeded();
        }
    }

    /**
     * Get failure response of HTML Response.
     *
     * @Param: error code, url, reason
     */
    @Override
    public void onDfpFetchHtmlAdFailed(int errorCode, String url, String reason) {
        if (getOnCriteoAdListener() != null) {
            getOnCriteoAdListener().onAdRequestFailed(Criteo.ADType.INTERSTITIAL);
        }
        // Controller failures reach the DFP listener as NETWORK_ERROR, whatever errorCode and
        // reason hold.
        if (listener != null && mFetchPending) {
            mFetchPending = false;
            listener.onAdFetchFailed(CriteoDfpErrorCode.NETWORK_ERROR);
        }
    }

    public void fetchAd(CriteoDfpAdRequest adRequest) {
        // Without a listener no request is made at all, so nothing is cached for displayAd.
        if (listener == null) {
            return;
        }
        // A request without an ad unit is reported as BAD_REQUEST and not made.
        if (adUnit == null) {
            listener.onAdFetchFailed(CriteoDfpErrorCode.BAD_REQUEST);
            return;
        }
        // The outcome is reported when the request ends, from onDfpFetchHtmlAdSuccess or a
        // failure callback.
        mFetchPending = true;
        requestAd();
    }
}
