package jp.co.weltalin.android.mobileinsight.eventpost;

/**
 * Result of parseLaunchState: the endpoint URL and whether any event was a first launch.
 */
public class LaunchState {

    private boolean firstLaunch;
    private String endpointUrl;

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public void setEndpointUrl(String endpointUrl) {
        this.endpointUrl = endpointUrl;
    }

    public String getEndpointUrl() {
        return endpointUrl;
    }
}
