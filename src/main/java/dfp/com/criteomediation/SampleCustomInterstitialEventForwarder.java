/*
 * Adapts a Criteo ad listener to the mediation interstitial listener, so that fetch results,
 * full-screen display and closing of an interstitial reach the mediation side as the matching
 * callbacks.
 */
package dfp.com.criteomediation;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import dfp.com.criteomediation.listener.CriteoDfpAdListener;
import dfp.com.criteomediation.utils.CriteoDfpErrorCode;

public class SampleCustomInterstitialEventForwarder extends CriteoDfpAdListener {

    private CustomEventInterstitialListener mInterstitialListener;

    public SampleCustomInterstitialEventForwarder(CustomEventInterstitialListener interstitialListener) {
        this.mInterstitialListener = interstitialListener;
    }

    @Override
    public void onAdFetchSucceeded() {
        mInterstitialListener.onAdLoaded();
    }

    @Override
    public void onAdFetchFailed(CriteoDfpErrorCode errorCode) {
        // Uses the same mapping as the banner forwarder: unknown 0, bad request 1, network error
        // 2, no inventory 3. Other codes produce no callback, so the mediation side gets no
        // result.
        switch (errorCode) {
            case UNKNOWN:
                mInterstitialListener.onAdFailedToLoad(0);
                break;
            case BAD_REQUEST:
                mInterstitialListener.onAdFailedToLoad(1);
                break;
            case NETWORK_ERROR:
                mInterstitialListener.onAdFailedToLoad(2);
                break;
            case NO_INVENTORY:
                mInterstitialListener.onAdFailedToLoad(3);
                break;
        }
    }

    /**
     * Unlike the banner forwarder, no click is reported; full screen only signals opened and then
     * left application.
     */
    @Override
    public void onAdFullScreen() {
        mInterstitialListener.onAdOpened();
        mInterstitialListener.onAdLeftApplication();
    }

    @Override
    public void onAdClosed() {
        mInterstitialListener.onAdClosed();
    }
}
