package jp.co.weltalin.android.mobileinsight.eventpost;

/**
 * Result of parseLaunchState: the endpoint URL, in "referrer", and whether any event was a first
 * launch.
 */
public class LaunchState {

    private boolean firstLaunch;
    private String referrer;

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getReferrer() {
        return referrer;
    }
}
