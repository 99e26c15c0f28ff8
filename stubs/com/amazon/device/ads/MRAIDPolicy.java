// Stand-in for Amazon Publisher Services' MRAID policy, which no registry serves.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
