// Stand-in for Google Mobile Ads' entry point, which no registry serves: initialization completes
// at once, with no mediation adapters.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Called before initialize returns; Google Mobile Ads calls the listener later.
        listener.onInitializationComplete(new InitializationStatus(Collections.emptyMap()));
    }
}
