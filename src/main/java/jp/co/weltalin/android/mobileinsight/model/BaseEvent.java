/*
 * Base for events sent as plain maps. Each event starts with id, time, type and event keys.
 * Subclasses pass type and event up and add their own keys.
 */
package jp.co.weltalin.android.mobileinsight.model;

import java.util.HashMap;

public abstract class BaseEvent extends HashMap<String, Object> {

  public void setId(long id) {
    put("id", id);
  }

  public void setTime(long time) {
    put("time", time);
  }

  public String getType() {
    return (String) get("type");
  }

  public String getEvent() {
    return (String) get("event");
  }

  /**
   * initDefaults runs first so all four keys exist. type and event are then overwritten with the
   * given values.
   */
  protected BaseEvent(String type, String event) {
    initDefaults();

    put("type", type);
    put("event", event);
  }

  private void initDefaults() {
    put("id", 0L);
    put("time", 0L);

    put("type", "");
    put("event", "");
  }

  public static abstract class BaseParams extends HashMap<String, Object> {

    protected BaseParams() {
    }
  }
}
