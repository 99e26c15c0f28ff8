/*
 * Mutable holder for the values EventPoster places in request headers. Each field has a getter and
 * setter with no checks. EventPoster fills every field before passing the object to
 * RequestHelper.buildHeaders.
 */
package jp.co.weltalin.android.mobileinsight.eventpost;

public class PostHeader {

    /**
     * イベント名.
     */
    private String eventName;

    /**
     * 初回起動かどうか.
     */
    private boolean firstLaunch;

    /**
     * デバイスID.
     */
    private String deviceId;

    /**
     * アプリID.
     */
    private String appId;

    /**
     * タイムスタンプ.
     */
    private String timestamp;

    /**
     * SDKバージョン.
     */
    private String sdkVersion;

    /**
     * OSバージョン.
     */
    private String osVersion;

    /**
     * OS種別.
     */
    private String osType;

    /**
     * EventPoster stores its appId argument here, not an event name.
     */
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Kept as text; EventPoster supplies the decimal string of TimeUtil.now().
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Filled from DeviceInfo.getAppId(), independent of the appId passed to post.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getOsType() {
        return osType;
    }
}
