// Stand-in for Google Mobile Ads' custom banner event listener, which no registry serves.
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener extends CustomEventListener {
    void onAdLoaded(View view);

    void onAdClicked();
}
