/*
 * Tests the single fixed permission ACCESS_NETWORK_STATE; checkCallingOrSelfPermission also
 * accepts it when an IPC caller, rather than this app, holds it.
 */
package jp.co.weltalin.android.mobileinsight.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {

    /**
     * True when ACCESS_NETWORK_STATE is granted.
     */
    public static boolean hasPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
