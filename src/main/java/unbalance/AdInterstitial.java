/*
 * Loads and shows one AdMob interstitial at a time with nend video extras, switching between two
 * ad unit IDs. load starts a request; its callback stores the ad and sets a full-screen callback
 * that loads the next ad after dismissal. show displays the stored ad or, if a previous load or
 * show failed, starts a new load. interstitialAdCompleted and interstitialWait are static, so
 * every instance shares them through isAdLoaded and isAdShowWait.
 */
package unbalance;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.nend.NendAdapter;
import com.google.ads.mediation.nend.NendExtrasBundleBuilder;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdInterstitial {

    static boolean DEBUG = Main.DEBUG_T;
    private Context m_this = null;
    private InterstitialAd interstitial = null;
    private String m_uid;
    private String m_uid2;
    /**
     * Only chooses the ad unit: any nonzero value keeps m_uid for every load.
     */
    private int m_skip;
    /**
     * Toggles between 0 and 1 on each load.
     */
    private int m_interstitialType;
    private static boolean interstitialAdCompleted = false;
    private static boolean interstitialWait = false;
    /**
     * Set when loading or showing fails; show uses it to decide whether to retry.
     */
    private boolean m_LoadError = false;


    static void TRACE(String format, Object... args) {
        if (DEBUG) {
            Log.d("hf_free_admob_mediation", String.format(format, args));
        }
    }

    public AdInterstitial(Context context, String uid, String uid2) {
        m_this = context;
        m_uid = uid;
        m_uid2 = uid2;
        m_skip = 0;
        m_interstitialType = 0;
    }

    public void setMaxSkipCount(int nCount) {
        m_skip = nCount;
    }

    void start() {
        load();
    }

    void load() {
        // Reset first, so isAdLoaded reports false until this request returns an ad.
        interstitialAdCompleted = false;
        TRACE("インタースティシャルロード ID:%s", m_uid);
        NendExtrasBundleBuilder builder = new NendExtrasBundleBuilder();
        // Asks the nend adapter for a video interstitial through the network extras bundle.
        builder = builder.setInterstitialType(NendAdapter.InterstitialType.TYPE_VIDEO);
        Bundle bundle = builder.build();

        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(NendAdapter.class, bundle).build();

        String uid = m_uid;
        // With m_skip 0 the IDs alternate: type 0 uses m_uid and becomes 1, the next load uses
        // m_uid2 and goes back to 0.
        if (m_skip == 0 && m_interstitialType != 0) {
            uid = m_uid2;
        }
        m_interstitialType = (m_interstitialType + 1) % 2;
        TRACE("広告ID:%s", uid);
        TRACE("広告ロード スキップカウント:%d interstitialType=%d", m_skip, m_interstitialType);
        InterstitialAd.load(m_this, uid, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitial = interstitialAd;
                        interstitialAdCompleted = true;
                        TRACE("広告InterstitialAd.onAdLoaded: adapter='%s'", getStringMediationAdapterClassName());
                        interstitial.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        TRACE("全面広告が閉じられました。");
                                        // interstitial を空にして、新しい広告を表示できるようにします。
                                        interstitial = null;
                                        interstitialWait = false;
                                        // Dismissal at once loads the next ad, so one is usually
                                        // ready for the next show.
                                        load();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        TRACE("広告[ERROR] InterstitialAd.onAdFailedToShowFullScreenContent: error='%s'", adError.getMessage());
                                        // interstitial を空にして、新しい広告を表示できるようにします。
                                        interstitial = null;
                                        // No reload here; the next show sees m_LoadError and
                                        // starts one.
                                        interstitialAdCompleted = false;
                                        m_LoadError = true;
                                        interstitialWait = false;
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        TRACE("全面広告が開かれました。");

                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        TRACE("広告[ERROR] InterstitialAd.onAdFailedToLoad: error='%s'", loadAdError.getMessage());
                        // interstitialAdCompleted is not touched here because load already set it
                        // false.
                        interstitial = null;
                        m_LoadError = true;
                    }
                });

    }

    void show(Activity activity) {
        // Set before showing so isAdShowWait reports a pending display; dismissal, a show failure
        // or the no-ad branch clears it.
        interstitialWait = true;
        TRACE("インタースティシャル広告表示:");
        if (interstitial != null) {
            // The ad stays stored while on screen and is cleared only by the dismiss or failure
            // callbacks.
            interstitial.show(activity);
        } else {
            interstitialWait = false;
            TRACE("広告がまだ読み込まれていません。");
            // Retries only after a failure, since without one a load is still in flight; the flag
            // is cleared either way.
            if (m_LoadError) {
                load();
            }
            m_LoadError = false;
        }
    }

    void release() {
        // 必要無い
    }

    boolean isAdLoaded() {
        return interstitialAdCompleted;
    }

    boolean isAdShowWait() {
        return interstitialWait;
    }

    private String getStringMediationAdapterClassName() {
        if (interstitial != null) {
            final ResponseInfo responseInfo = interstitial.getResponseInfo();
            if (responseInfo != null) {
                return responseInfo.getMediationAdapterClassName();
            }
        }
        return "MediationAdapterClassName null";
    }

}
