/*
 * Runnable that opens the given URL in a browser through ActionHelper, then updates the action
 * timestamp and sets the stored count to -2. It does nothing when no advertising id is available
 * or the URL is empty. Any exception is caught and logged at debug level, so it never escapes the
 * thread that runs the task. BrowserOpener.open turns the -2 back into -1 on its next call.
 */
package jp.co.weltalin.android.mobileinsight.tracking;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.mobileinsight.action.ActionHelper;
import jp.co.weltalin.android.mobileinsight.util.AdvertisingInfo;
import jp.co.weltalin.android.mobileinsight.util.Logger;

public class BrowserOpenTask implements Runnable {

    private Context context;
    private String url;
    
    public BrowserOpenTask(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            openBrowser();
        } catch (Exception e) {
            Logger.debug("Failed to BrowserOpen.", e);
        }
    }

    private void openBrowser() {
        if (AdvertisingInfo.getAdvertisingId(context) == null) {
            Logger.warn("Advertising ID is not available.");
            return;
        }
        
        if (TextUtils.isEmpty(url)) {
            Logger.verbose("BrowserOpen is canceled. Url is empty." );
            return;
        }

        Logger.verbose("BrowserOpen url: " + url);
        ActionHelper.openBrowser(context, url);
        ActionHelper.updateTimestamp(context);
        ActionHelper.setCount(context, -2);
        return;
    }

}
