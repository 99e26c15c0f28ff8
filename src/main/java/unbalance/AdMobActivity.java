/*
 * Base activity that ties ad SDKs to the activity lifecycle. onCreate sets up the Five and Mobile
 * Ads SDKs and creates and starts the interstitial. onResume and onPause forward to the banner and
 * IronSource, and onDestroy releases the banner and the interstitial. The banner is built lazily
 * by startAdMob and placed by the position given to setAdMobPos. m_isAdMobStart records whether
 * the banner was started, and startAdMob reads it to decide whether another load is needed.
 */
package unbalance;

import android.os.Bundle;
import android.util.Log;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdFormat;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ironsource.mediationsdk.IronSource;

import java.util.EnumSet;
import java.util.Map;

/**
 * AdMob使用時に継承ここから
 */
abstract public class AdMobActivity extends RewardedAdActivity
{
	private static boolean DEBUG = false;
	/**
	 * Formats and logs under one tag only while DEBUG is true; otherwise the call does nothing.
	 */
	private static void TRACE(String format, Object... args){
		if(DEBUG){
			Log.d("hf_free_admob_mediation", String.format(format, args));
		}
	}

	private static final String MY_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
	private static final String MY_INTERSTITIAL_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	private static final String MY_INTERSTITIAL_UNIT_ID2 = "YOUR_INTERSTITIAL_AD_UNIT_ID2";
	private static final String MY_APP_ID = "YOUR_ADMOB_APP_ID";

	private static final String MY_AD_UNIT_ID_T = "";
	
	/**
	 * Values for setAdMobPos; startAdMob treats any other position, including the initial -1, as
	 * bottom center.
	 */
	private static final int ADMOB_POS_T_R = 0;
	private static final int ADMOB_POS_B_C = 1;

	public AdMobActivity(){
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TRACE("this:" + this.toString());

		// The Five SDK is set up before Mobile Ads, with its key read from App.getData(10) and
		// passed in through FiveAdConfig.
		String five_app_id = App.getData( 10 );
		TRACE( "appキー>>>>>>>>>>>>> FIVE_APP_ID:%s", five_app_id );
		FiveAdConfig config = new FiveAdConfig(five_app_id);
		// SDKで利用するAdFormatの指定 必須
		config.formats = EnumSet.of( FiveAdFormat.CUSTOM_LAYOUT, FiveAdFormat.VIDEO_REWARD );
		// 本番はfalseで公開してください
		config.isTest = false;
		FiveAd.initialize( this.getApplicationContext(), config );
		
		// Mobile Ads SDKの初期化。初回に1回だけ呼べば良く、複数回呼び出してもSDKは1回しか初期化されない。
		MobileAds.initialize(this, new OnInitializationCompleteListener(){
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus){
				// アダプタごとの初期化状態を出力
				Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
				// The completion callback only logs each adapter's name and initialization state;
				// the interstitial below is started without waiting for it.
				for(Map.Entry<String, AdapterStatus> entry : statusMap.entrySet()){
					AdapterStatus stat = entry.getValue();
					TRACE("広告 >> %s (%s)"
								, entry.getKey()
								, stat.getInitializationState().name());
				}				
			}
		});
		
