package dfp.com.criteomediation.listener;

import dfp.com.criteomediation.utils.CriteoDfpErrorCode;

/**
 * Every callback is a no-op by default, so a subclass overrides only the events it cares about.
 */
public abstract class CriteoDfpAdListener {
    /**
     * Ads had been fetched successfully.
     */
    public void onAdFetchSucceeded() {
    }

    /**
     * Fetching Ads failed with specific error.
     */
    public void onAdFetchFailed(CriteoDfpErrorCode errorCode) {
    }

    /**
     * Display ads in full screen .
     */
    public void onAdFullScreen() {
    }

    /**
     * Ads managed to close .
     */
    public void onAdClosed() {
    }
}
