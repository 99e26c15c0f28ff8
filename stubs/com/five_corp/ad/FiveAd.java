// Stand-in for the FiveAd SDK's entry point, which no registry serves: takes the initialization.
package com.five_corp.ad;

import android.content.Context;

public class FiveAd {
    private FiveAd() {
    }

    public static void initialize(Context context, FiveAdConfig config) {
    }
}
