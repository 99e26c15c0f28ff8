// Stand-in for Amazon Publisher Services (com.amazon.device.ads), which no registry serves: takes
// the registration and its settings.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static AdRegistration instance;

    private AdRegistration() {
    }

    public static AdRegistration getInstance(String appId, Context context) {
        if (instance == null) {
            instance = new AdRegistration();
        }
        return instance;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
    }

    public static void useGeoLocation(boolean enabled) {
    }

    public static void enableLogging(boolean enabled) {
    }

    public static void enableTesting(boolean enabled) {
    }
}
