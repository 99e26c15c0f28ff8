/*
 * Wraps one AdMob AdView of a fixed size and a changeable placement inside a full-screen
 * RelativeLayout added to the activity. start builds the layout and view once, hidden; load
 * requests an ad; the first successful load shows the view if a placement is set; show reapplies
 * the placement and slides the view in. suspend, resume and release pass lifecycle events to the
 * AdView, and a null m_adView means not yet created or already destroyed, which the listener
 * checks and every other method except the constructor and the getters checks too. The 300x250
 * size starts itself from the constructor and skips the first-load gate.
 */
package unbalance;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

public class AdBanner {

    /**
     * Copied from Main.DEBUG_T once, when the class initialises.
     */
    static boolean DEBUG = Main.DEBUG_T;
    /**
     * Must be an Activity, because start casts it to add the layout.
     */
    private Context m_this = null;
    private AdView m_adView = null;
    private RelativeLayout m_adViewLayout;
    private String m_uid;
    private int m_adSizeType;
    private String m_nName;
    private int m_nAdType;
    /**
     * True until the first ad has loaded; while it is true, show changes nothing on screen.
     */
    private boolean m_bFirst = true;
    /**
     * Set on any load failure; only show reads it, and show clears it once a placement is set.
     */
    private boolean m_bFirstError = false;
    static final int TYPE_NONE = 0;
    static final int TYPE_B_C = 1; // 下から出す,左右中央
    static final int TYPE_T_R = 2; // 上から隠れる 右寄せ
    static final int TYPE_C_C = 3; // 何もしない

    /**
     * Any size type other than ST_300_250 and ST_728_090 falls back to the 320x50 BANNER.
     */
    static final int ST_320_050 = 0; // 広告サイズ
    static final int ST_300_250 = 1; // レクタングル
    static final int ST_728_090 = 2; // リーダーボード

    static void TRACE(String format, Object... args) {
        if (DEBUG) {
            Log.d("hf_free_admob_mediation", String.format(format, args));
        }
    }

    public AdBanner(Context context, String uid, int adSizeType, String name) {
        m_this = context;
        m_uid = uid;
        m_adSizeType = adSizeType;
        m_nName = name;
        m_bFirstError = false;
        setAdType(TYPE_NONE);
        // Only the medium rectangle starts right away, and clearing m_bFirst lets show display it
        // before any load completes; other sizes wait for the caller's start.
        if (m_adSizeType == ST_300_250) {
            m_bFirst = false;
            start();
        }
    }

    public AdView getAdView() {
        return m_adView;
    }

    public boolean isAdType(int nType) {
        return this.m_nAdType == nType;
    }

    public void setAdType(int nType) {
        m_nAdType = nType;
    }

    /**
     * Sizes are in dp (320, 300 or 728 wide); showAdViewLayout converts them to pixels.
     */
    public int getAdWidth() {
        if (m_adSizeType == ST_300_250) return AdSize.MEDIUM_RECTANGLE.getWidth();
        else if (m_adSizeType == ST_728_090) return AdSize.LEADERBOARD.getWidth();
        return AdSize.BANNER.getWidth();
    }

    public int getAdHeight() {
        if (m_adSizeType == ST_300_250) return AdSize.MEDIUM_RECTANGLE.getHeight();
        else if (m_adSizeType == ST_728_090) return AdSize.LEADERBOARD.getHeight();
        return AdSize.BANNER.getHeight();
    }