		initAdInterstitial();	// インタースティシャル初期化
	}

	@Override
	protected void onResume()
	{
		// これから再生するときに呼ばれる
		super.onResume();
		resumeAdMob();
		IronSource.onResume(this);
	}

	@Override
	protected void onPause()
	{
		// 一時停止するときに呼ばれる
		suspendAdMob();
		// The banner is suspended before the superclass pauses, the reverse of onResume, where it
		// resumes after super.onResume.
		super.onPause();
		IronSource.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		// Activityそのものが無くなるときの処理
		releaseAdMob();
		// Both ads are released before super.onDestroy, and both fields are set to null.
		releaseInterstitial();
		super.onDestroy();
	}

	/**
	 * Null until the first startAdMob, and null again after releaseAdMob.
	 */
	private AdBanner m_ad = null;
	/**
	 * True from startAdMob until stopAdMob; stopAdMobNoStopLoader leaves it set.
	 */
	private boolean m_isAdMobStart = false;
	
	AdView getAdView(){
		if( m_ad == null ) return null;
		return m_ad.getAdView();
	}
	
	private int m_pos = -1;
	/**
	 * 広告位置
	 */
	void setAdMobPos( int pos ) {
		m_pos = pos;
	}
	
	int getAdMobPos() {
		return m_pos;
	}
	
    /**
     * 広告が開始されているかどうか
     */
    boolean isAdStarted(){
    	return m_isAdMobStart;
    }
    
	/**
	 * 広告タイプを指定して初期化(通常バナー)
	 */
	void initAdMob(){
		TRACE( "通常バナー" );
		m_ad = new AdBanner( this, MY_AD_UNIT_ID, AdBanner.ST_320_050, "B320x050_" );
	}
	/**
	 * 広告の開始
	 */
	void startAdMob(){
		// A missing banner is rebuilt here, so startAdMob may follow releaseAdMob.
		if( m_ad == null ) {
			initAdMob();
		}
		int show_pos = getAdMobPos();
		boolean isStartLoader = false;
		// Returns early when the banner already has the requested type, e.g. position 0 while
		// TYPE_T_R is showing; position -1 skips both checks and becomes bottom center.
		if( show_pos == ADMOB_POS_T_R ) {
			if( m_ad.isAdType( AdBanner.TYPE_T_R ) ) {
				TRACE( "右上にすでに出てる" );
				return;
			}
		} else if( show_pos == ADMOB_POS_B_C ) {
			if( m_ad.isAdType( AdBanner.TYPE_B_C ) ) {
				TRACE( "下中央にすでに出てる" );
				return;
			}
		}
		// 今の設定で開始状態だったらロード開始しない
		isStartLoader = m_isAdMobStart;
		// 位置変更
		if( show_pos == ADMOB_POS_T_R ) {
			m_ad.setAdType( AdBanner.TYPE_T_R );
		} else {
			m_ad.setAdType( AdBanner.TYPE_B_C );
		}
		// The old flag was copied into isStartLoader before this assignment, so it still tells
		// whether a load was requested under an earlier start.
		m_isAdMobStart = true;
		// When start() returns false, the existing view is shown and reloaded only if the flag was
		// false beforehand, as after stopAdMob; after stopAdMobNoStopLoader it is still true, so
		// no second load is issued.
		if ( m_ad.start() ) {
			TRACE( "Admob新規作成" );
			loadAdMob();			// 作成済み以外はここからロードする
		} else {
			// 最初にロード完了前にstopAdMobしていない場合、ここに直接来て表示する（初回startAdMobはここにこない）
			m_ad.show();		// 表示するだけ
			if( ! isStartLoader ) {
				loadAdMob();		// 作成済み以外はここからロードする
			}
		}
	}
	/**
	 * 広告の停止
	 */
	void stopAdMob(){
		// Cleared even when no banner exists, so the next startAdMob counts the load as not yet
		// requested.
		m_isAdMobStart = false;
		if( m_ad == null ) {
			return;
		}
		m_ad.setAdType( AdBanner.TYPE_NONE );
		m_ad.stop();
	}
	/**
	 * Hides the banner like stopAdMob but keeps m_isAdMobStart, so a later startAdMob only shows
	 * it.
	 */
	void stopAdMobNoStopLoader() {
		TRACE( "広告は消すがローダーは止めないバージョン" );
		if( m_ad == null ) {
			return;
		}
		m_ad.setAdType( AdBanner.TYPE_NONE );
		m_ad.stop();
	}
	/**
	 * 広告の一時停止
	 */
	void suspendAdMob(){
		if( m_ad != null ) {
			m_ad.suspend();
		}
	}
	/**
	 * 広告の再開
	 */
	void resumeAdMob(){
		if( m_ad != null ) {
			m_ad.resume();
		}
	}
	/**
	 * 広告を閉じる
	 */
	void releaseAdMob(){
		if( m_ad != null ) {
			// With the reference dropped, the next startAdMob builds a new AdBanner through
			// initAdMob.
			m_ad.release( true );
			m_ad = null;
		}
	}

	/**
	 * 広告のロード
	 */
	void loadAdMob(){
		if( m_ad != null ) {
			m_ad.load();
		}
	}
	
	// ================ ここからインタースティシャル ====================
	private AdInterstitial m_interstitial = null;

	void initAdInterstitial() {		
		m_interstitial = new AdInterstitial( this, MY_INTERSTITIAL_UNIT_ID, MY_INTERSTITIAL_UNIT_ID2 );
		startInterstitial();		// 初回start
	}

	/**
	 * Does nothing before initAdInterstitial or after releaseInterstitial, like the other
	 * interstitial helpers.
	 */
	public void setMaxSkipCountInterstitial( int max ) {
		if( m_interstitial == null ) return;
		m_interstitial.setMaxSkipCount( max );
	}

	void startInterstitial() {
		if( m_interstitial == null ) return;
		m_interstitial.start();
	}
	
	void showInterstitial() {
		if( m_interstitial == null ) return;
		m_interstitial.show(this);
	}
	
	void releaseInterstitial() {
		if( m_interstitial == null ) return;
		m_interstitial.release();
		m_interstitial = null;
	}
	
	boolean isInterstitialAd() {
		// True only when the interstitial exists and reports a loaded ad.
		if( m_interstitial != null && m_interstitial.isAdLoaded() == true ) {
			return true;
		} else {
			return false;
		}
	}

	boolean isInterstitialAdWait() {
		if( m_interstitial != null ) {
			return m_interstitial.isAdShowWait();
		} else {
			return false;
		}
	}

}
/**
 * AdMob使用時に継承ここまで
 */
