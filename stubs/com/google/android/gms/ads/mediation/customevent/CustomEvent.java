// Stand-in for Google Mobile Ads' custom event lifecycle, which no registry serves.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEvent {
    void onDestroy();

    void onPause();

    void onResume();
}
