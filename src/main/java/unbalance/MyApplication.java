/*
 * At process start, reads an integer app ID and a string secret from the manifest's application
 * meta-data and passes them to MobileInsight.init, turning on its debug mode when DEBUG is set. It
 * also holds the advertising ID that LogoActivity sets for later readers.
 */
package unbalance;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import jp.co.weltalin.android.mobileinsight.MobileInsight;

public class MyApplication extends AFApplication {
	static boolean DEBUG = Main.DEBUG_T; // trace enable? disable?

	private static void TRACE0(String format, Object... args) {
		if (DEBUG) {
			Log.d("hf_free_Application", String.format(format, args));
		}
	}
	@Override
	public void onCreate() {
		super.onCreate();
		String id = "";
		String key = "";
		/* マニフェストから構成キーをロード */
		try{
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// getInt returns 0 when the entry is absent, giving "0"; any exception, such as
			// missing meta-data, keeps the empty defaults and init still runs.
			id = String.valueOf(ai.metaData.getInt("YahooMI.APP_ID"));
			key = ai.metaData.getString("YahooMI.APP_SECRET");
		}catch( Exception e ){
			e.printStackTrace();
		}
		TRACE0("アプリkey='%s'", id);
		// Only the secret's length is logged, and null counts as 0.
		TRACE0("シークレットkey length=%d", key == null ? 0 : key.length());
		/* yahooMobileInsight開始 */
		MobileInsight.init(this, id, key);
		if( DEBUG ){
			MobileInsight.setDebug( true);
		}
	}
	private String m_advertisingID;
	String getAdID(){
		// Returns "none" until setAdID supplies a non-null ID.
		return  m_advertisingID == null ? "none" : m_advertisingID;
	}
	void setAdID( String adid){
		m_advertisingID = adid;
	}

}
