// Stand-in for the old Criteo SDK's user-sync options, which no registry serves.
package com.criteo.sync.sdk;

public class CriteoSyncOptions {
    public CriteoSyncOptions withLoggingEnabled(boolean enabled) {
        return this;
    }

    public CriteoSyncOptions withIntegrationId(String integrationId) {
        return this;
    }
}
