// Stand-in for the old Criteo SDK's limit-ad-tracking lookup, which no registry serves: stores
// "1" or "0" as the LMT preference.
package com.criteo.controller;

import android.content.Context;

import com.criteo.utils.PreferenceDataUtils;

public class FindDeviceLMT {
    private final Context context;
    private final OnFindDeviceLMTListener listener;

    public FindDeviceLMT(Context context, OnFindDeviceLMTListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void fetchLMT() {
        AdvertisingIdLookup.run(context, info -> info.isLimitAdTrackingEnabled() ? "1" : "0", lmt -> {
            PreferenceDataUtils.setLMT(context, lmt);
            listener.onFindDeviceLMTSuccess(lmt);
        }, listener::onFindDeviceLMTFailed);
    }

    public interface OnFindDeviceLMTListener {
        void onFindDeviceLMTSuccess(String lmt);

        void onFindDeviceLMTFailed();
    }
}
