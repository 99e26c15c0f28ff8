// Stand-in for Amazon Publisher Services' AdMob banner adapter, which no registry serves: only its
// class names the extras.
package com.amazon.admob_adapter;

public class APSAdMobCustomBannerEvent {
}
