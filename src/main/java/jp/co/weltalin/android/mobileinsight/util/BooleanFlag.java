package jp.co.weltalin.android.mobileinsight.util;

/**
 * A boolean as the event payload carries it: 1 or 0.
 */
public class BooleanFlag {
    private final boolean value;

    public BooleanFlag(boolean value) {
        this.value = value;
    }

    /**
     * A boxed Integer, so the payload holds a number rather than true or false.
     */
    public Object toValue() {
        return value ? 1 : 0;
    }
}
