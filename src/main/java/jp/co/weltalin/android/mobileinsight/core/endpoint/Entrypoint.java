/*
 * Keeps the name of the active endpoint set in one static field. Every read and write of that
 * field is synchronized on the class. Endpoints reads the name and looks it up in ENTRYPOINTS.
 */
package jp.co.weltalin.android.mobileinsight.core.endpoint;

import java.util.HashMap;
import java.util.Map;

/**
 * Entrypoint class to manage different endpoints for test or
 * production use.
 */
public class Entrypoint {
  /**
   * Uses double-brace initialization, an anonymous HashMap subclass. The numbers here are the case
   * labels that Endpoints switches on.
   */
  public static final Map<String, Integer> ENTRYPOINTS = new HashMap<String, Integer>() {
    {
      put("production", 1);
      put("test", 2);
      put("dev", 3);
      put("devuser", 4);
      put("yjapp", 5);
    }
  };
  /**
   * Starts as "production", so Endpoints has a valid key before any setter is called.
   */
  private static String currentEntrypoint = "production";

  /**
   * A null argument falls back to "production". Any name that is not one of the five keys throws
   * IllegalArgumentException and leaves the stored value unchanged.
   */
  public static synchronized void setEntrypoint(String entrypoint) {
    if (entrypoint == null || entrypoint.equals("production")) {
      storeEntrypoint("production");
    } else if (entrypoint.equals("test")) {
      storeEntrypoint("test");
    } else if (entrypoint.equals("dev")) {
      storeEntrypoint("dev");
    } else if (entrypoint.equals("devuser")) {
      storeEntrypoint("devuser");
    } else if (entrypoint.equals("yjapp")) {
      storeEntrypoint("yjapp");
    } else {
      throw new IllegalArgumentException("Invalid entrypoint: " + entrypoint);
    }
  }

  public static synchronized String getEntrypoint() {
    return currentEntrypoint;
  }

  /**
   * Unlike setEntrypoint, this stores any string without checking it against ENTRYPOINTS.
   */
  public static synchronized void storeEntrypoint(String entrypoint) {
    Entrypoint.currentEntrypoint = entrypoint;
  }
}
