// Stand-in for the FiveAd SDK's ad formats, which no registry serves.
package com.five_corp.ad;

public enum FiveAdFormat {
    CUSTOM_LAYOUT,
    VIDEO_REWARD
}
