// Stand-in for the FiveAd SDK (com.five_corp.ad), which no registry serves.
package com.five_corp.ad;

import java.util.EnumSet;

public class FiveAdConfig {
    public EnumSet<FiveAdFormat> formats;
    public boolean isTest;

    public FiveAdConfig(String appId) {
    }
}
