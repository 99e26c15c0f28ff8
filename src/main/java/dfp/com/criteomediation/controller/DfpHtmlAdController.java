/*
 * Fetches one HTML ad creative for a zone through a chain of asynchronous callbacks. fetchHtmlAd
 * looks up the advertising id, success triggers a connectivity check, and a connected network runs
 * a stored block check and then the bid request. A bid triggers a GET for the creative, which is
 * cached and handed to the OnDfpHtmlAdController receiver. Most failing steps end through
 * onDfpFetchHtmlAdFailed, but a filtered request is reported only to the Criteo listener. State is
 * shared with other code through PreferenceDataUtils: the block value with its expiry, and the
 * creative url and height.
 */
package dfp.com.criteomediation.controller;

import android.content.Context;

import com.criteo.Criteo;
import com.criteo.controller.FindDeviceGAID;
import com.criteo.info.HtmlAdInfo;
import com.criteo.network.ConnectivityInfoUtils;
import com.criteo.network.NetworkRequest;
import com.criteo.utils.CriteoCacheHelper;
import com.criteo.utils.PreferenceDataUtils;
import com.criteo.utils.Tracer;
import com.criteo.utils.Utils;

import java.sql.Timestamp;

import org.json.JSONArray;
import org.json.JSONObject;

public class DfpHtmlAdController implements ConnectivityInfoUtils.OnConnectivityInfoUtilsListener, NetworkRequest.OnNetworkRequestListener, FindDeviceGAID.OnFindDeviceGAIDListener, NetworkRequest.onBlockZoneIdListener, NetworkRequest.onDisplayJavascriptListnerBanner {

    private static final String TAG = "criteo.Stories." + "FetchBannerAdController";
    private Context mContext;
    private OnDfpHtmlAdController mOnFetchHtmlAdController;
    /**
     * Read from preferences once connectivity is confirmed, not taken from the GAID lookup
     * callback.
     */
    private String mGaid;
    private String mZoneid;
    private Criteo.OnCriteoAdListener mOnCriteoAdListener;
    /**
     * Stored block value and its expiry timestamp string, read back from preferences for the block
     * check.
     */
    private String mBlockGaid, mBlockTimeStamp;

    private Timestamp blockTimeStamp, currenttimeStamp;
    /**
     * Chooses the cache in onDisplayJsSuccess: "DFP_BANNER" in any letter case selects the banner
     * cache, and any other value selects the interstitial cache.
     */
    String adtype = "";

    public DfpHtmlAdController(Context context, OnDfpHtmlAdController onFetchHtmlAdController, String zoneid, Criteo.OnCriteoAdListener onCriteoAdListener, String adType) {
        Tracer.debug(TAG, "FetchBannerAdController: ");
        mContext = context;
        mOnFetchHtmlAdController = onFetchHtmlAdController;
        mZoneid = zoneid;
        mOnCriteoAdListener = onCriteoAdListener;
        adtype = adType;
    }

    public void fetchHtmlAd() {
        Tracer.debug(TAG, "fetchHtmlAd: ");
        // Only starts the chain; the lookup answers through onFindDeviceGAIDSuccess or
        // onFindDeviceGAIDFailed.
        new FindDeviceGAID(mContext, this).fetchGAID();
    }

    private void sendBidRequest() {
        // A null or blank id stops here with only a log line, so neither success nor failure
        // reaches the receiver.
        if (mGaid != null && !mGaid.trim().isEmpty()) {
            Tracer.debug(TAG, "sendBidRequest: with Gaid");

            // This object receives both the response and any block-zone notice. The request is
            // tagged as a banner whatever adtype holds.
            NetworkRequest.sendPostRequestNative(mContext, "https://bidder.criteo.com/cdb?profileId=217", getRequestParam(), this, this, "", mGaid, Criteo.ADType.BANNER);
        } else {
            Tracer.debug(TAG, "sendBidRequest: without Gaid");
        }
    }

