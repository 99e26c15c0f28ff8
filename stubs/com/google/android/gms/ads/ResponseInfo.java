// Stand-in for Google Mobile Ads' response info, which no registry serves: no mediation adapter
// answers here, so it names none.
package com.google.android.gms.ads;

public class ResponseInfo {
    public String getMediationAdapterClassName() {
        return null;
    }
}
