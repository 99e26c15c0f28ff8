// Stand-in for Google Mobile Ads' reward, which no registry serves.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
