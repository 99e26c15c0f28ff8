// Stand-in for Google Mobile Ads' custom interstitial event listener, which no registry serves.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener extends CustomEventListener {
    void onAdLoaded();
}
