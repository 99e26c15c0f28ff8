/*
 * Runs the parent application's setup first, then initialises AppsFlyer with the dev key and no
 * conversion listener, and starts it for this application.
 */
package unbalance;

import com.appsflyer.AppsFlyerLib;
import com.sample.android.trivialdrivesample.TrivialDriveApplication;

public class AFApplication extends TrivialDriveApplication {
	static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

	@Override
	public void onCreate() {
		super.onCreate();
		AppsFlyerLib.getInstance().init(AF_DEV_KEY, null, this);
		AppsFlyerLib.getInstance().start(this);
	}
}
