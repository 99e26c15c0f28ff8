package jp.co.weltalin.android.mobileinsight.tracking;

import jp.co.weltalin.android.mobileinsight.core.SdkContext;
import jp.co.weltalin.android.mobileinsight.eventpost.EventPoster;

/**
 * Posts the queued events once with the app id and secret read from the settings each time it runs.
 */
public class SenderTask implements Runnable {

    private SdkContext settings;
    private EventPoster sender;

    public SenderTask(SdkContext settings, EventPoster sender) {
        this.settings = settings;
        this.sender = sender;
    }

    @Override
    public void run() {
        sender.post(settings.getContext(), settings.getAppId(), settings.getSecret());
    }
}
