/*
 * Builds the load and event URLs by mapping the current Entrypoint name to a number and picking a
 * base URL for it. The hw URLs are fixed and do not depend on the entrypoint.
 */
package jp.co.weltalin.android.mobileinsight.core.endpoint;

import jp.co.weltalin.android.mobileinsight.util.EmptyChecker;

public class Endpoints {

  public static String getLoadUrl() {
    String url = getBaseUrl();
    if (EmptyChecker.isEmpty(url)) {
      return null;
    }
    return url + "/load";
  }

  public static String getEventUrl() {
    String url = getBaseUrl();
    if (EmptyChecker.isEmpty(url)) {
      return null;
    }
    return url + "/event";
  }

  private static String getBaseUrl() {
    String entrypoint = Entrypoint.getEntrypoint();
    // The Integer from the map is unboxed, so the current entrypoint must be a key of ENTRYPOINTS.
    // setEntrypoint stores only such keys. For example, "devuser" maps to 4, which selects the
    // http devuser base.
    int point = Entrypoint.ENTRYPOINTS.get(entrypoint);
    switch (point) {
      case 1:
        return "https://ev.tracking.example/v2";
      case 2:
        return "https://ev.tracking.example/v2";
      case 3:
        return "https://ev.tracking.example/v2";
      case 4:
        return "http://devuser.tracking.example/v2/tracking";
      case 5:
        return "https://app.tracking.example/v2";
      default:
        return "https://ev.tracking.example/v2";
    }
  }

  /**
   * Both hw URLs are constant and ignore Entrypoint entirely.
   */
  public static String getHwLoadUrl() {
    return "https://hw.tracking.example/v2/load";
  }

  public static String getHwEventUrl() {
    return "https://hw.tracking.example/v2/event";
  }

}
