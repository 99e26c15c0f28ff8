// Stand-in for the old Criteo SDK's user sync with Criteo's servers, which no registry serves: it
// syncs nothing.
package com.criteo.sync.sdk;

import android.content.Context;

public class CriteoSync {
    private CriteoSync() {
    }

    public static void init(Context context, CriteoSyncOptions options) {
    }
}
