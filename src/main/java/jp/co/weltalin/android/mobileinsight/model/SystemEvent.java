package jp.co.weltalin.android.mobileinsight.model;

import jp.co.weltalin.android.mobileinsight.core.SdkContext;
import jp.co.weltalin.android.mobileinsight.eventpost.EventPrefs;
import jp.co.weltalin.android.mobileinsight.util.Logger;

/**
 * The "first" flag, start_time and p_session_end are always present, defaulting to false and 0
 * before event-specific values.
 */
public final class SystemEvent extends BaseEvent {

  public SystemEvent(String event) {
    super("system", event);

    initDefaults();

    // A first-start flag in prefs marks the first event; clearing it here means only one
    // SystemEvent is ever tagged first until the flag is set again.
    if (isFirstEvent()) {
      Logger.info("This event is First Event.");

      put("first", true);
      EventPrefs.clearFirstStart(SdkContext.getInstance().getContext());
    }

    // getEvent is never null here only if the caller passes a non-null event name; a null name
    // would throw.
    if (getEvent().equals("session_end")) {
      put("start_time", EventPrefs.getLastSessionStartTime(SdkContext.getInstance().getContext()));
    }

    if (getEvent().equals("session_start")) {
      put("p_session_end", EventPrefs.getLastSessionEndTime(SdkContext.getInstance().getContext()));
    }
  }

  private void initDefaults() {
    put("first", false);

    put("start_time", 0L);
    put("p_session_end", 0L);
  }

  private boolean isFirstEvent() {
    return EventPrefs.isFirstStart(SdkContext.getInstance().getContext());
  }
}
