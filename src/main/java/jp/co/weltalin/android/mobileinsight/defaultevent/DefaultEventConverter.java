package jp.co.weltalin.android.mobileinsight.defaultevent;

import jp.co.weltalin.android.mobileinsight.model.DefaultEvent;

/**
 * Hands the SDK the event model that a public MIDefaultEvent has built.
 */
public class DefaultEventConverter {

    public static DefaultEvent convert(MIDefaultEvent event) {
        return event.getDefaultEvent();
    }
}
