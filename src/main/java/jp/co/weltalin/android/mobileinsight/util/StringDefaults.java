package jp.co.weltalin.android.mobileinsight.util;

/**
 * Initial values of optional string fields; null means "not set".
 */
public class StringDefaults {
    /**
     * Both constants are null and can be used interchangeably.
     */
    public static final String DEFAULT = null;
    public static final String DEFAULT_VALUE = null;
}
