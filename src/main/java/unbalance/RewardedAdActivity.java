/*
 * Loads a rewarded ad when created and exposes its progress as flags that callers poll instead of
 * receiving callbacks. loadRewardAd resets the load and wait flags, and the load callback stores
 * the ad and marks it loaded. showRewardAd raises both wait flags, and the full-screen callbacks
 * lower them and start the next load. m_isRewardCompleted is reset only by showRewardAd and set
 * only by the reward listener, so it survives the reload that follows a dismissal.
 */
package unbalance;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public abstract class RewardedAdActivity extends Activity {

    private static final String AD_VIDEO_UNITID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static boolean DEBUG = false;
    private RewardedAd rewardedAd = null;
    /**
     * True only from onAdLoaded until the next loadRewardAd, which runs after every dismissal or
     * failed show.
     */
    private boolean m_isLoadComplete = false;

    /**
     * Start-wait is true from show until the ad appears or fails. End-wait stays true until a
     * failed show, or the reload after dismissal, clears it.
     */
    private boolean m_isStartWait = false;
    private boolean m_isEndWait = false;
    private boolean m_isRewardCompleted = false;

    /**
     * デバッグ
     * @param format
     * @param args
     */
    private static void TRACE(String format, Object... args) {
        if (DEBUG) {
            Log.d("hf_free_admob_mediation", String.format(format, args));
        }
    }

    // Activityのインスタンス生成された時の処理
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TRACE("this:"+this);

        //動画初期化
        this.initVideoAd();
    }
    // Activityがアクティビティ操作をユーザに対して提供する準備が整った時の処理
    @Override
    protected void onStart() {
        super.onStart();
    }
    // Activityが前面に表示された時の処理
    @Override
    protected void onResume() {
        super.onResume();
    }
    // Activityの一時停止時の処理
    @Override
    protected void onPause() {
        super.onPause();
    }
    // Activityが表示されなくなった時の処理
    @Override
    protected void onStop() {
        super.onStop();
    }
    // Activityが破棄される時の処理
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //-----------------------------------
    //リワード
    //-----------------------------------
    /**
     * リワード広告読み込みを行う.
     */
    public void loadRewardAd() {
        // m_isRewardCompleted is left alone here, so callers can still read the reward after the
        // dismissal reload has run.
        m_isLoadComplete = false;
        m_isStartWait = false;
        m_isEndWait = false;

        //インスタンスの作成.
        RewardedAd.load(this,AD_VIDEO_UNITID,
                new AdRequest.Builder().build(), adLoadCallback);
    }

    /**
     * リワード広告表示を行う.
     */
    public void showRewardAd() {
        m_isRewardCompleted = false;
        //リワード広告ロード完了している場合のみ
        if( rewardedAd != null && m_isLoadComplete){
            TRACE(">>>>>>>>>>>>>>>>>>>>>>>>>> 動画広告表示");
            // Both waits are raised before show, so a caller polling right after this call already
            // sees them set.
            m_isStartWait = true;
            m_isEndWait = true;

            //表示.
            rewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    //報酬獲得ルーチン.
                    TRACE("動画広告 onUserEarnedReward報酬ゲット");
                    m_isRewardCompleted = true;
                }
            });
        } else {
            //広告の読み込みが終わってない.
            TRACE(">>>>>>>>>>>>>>>>>>>>>>>>>> 動画広告が準備できていないので再読み込み");
            // When no ad is ready, nothing is shown and a new load starts, so the caller should
            // poll isRedyRewardAd and call again.
            loadRewardAd();
        }
    }

    /**
     * リワード広告の読み込み状況を返す true:読み込み完了.
     */
    public boolean isRedyRewardAd() {
        boolean ret = false;
        if(m_isLoadComplete) ret = true;
        return ret;
    }

    /**
     * リワード広告表示開始待ち.
     */
    public boolean isRewardAdStartWait(){
        return m_isStartWait;
    }

    /**
     * リワード広告表示中or終了待ち.
     */
    public boolean isRewardAdEndWait(){
        return m_isEndWait;
    }

    /**
     * リワード広告受取状況を返す true:受取完了.
     */
    public boolean isRewardAdCompleted(){
        return m_isRewardCompleted;
    }

    /**
     * 動画広告の初期化
     */
    private void initVideoAd(){
        //リワードビデオ広告の読み込み.
        loadRewardAd();
    }

    /**
     * 読み込みコールバックリスナー.
     */
    private RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedAd ad) {
            // Each load yields a new ad object, so the full-screen callback is attached here every
            // time rather than once.
            rewardedAd = ad;
            m_isLoadComplete = true;

            TRACE("動画広告　読み込み完了:%s",getStringMediationAdapterClassName());

            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    //表示開始.
                    TRACE("動画広告　表示開始");
                    m_isStartWait = false;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    //表示失敗.
                    TRACE("動画広告　onRewardedAdFailedToShow");

                    // A failed show clears both waits so that callers polling them stop waiting;
                    // no reward is granted. The spent ad is replaced, as after a dismissal.
                    m_isStartWait = false;
                    m_isEndWait = false;
                    loadRewardAd();
                }

                // The reload clears m_isEndWait, which is how polling callers learn that the ad
                // has closed.
                @Override
                public void onAdDismissedFullScreenContent() {
                    //表示終了.
                    TRACE("動画広告　表示終了");

                    //広告読み込み.
                    loadRewardAd();
                }
            });

        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            TRACE("動画広告　読み込み失敗");
            // m_isLoadComplete is already false from loadRewardAd, so the ad stays not ready. No
            // retry happens here, and the next showRewardAd starts one.
            rewardedAd = null;

        }
    };
    /**
     * 呼出中のMediationAdapterのクラス名を取得
     */
    private String getStringMediationAdapterClassName() {
        // Returns the fallback text when there is no loaded ad or it has no response info.
        if (this.rewardedAd != null) {
            final ResponseInfo res = this.rewardedAd.getResponseInfo();
            if (res != null) {
                  return res.getMediationAdapterClassName();
            }
        }
        return "MediationAdapterClassName null";
    }

}
