package jp.co.daldaro.android.unbads;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.List;

import org.json.JSONObject;

/**
 * Shows up to nine apps of master.json; tapping one opens its store page. Close and Next end the
 * screen with delegate.onStop, Show-all opens the more-apps list in its place.
 */
public class MultiActivity extends Activity {
	private static final int[] VIEWS = { R.id.view01, R.id.view02, R.id.view03, R.id.view04, R.id.view05,
			R.id.view06, R.id.view07, R.id.view08, R.id.view09 };

	protected int getLayout() {
		return R.layout.unbads_activity_multi;
	}

	protected int[] getViews() {
		return VIEWS;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final UnbAds unbAds = UnbAds.obj();
		if (unbAds.m_isStatusBarVisible) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(getLayout());
		boolean land = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		findViewById(android.R.id.content).setBackgroundResource(land ? R.drawable.img_unbads_bg_land : R.drawable.img_unbads_bg_port);

		List<JSONObject> apps = unbAds.getApps(unbAds.m_isMoreApp);
		int[] views = getViews();
		for (int i = 0; i < views.length; i++) {
			ImageView view = findViewById(views[i]);
			if (i < apps.size()) {
				final JSONObject app = apps.get(i);
				view.setImageBitmap(BitmapFactory.decodeFile(unbAds.getPathForMaster(app.optString("icon"))));
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						unbAds.openApp(MultiActivity.this, app);
					}
				});
			} else {
				view.setVisibility(View.INVISIBLE);
			}
		}

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stop(UnbAds.DelegateWhich.Close);
			}
		});
		findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stop(UnbAds.DelegateWhich.Next);
			}
		});
		findViewById(R.id.btnShowAll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unbAds.m_isMoreApp = true;
				startActivity(new Intent(MultiActivity.this, MultiActivity.class));
				finish();
			}
		});
	}

	private void stop(UnbAds.DelegateWhich which) {
		UnbAds.obj().m_delegate.onStop(this, which);
		finish();
	}
}
