// Stand-in for the old Criteo SDK (com.criteo), which no registry serves: its ad types and the
// publisher's ad listener.
package com.criteo;

public class Criteo {
    public enum ADType {
        BANNER,
        INTERSTITIAL
    }

    public interface OnCriteoAdListener {
        void onAdRequest(ADType adType);

        void onAdFetched(ADType adType);

        void onAdDisplayed(ADType adType);

        void onAdClicked(ADType adType);

        void onAdRequestFailed(ADType adType);

        void onAdDisplayNoAd(ADType adType);

        void onAdRequestFiltered(ADType adType);
    }
}
