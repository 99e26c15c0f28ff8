// Stand-in for the old Criteo SDK's time helpers, which no registry serves.
package com.criteo.utils;

import java.sql.Timestamp;

public class Utils {
    /** How long a blocked zone stays blocked. */
    private static final long BLOCK_MILLIS = 30 * 60 * 1000L;

    private Utils() {
    }

    public static Timestamp getCurrentTimeStamp() {
        return new Timestamp(System.currentTimeMillis());
    }

    /** The time a block that starts now ends. */
    public static Timestamp getBlockTimeStamp() {
        return new Timestamp(System.currentTimeMillis() + BLOCK_MILLIS);
    }
}
