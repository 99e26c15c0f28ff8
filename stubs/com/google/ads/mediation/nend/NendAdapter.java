// Stand-in for the nend mediation adapter for Google Mobile Ads, which no registry serves: its
// class names the network extras.
package com.google.ads.mediation.nend;

public class NendAdapter {
    public enum InterstitialType {
        TYPE_VIDEO
    }
}
