/*
 * Plain mutable holder for the SDK settings. ConfigParser fills it from JSON, ConfigManager fills
 * it from storage, and ConfigManager also writes it back. The field initializers are the defaults
 * for anything the source does not supply. It does no validation or synchronization of its own.
 */
package jp.co.weltalin.android.mobileinsight.config;

import jp.co.weltalin.android.mobileinsight.util.TimeUtil;

public class Configuration2 {
    /**
     * A null cookie means none was supplied, and ConfigManager then leaves the saved cookie
     * untouched.
     */
    private String bcookie = null;
    private String ucookie = null;
    private boolean openBrowserFlag = true;
    private int openBrowserRetry = 3;
    /**
     * ActionHelper.shouldStartBrowser compares this with the stored count plus one, so with 2 the
     * check passes once the stored count reaches 1.
     */
    private int openBrowserStart = 2;
    /**
     * Stays null unless a source supplies a URL.
     */
    private String openBrowserUrl = null;
    private boolean useReferrer = false;
    private int previousEventNum = 5;
    private String fpUrl = "";

    private boolean useTimer = true;
    /**
     * Only positive values reach storage through ConfigManager.
     */
    private int sendInterval = 30;

    /**
     * ConfigParser accepts a replacement only in the range 1 to 149.
     */
    private int storedEventThreshold = 30;
    /**
     * Set to the current time when each instance is built, so a freshly parsed config starts its
     * cache lifetime then. loadFromStorage overwrites it with the stored time.
     */
    private long timestamp = TimeUtil.currentTime();

    public String getBcookie() {
        return bcookie;
    }

    public void setBcookie(String bcookie) {
        this.bcookie = bcookie;
    }

    public String getUcookie() {
        return ucookie;
    }

    public void setUcookie(String ucookie) {
        this.ucookie = ucookie;
    }

    public boolean isOpenBrowserFlag() {
        return openBrowserFlag;
    }

    public void setOpenBrowserFlag(boolean openBrowserFlag) {
        this.openBrowserFlag = openBrowserFlag;
    }

    public int getOpenBrowserRetry() {
        return openBrowserRetry;
    }

    public void setOpenBrowserRetry(int openBrowserRetry) {
        this.openBrowserRetry = openBrowserRetry;
    }

    public int getOpenBrowserStart() {
        return openBrowserStart;
    }

    public void setOpenBrowserStart(int openBrowserStart) {
        this.openBrowserStart = openBrowserStart;
    }

    public String getOpenBrowserUrl() {
        return openBrowserUrl;
    }

    public void setOpenBrowserUrl(String openBrowserUrl) {
        this.openBrowserUrl = openBrowserUrl;
    }

    public boolean isUseReferrer() {
        return useReferrer;
    }

    public void setUseReferrer(boolean useReferrer) {
        this.useReferrer = useReferrer;
    }

    public int getPreviousEventNum() {
        return previousEventNum;
    }

    public void setPreviousEventNum(int previousEventNum) {
        this.previousEventNum = previousEventNum;
    }

    public String getFpUrl() {
        return fpUrl;
    }

    public void setFpUrl(String fpUrl) {
        this.fpUrl = fpUrl;
    }

    public boolean isUseTimer() {
        return useTimer;
    }

    public void setUseTimer(boolean useTimer) {
        this.useTimer = useTimer;
    }

    public int getSendInterval() {
        return sendInterval;
    }

    public void setSendInterval(int sendInterval) {
        this.sendInterval = sendInterval;
    }

    public int getStoredEventThreshold() {
        return storedEventThreshold;
    }

    public void setStoredEventThreshold(int storedEventThreshold) {
        this.storedEventThreshold = storedEventThreshold;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
