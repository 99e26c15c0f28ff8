// Stand-in for the old Criteo SDK's advertising id lookup, which no registry serves: stores the id
// as the GAID preference.
package com.criteo.controller;

import android.content.Context;

import com.criteo.utils.PreferenceDataUtils;

public class FindDeviceGAID {
    private final Context context;
    private final OnFindDeviceGAIDListener listener;

    public FindDeviceGAID(Context context, OnFindDeviceGAIDListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void fetchGAID() {
        AdvertisingIdLookup.run(context, info -> info.getId(), gaid -> {
            PreferenceDataUtils.setGAID(context, gaid);
            listener.onFindDeviceGAIDSuccess(gaid);
        }, listener::onFindDeviceGAIDFailed);
    }

    public interface OnFindDeviceGAIDListener {
        void onFindDeviceGAIDSuccess(String gaid);

        void onFindDeviceGAIDFailed();
    }
}
