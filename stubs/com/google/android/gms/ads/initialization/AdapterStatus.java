// Stand-in for Google Mobile Ads' mediation adapter status, which no registry serves.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    State getInitializationState();

    enum State {
        NOT_READY,
        READY
    }
}
