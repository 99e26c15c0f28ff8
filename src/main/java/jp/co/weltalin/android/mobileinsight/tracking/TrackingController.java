/*
 * Declares what the SDK's tracking layer offers: lifecycle calls, browser and deep-link entry
 * points, custom events, referrer intents and stored user data.
 */
package jp.co.weltalin.android.mobileinsight.tracking;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.weltalin.android.mobileinsight.model.DefaultEvent;
import jp.co.weltalin.android.mobileinsight.model.UserProfile;

public interface TrackingController {

    void initialize();

    void onAppStart(Context context);

    void onReceive(Context context, Intent intent);

    /**
     * extraParam may be null, as onAppStart passes.
     */
    void openBrowser(Context context, String extraParam);

    void setOpenUrl(Uri uri);

    /**
     * DefaultTrackingController's version relies on initialize having already created its tracker
     * and loader.
     */
    void startTracking();

    void finishTracking();

    void addEvent(DefaultEvent e);

    void setUserData(UserProfile user);

    UserProfile getUserData();

    void clearUserData();
}
