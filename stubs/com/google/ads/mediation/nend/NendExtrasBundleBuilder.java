// Stand-in for the nend mediation adapter's extras builder, which no registry serves.
package com.google.ads.mediation.nend;

import android.os.Bundle;

public class NendExtrasBundleBuilder {
    private NendAdapter.InterstitialType interstitialType;

    public NendExtrasBundleBuilder setInterstitialType(NendAdapter.InterstitialType interstitialType) {
        this.interstitialType = interstitialType;
        return this;
    }

    public Bundle build() {
        Bundle bundle = new Bundle();
        if (interstitialType != null) {
            bundle.putString("interstitialType", interstitialType.name());
        }
        return bundle;
    }
}