    void showAdViewLayout() {
        Resources r = m_this.getResources();
        int w = getAdWidth();
        int h = getAdHeight();
        // Converts dp to pixels; at density 2.0 a 320x50 banner becomes 640x100.
        w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, r.getDisplayMetrics());
        h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, r.getDisplayMetrics());

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(w, h);

        TRACE("タイプ:%d", m_nAdType);
        TRACE(">>>>>>>>>>>> 広告 %d %d", w, h);
        // Fresh params replace any earlier rules, so a placement change takes full effect.
        switch (m_nAdType) {
            case TYPE_T_R: // 上から隠れる 右寄せ
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.setMargins(0, 0, 0, 0);
                break;

            case TYPE_B_C: // 下から出す,左右中央
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.setMargins(0, 0, 0, 0);
                break;

            case TYPE_C_C: // 何もしない
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                params.setMargins(0, 0, 0, 0);
                break;

            // TYPE_NONE also lands here, which is how a hidden banner is parked off screen.
            default: // 普通ないけど
                // うえから隠れる 左寄せ
                TRACE("範囲外に");
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP); // 上から隠れる
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT); // 左寄せ
                // Moves the view above the top edge: a 100px-tall view gets a -150px top margin,
                // so none of it shows.
                h += 50;
                params.setMargins(0, -1 * h, 0, 0);
                break;
        }

        m_adView.setLayoutParams(params);
    }

    /**
     * Returns true only when it created the AdView; later calls only cancel the animation and
     * return false. The container layout is added once.
     */
    boolean start() {
        if (m_adViewLayout == null) {
            m_adViewLayout = new RelativeLayout(m_this);
            ((Activity) m_this).addContentView(m_adViewLayout, new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
                    WindowManager.LayoutParams.FILL_PARENT));
        }
        // Cancels any slide-in left in place by setFillAfter before the view is reused.
        if (m_adView != null) {
            m_adView.clearAnimation();
        }

        if (m_adView == null) {
            TRACE("m_adView作成");
            m_adView = new AdView(m_this);
            if (m_adSizeType == ST_300_250) {
                m_adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            } else if (m_adSizeType == ST_728_090) {
                m_adView.setAdSize(AdSize.LEADERBOARD);
            } else {
                m_adView.setAdSize(AdSize.BANNER);
            }

            m_adView.setAdUnitId(m_uid);
            m_adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // 広告を受け取ったときの実装
                    if (m_adView == null) {
                        return;
                    }
                    TRACE("広告onReceiveAd:%d '%s' '%s'", m_nAdType, m_nName, getStringMediationAdapterClassName());
                    // Acts on the first load only; later loads and refreshes leave visibility as
                    // it is.
                    if (m_bFirst) {
                        if (m_nAdType > TYPE_NONE) {
                            showAdViewLayout();
                            m_adView.setVisibility(View.VISIBLE);
                        }
                        m_bFirst = false;
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // 広告を受け取れなかったときの実装
                    int error = adError.getCode();
                    if (m_adView == null) {
                        return;
                    }

                    m_bFirstError = true;
                    TRACE("onFailedToReceiveAd '%s' error='%d' adaptername=%s",
                            m_nName, error, getStringMediationAdapterClassName());

                }

                @Override
                public void onAdOpened() {
                    // 広告を押して画面遷移するときの実装

                }

                @Override
                public void onAdClosed() {
                    // 広告を押して画面遷移から戻ってきたときの実装

                }
            });
            // The view starts GONE, so nothing shows until a load succeeds or show runs.
            showAdViewLayout();
            m_adViewLayout.addView(m_adView);

            m_adView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Does nothing on screen while m_bFirst is true. Otherwise TYPE_B_C slides in from 100px below
     * (500px for the rectangle), TYPE_T_R from the same distance above, and TYPE_C_C appears with
     * no animation.
     */
    void show() {
        if (m_adView != null) {
            if (!m_bFirst) {
                showAdViewLayout();
                if (m_nAdType == TYPE_NONE) {
                    TRACE("広告消します '%s'", m_nName);
                    m_adView.setVisibility(View.GONE);
                } else {
                    TRACE("広告出します '%s'", m_nName);
                    int size = 100;
                    if (m_adSizeType == ST_300_250) {
                        size = 500;
                    }

                    int startY = size;
                    if (m_nAdType == TYPE_T_R) {
                        startY *= -1;
                    } else if (m_nAdType == TYPE_C_C) { // 何もしない
                        m_adView.setVisibility(View.VISIBLE);
                        return;
                    }

                    m_adView.setVisibility(View.VISIBLE);
                    Animation animation = new TranslateAnimation(0, 0, startY, 0);
                    animation.setDuration(200);
                    // Holds the end position after the 200 ms slide; start clears it.
                    animation.setFillAfter(true);

                    m_adView.startAnimation(animation);
                }
            }
            if (m_nAdType != TYPE_NONE && m_bFirstError) {
                m_bFirstError = false;
            }
        }
    }

    /**
     * Only reapplies the placement for the current type; with TYPE_NONE this parks the view off
     * screen, but the view is not paused.
     */
    void stop() {
        if (m_adView != null) {
            showAdViewLayout();
            TRACE("admob stop 広告消します '%s'", m_nName);
        }
    }


    /**
     * 中断
     */
    void suspend() {
        // Both guards are needed because release(true) nulls m_adView while the layout remains.
        if (m_adViewLayout == null || m_adView == null) {
            return;
        }
        TRACE("suspendAdMob '%s'", m_nName);
        m_adView.pause();

    }

    /**
     * 再開
     */
    void resume() {
        if (m_adViewLayout == null || m_adView == null) {
            return;
        }
        TRACE("resumeAdMob '%s'", m_nName);
        m_adView.resume();
    }

    /**
     * With false only the trace runs, and the view stays attached and usable.
     */
    void release() {
        release(false);
    }

    /**
     * 解放
     */
    void release(boolean bDestroy) {
        if (m_adViewLayout == null || m_adView == null) {
            return;
        }
        TRACE("releaseAdMob");

        if (bDestroy) {
            TRACE("releaseAdMob destroy '%s'", m_nName);
            // Detaches before destroying; afterwards m_adView is null, so a later start builds a
            // new view in the same layout.
            if (m_adViewLayout.indexOfChild(m_adView) >= 0) {
                m_adViewLayout.removeView(m_adView);
            }

            if (m_adView != null) {
                m_adView.setAdListener(null);
                m_adView.destroy();
                m_adView = null;
            }
        }
    }

    void load() {
        if (m_adViewLayout == null || m_adView == null) {
            return;
        }
        TRACE("loadAdMob '%s'", m_nName);
        // A plain request with no extras; results arrive through the listener set in start.
        m_adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Gives a fixed text for the trace when there is no view or response yet.
     */
    private String getStringMediationAdapterClassName() {
        if (m_adView != null) {
            final ResponseInfo responseInfo = m_adView.getResponseInfo();
            if (responseInfo != null) {
                return responseInfo.getMediationAdapterClassName();
            }
        }
        return "MediationAdapterClassName null";
    }

}
