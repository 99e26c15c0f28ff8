// Stand-in for Google Mobile Ads' native mediation request, which no registry serves.
package com.google.android.gms.ads.mediation;

public interface NativeMediationAdRequest extends MediationAdRequest {
}
