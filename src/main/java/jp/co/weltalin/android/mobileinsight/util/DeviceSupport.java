package jp.co.weltalin.android.mobileinsight.util;

import android.app.Application;
import android.os.Build;

public class DeviceSupport {

    /**
     * Sessions are driven by activity lifecycle callbacks, which need API 14.
     */
    public static boolean isSupported(Application application) {
        // ICE_CREAM_SANDWICH is API 14, so only 14 and above pass.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
