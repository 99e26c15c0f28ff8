// Stand-in for Google Mobile Ads' banner view, which no registry serves: a real View that shows
// nothing; a load answers loaded with an empty ad, or failed when the ad unit id is empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private ResponseInfo responseInfo;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Answers before loadAd returns; Google Mobile Ads loads in the background and calls the
     * listener later.
     */
    public void loadAd(AdRequest request) {
        LoadAdError error = LoadAdError.check(adUnitId);
        responseInfo = error == null ? new ResponseInfo() : null;
        if (adListener == null) {
            return;
        }
        if (error == null) {
            adListener.onAdLoaded();
        } else {
            adListener.onAdFailedToLoad(error);
        }
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