    @Override
    public void onConnectivityInfoUtilsNetworkConnected() {
        Tracer.debug(TAG, "onConnectivityInfoUtilsNetworkConnected: ");

        mGaid = PreferenceDataUtils.getGAID(mContext);

        mBlockGaid = PreferenceDataUtils.getGaidNative(mContext);

        mBlockTimeStamp = PreferenceDataUtils.getTimestampNative(mContext);

        // An empty or malformed stored timestamp makes Timestamp.valueOf throw. The error is only
        // logged, and blockTimeStamp keeps its previous value, which is null on first use.
        try {
            blockTimeStamp = Timestamp.valueOf(mBlockTimeStamp);
            currenttimeStamp = Utils.getCurrentTimeStamp();
        } catch (Exception e) {
            Tracer.error(TAG, "onConnectivityInfoUtilsNetworkConnected" + e.getMessage());
        }
        try {

            // If both stored values are set and the expiry is still ahead, a stored value equal to
            // the device id filters the request and any other value sends the bid. Once the expiry
            // has passed, both keys are cleared before bidding. If either value is empty, the bid
            // is sent directly. If now equals the expiry exactly, neither branch runs and nothing
            // is sent.
            if (!mBlockGaid.equals("") && !mBlockTimeStamp.equals("")) {
                if (currenttimeStamp.before(blockTimeStamp) && !mBlockGaid.equals("") && !mBlockTimeStamp.equals("")) {
                    if (mBlockGaid.equals(mGaid)) {
                        Tracer.debug(TAG, "mBlockGaid GAID blocked  currenttimeStamp ");

                        if (mOnCriteoAdListener != null) {
                            mOnCriteoAdListener.onAdRequestFiltered(Criteo.ADType.BANNER);
                        }
                    } else if (!mBlockGaid.equals(mGaid)) {
                        sendBidRequest();
                    }
                } else if (currenttimeStamp.after(blockTimeStamp) && !mBlockGaid.equals("") && !mBlockTimeStamp.equals("")) {
                    PreferenceDataUtils.clearStoreByKey(mContext, PreferenceDataUtils.GAID_NATIVE);
                    PreferenceDataUtils.clearStoreByKey(mContext, PreferenceDataUtils.TIMESTAMP_NATIVE);
                    sendBidRequest();

                }
            } else {
                sendBidRequest();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onConnectivityInfoUtilsNetworkDisconnected(int errorCode, String errorMessage) {
        Tracer.debug(TAG, "onConnectivityInfoUtilsNetworkDisconnected: ");

        if (mOnFetchHtmlAdController != null) {
            // No zone id is known at this step, so the receiver gets an empty one.
            mOnFetchHtmlAdController.onDfpFetchHtmlAdFailed(errorCode, errorMessage, "");
        }
    }

    @Override
    public void onNetworkRequestCompleted(JSONObject responseBody, String zoneId) {
        Tracer.debug(TAG, "onNetworkRequestCompleted: " + responseBody);
        // fetch the creative markup of the first returned slot
        try {
            // Only the first slot is used; a missing or empty slots array (no bid) lands in the
            // catch, which reports a failure.
            JSONArray mJsonArray = responseBody.getJSONArray("slots");
            String impId = mJsonArray.getJSONObject(0).getString("impid");
            String displayurl = mJsonArray.getJSONObject(0).getString("displayurl");
            String width = mJsonArray.getJSONObject(0).getString("width");
            String height = mJsonArray.getJSONObject(0).getString("height");
            HtmlAdInfo mHtmlAdInfo = new HtmlAdInfo(impId, "", displayurl, width, height);
            String htmlurl = mHtmlAdInfo.getHtmlUrl();
            // Height and creative url stay in preferences even if the creative fetch below fails.
            PreferenceDataUtils.setDisplayAdHeight(mContext, mHtmlAdInfo.getmHeight());
            PreferenceDataUtils.setDisplayAdCreative(mContext, mHtmlAdInfo.getHtmlUrl());

            // The creative arrives in onDisplayJsSuccess or onDisplayJsFailed.
            NetworkRequest.sendGetRequestForDisplayBanner(htmlurl, this);
        } catch (Exception e) {
            Tracer.error(TAG, "onNetworkRequestCompleted error reaponse blank");
            if (mOnFetchHtmlAdController != null) {
                mOnFetchHtmlAdController.onDfpFetchHtmlAdFailed(0, "no bid", zoneId);
            }
        }
    }

    @Override
    public void onNetworkRequestFailed(int errorCode, String errorMessage, String zoneId, String impressionId) {
        Tracer.error(TAG, "onNetworkRequestFailed: ");

        if (mOnFetchHtmlAdController != null) {
            mOnFetchHtmlAdController.onDfpFetchHtmlAdFailed(errorCode, errorMessage, zoneId);
        }
    }

    /**
     * Builds the bid body {publisher:{bundleid}, user:{deviceid, deviceidtype, lmt, deviceos},
     * slots:[{impid, zoneid, native:false}]}, using the zone id for both impid and zoneid. Each
     * section has its own try, so a failure drops only that section and the rest is still sent.
     */
    private JSONObject getRequestParam() {
        Tracer.debug(TAG, "getRequestParam: ");
        JSONObject mPostParam = new JSONObject();
        try {
            JSONObject publisher = new JSONObject();
            publisher.put("bundleid", mContext.getPackageName());
            mPostParam.put("publisher", publisher);
        } catch (Exception e) {
            Tracer.error(TAG, "getRequestParam: 1: " + e.getMessage());
        }
        try {
            JSONObject user = new JSONObject();
            user.put("deviceid", PreferenceDataUtils.getGAID(mContext));
            user.put("deviceidtype", "GAID");
            user.put("lmt", PreferenceDataUtils.getLMT(mContext));
            user.put("deviceos", "Android");
            mPostParam.put("user", user);
        } catch (Exception e) {
            Tracer.error(TAG, "getRequestParam: 2: " + e.getMessage());
        }
        try {
            JSONObject lastParameters = new JSONObject();
            lastParameters.put("impid", mZoneid);
            lastParameters.put("zoneid", mZoneid);
            lastParameters.put("native", false);
            JSONArray mSlotsObj = new JSONArray();
            mSlotsObj.put(lastParameters);
            mPostParam.put("slots", mSlotsObj);
        } catch (Exception e) {
            Tracer.error(TAG, "getRequestParam: 3: " + e.getMessage());
        }
        Tracer.debug(TAG, String.valueOf(mPostParam));
        return mPostParam;
    }


    @Override
    public void onFindDeviceGAIDSuccess(String gaid) {
        Tracer.debug(TAG, "onFindDeviceGAIDSuccess: ");
        // The gaid argument is not used; the id is read from preferences later, in the connected
        // callback.
        ConnectivityInfoUtils.isConnected(mContext, this);
    }

    @Override
    public void onFindDeviceGAIDFailed() {
        // A failed lookup ends the chain with a failure to the caller.
        Tracer.debug(TAG, "onFindDeviceGAIDFailed: ");
        if (mOnFetchHtmlAdController != null) {
            mOnFetchHtmlAdController.onDfpFetchHtmlAdFailed(0, "no advertising id", mZoneid);
        }
    }

    @Override
    public void onBlockZoneID(String zoneid) {
        Tracer.debug(TAG, "onBlockZoneID: " + zoneid);

        // Records a block by storing the zone id under the GAID_NATIVE key with a block timestamp.
        // The connected callback later compares these with the device id and the current time.
        PreferenceDataUtils.setTimestampNative(mContext, String.valueOf(Utils.getBlockTimeStamp()));
        PreferenceDataUtils.setGaidNative(mContext, zoneid);
        // The bidder had no ad for the zone, which the caller hears as a failure.
        if (mOnFetchHtmlAdController != null) {
            mOnFetchHtmlAdController.onDfpFetchHtmlAdFailed(0, "no bid", zoneid);
        }
    }


    /**
     * Receiver of the chain's outcome; on failure, zoneId is empty for a lost network and
     * otherwise carries a zone id.
     */
    public interface OnDfpHtmlAdController {
        void onDfpFetchHtmlAdSuccess(Object data);

        void onDfpFetchHtmlAdFailed(int errorCode, String errorMessage, String zoneId);
    }

    @Override
    public void onDisplayJsSuccess(Object ad) {
        Tracer.debug(TAG, "onDisplayJsSuccess: " + ad);

        // The creative is cast to String, so a non-string result throws here before the receiver
        // is told anything.
        if (adtype.equalsIgnoreCase("DFP_BANNER")) {
            CriteoCacheHelper.saveDfpBanner(mContext, "dfp_banner", (String) ad, Criteo.ADType.BANNER, mZoneid);
        } else {
            CriteoCacheHelper.saveDfpInterstitial(mContext, "dfp_interstitial", (String) ad, Criteo.ADType.INTERSTITIAL, mZoneid);
        }


        if (mOnFetchHtmlAdController != null) {
            mOnFetchHtmlAdController.onDfpFetchHtmlAdSuccess(ad);
        }
    }

    @Override
    public void onDisplayJsFailed() {
        Tracer.error(TAG, "onDisplayJsFailed: ");
        if (mOnFetchHtmlAdController != null) {
            mOnFetchHtmlAdController.onDfpFetchHtmlAdFailed(0, "no creative", mZoneid);
        }
    }

}
