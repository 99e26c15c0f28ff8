// Stand-in for Google Mobile Ads' custom native event listener, which no registry serves.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventNativeListener {
}
