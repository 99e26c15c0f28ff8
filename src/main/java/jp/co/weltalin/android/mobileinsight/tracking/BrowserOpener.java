/*
 * Decides whether the browser should be opened and, if so, posts a request to a URL built from the
 * server configuration. open first turns a count of -2, left by BrowserOpenTask, into -1, and then
 * applies its checks in a fixed order: orientation, stored events, open flag, start qualification
 * and URL. The first check that fails returns. Only a failed start qualification increments the
 * count.
 */
package jp.co.weltalin.android.mobileinsight.tracking;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.action.ActionHelper;
import jp.co.weltalin.android.mobileinsight.action.UrlBuilder;
import jp.co.weltalin.android.mobileinsight.config.Configuration2;
import jp.co.weltalin.android.mobileinsight.util.ActivityUtils;
import jp.co.weltalin.android.mobileinsight.util.Logger;

public class BrowserOpener {

    private Context context;    
    private Configuration2 appConfig;
    private String secret;
    
    /**
     * Only the three-argument constructor can be used outside the class.
     */
    @SuppressWarnings("unused")
    private BrowserOpener() {
    }

    public BrowserOpener(Context context, Configuration2 config, String secret)
            throws MobileInsightException {

        this.context = context;        
        this.appConfig = config;
        this.secret = secret;
    }
    
    public void open(String extraParam)
            throws MobileInsightException {

        if(ActionHelper.getCount(context) == -2) {
            ActionHelper.setCount(context, -1);
        }
        
    	Logger.verbose("open browser status:"+ActionHelper.getCount(context));
        // The first call only records the orientation and goes on. A call made after the
        // orientation changed saves the new orientation and cancels, so the next call with an
        // unchanged orientation can proceed.
        if (ActivityUtils.isOrientationUnset()) {
            ActivityUtils.saveOrientation(context);
        } else if (ActivityUtils.isOrientationChanged(context)) {
            Logger.verbose("BrowserOpen is canceled. Orientation changed.");
            ActivityUtils.saveOrientation(context);
            return;
        }
        
        if(ActionHelper.hasStoredEvents(context)) {
            Logger.verbose("BrowserOpen is canceled. This app has already opened.");
            return;
        }
        
        if(!ActionHelper.shouldOpenBrowser(appConfig)) {
            Logger.verbose("BrowserOpen is canceled. Open flag is false.");
            return;
        }
        
        // This is the only cancel path that increments the stored count.
        if(!ActionHelper.shouldStartBrowser(context, appConfig)) {
            Logger.verbose("BrowserOpen is canceled. Does not qualify open.");
            ActionHelper.incrementCount(context);
            return;
        }
        
        String url = appConfig.getOpenBrowserUrl(); 
        if (TextUtils.isEmpty(url)) {
            Logger.verbose("BrowserOpen is canceled. Url is empty.");
            return;
        }

        // build url from server config
        String finalUrl = UrlBuilder.buildUrl(context, url, secret, extraParam);
        // The final URL combines the configured URL, the secret and extraParam, as built by
        // UrlBuilder.
        ActionHelper.postRequest(context, finalUrl);
    }
}
