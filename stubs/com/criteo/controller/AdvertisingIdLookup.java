// Part of the stand-in for the old Criteo SDK: reads the device's advertising id info through Google
// Play services off the main thread and answers on it.
package com.criteo.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.criteo.utils.Tracer;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.function.Consumer;
import java.util.function.Function;

final class AdvertisingIdLookup {
    private static final String TAG = "criteo.AdvertisingIdLookup";

    private AdvertisingIdLookup() {
    }

    /** Answers onFound with the value read from the info, or onFailed when there is none. */
    static void run(Context context, Function<AdvertisingIdClient.Info, String> read, Consumer<String> onFound, Runnable onFailed) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String value = null;
            try {
                value = read.apply(AdvertisingIdClient.getAdvertisingIdInfo(context));
            } catch (Exception e) {
                Tracer.error(TAG, "run: " + e);
            }
            String found = value;
            main.post(() -> {
                if (found == null || found.isEmpty()) {
                    onFailed.run();
                } else {
                    onFound.accept(found);
                }
            });
        }, "Criteo").start();
    }
}
