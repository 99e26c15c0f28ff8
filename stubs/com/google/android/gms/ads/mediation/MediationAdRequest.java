// Stand-in for Google Mobile Ads' mediation request, which no registry serves.
package com.google.android.gms.ads.mediation;

import java.util.Set;

public interface MediationAdRequest {
    boolean isTesting();

    Set<String> getKeywords();
}
