/*
 * Shows a full-screen landscape splash whose logo stays hidden until an advertising ID is known.
 * The ID comes from default shared preferences or, when none is stored, from an AdvertisingID task
 * whose callback saves it. startApp then runs a one-second fade-in, a one-second hold posted on
 * the handler and a one-second fade-out. After that the ID goes to MyApplication, Main is started
 * and this activity finishes.
 */
package unbalance;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;

import jp.co.daldaro.android.hf_free.R;

public class LogoActivity extends Activity {
	final static boolean DEBUG = false; // trace enable? disable?

	static final String ADID_KEY = "advertisingid";

	private final Handler handler = new Handler();

	private ImageView logoImage;
	private String m_adid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* フルスクリーン */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // フルスクリーン、情報バーを消す
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // アプリのタイトルバーを消す

		/* canvasの向きを固定に */
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			// SENSOR_LANDSCAPE exists only from API 9, so older devices get fixed landscape
			// instead.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		setContentView(R.layout.main_logo);

		/* 起動ブラウザチェック */
		Intent intent = getIntent();
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			// Only logs the launch URI; nothing else here depends on how the activity was started.
			TRACE( "ブラウザ起動: %s", intent.getData().toString());
		}
		/* ロゴ画像セットアップ */
		logoImage = findViewById(R.id.main_logo);
		logoImage.setVisibility(View.INVISIBLE);
		/* 広告ID取得はasync Taskなのでここでは表示開始しない */
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// A null default means nothing was stored; any stored string, even an empty one, skips the
		// fetch.
		m_adid = pref.getString(ADID_KEY, null);
		if( m_adid == null){
			TRACE("広告ID保存なし");
			AdvertisingID.Callback callback = new AdvertisingID.Callback() {
				@Override
				public void onFinished(AdvertisingID task, String adid) {
					// Whatever ID arrives is saved and startApp runs; storing null through
					// putString removes the key, so the fetch would happen again on the next
					// launch.
					m_adid = adid;
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(LogoActivity.this);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString( ADID_KEY, m_adid);
					// commit writes synchronously before startApp, and its boolean result is
					// ignored.
					editor.commit();

					startApp();
				}
			};

			AdvertisingID task = new AdvertisingID( this, callback);
			task.execute();
		}else{
			TRACE("広告ID保存あり" );
			startApp();
		}
	}
	void startApp(){
		// The logo becomes visible only now, so it never shows before the ID is settled.
		logoImage.setVisibility(View.VISIBLE);
		startFadeIn();
		TRACE("広告ID < %s >",m_adid);
	}
	/** フェードイン */
	void startFadeIn() {
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(1000);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The logo stays fully shown for 1000 ms before startRunnable begins the fade-out,
				// giving about three seconds from fade-in to Main.
				handler.postDelayed(startRunnable, 1000);
			}
		});
		logoImage.startAnimation(animation);
	}
	/** フェードアウト */
	void startFadeOut() {
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(1000);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Without fillAfter the view returns to full opacity when the animation ends, so
				// hiding it avoids a flash before Main appears.
				logoImage.setVisibility(View.INVISIBLE);
				startNextActivity();
			}
		});
		logoImage.startAnimation(animation);
	}
	/** 次のアクティビティ起動 */
	void startNextActivity() {
		/* Mainアクティビティ起動 */
		Intent intent = new Intent(LogoActivity.this, Main.class);
		MyApplication application = (MyApplication)getApplication();
		// Kept on the Application object so Main can read it through getAdID after this activity
		// is gone.
		application.setAdID(m_adid);

		startActivity(intent);

		// Finishing removes the splash from the back stack, so back from Main does not return
		// here.
		finish();
	}
	/**
	 * Kept in a field so that onDestroy removes the same instance that postDelayed queued.
	 */
	private Runnable startRunnable = new Runnable() {
		@Override
		public void run() {
			startFadeOut();
		}
	};
	/** A logo left with back does not fade out and start Main afterwards. */
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(startRunnable);
		super.onDestroy();
	}

	static void TRACE(
			String format, Object... args) {
	}
}
