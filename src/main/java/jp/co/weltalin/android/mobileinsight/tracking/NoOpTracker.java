/*
 * Implements TrackingController with every method doing nothing but writing a debug log; no events
 * are stored, no browser is opened and no user data is kept. None of its methods throws.
 */
package jp.co.weltalin.android.mobileinsight.tracking;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.weltalin.android.mobileinsight.model.DefaultEvent;
import jp.co.weltalin.android.mobileinsight.model.UserProfile;
import jp.co.weltalin.android.mobileinsight.util.Logger;

public class NoOpTracker implements TrackingController {

    @Override
    public void initialize() {
        Logger.debug("init skipped");
    }

    @Override
    public void onAppStart(Context context) {
    	Logger.debug("openBrowser skipped");
    }

    @Override
    public void openBrowser(Context context, String extraParam) {
    	Logger.debug("openBrowser skipped");
    }

	@Override
	public void setOpenUrl(Uri openUrl) {
		Logger.debug("setOpenURL skipped");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("onReceive skipped");
	}

	@Override
	public void startTracking() {
		Logger.debug("onResume skipped");
	}

	@Override
	public void finishTracking() {
		Logger.debug("onPause skipped");
	}


    @Override
    public void addEvent(DefaultEvent event) {
        Logger.debug("onPause skipped");
    }

    /**
     * Always returns null, so callers of the interface must handle a null profile.
     */
    @Override
    public UserProfile getUserData() {
        Logger.debug("getUserData skipped");
        return null;
    }
    
    @Override
    public void setUserData(UserProfile userProfile) {
        Logger.debug("setUserData skipped");
    }
    
    @Override
    public void clearUserData() {
        Logger.debug("clearUserData skipped");
    }
}
