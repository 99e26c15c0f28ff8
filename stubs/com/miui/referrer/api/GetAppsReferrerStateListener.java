// Stand-in for the listener of Xiaomi's GetApps install-referrer SDK (served by no registry here).
// AppsFlyer implements it and uses the SDK only when its GetAppsReferrerClient is present, which
// it is not; this type only lets AppsFlyer's classes load on the JVM.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
	void onGetAppsReferrerSetupFinished(int responseCode);

	void onGetAppsServiceDisconnected();
}
