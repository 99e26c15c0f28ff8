// Stand-in for the old Criteo SDK's bid slot, which no registry serves.
package com.criteo.info;

public class HtmlAdInfo {
    private final String displayUrl;
    private final String height;

    public HtmlAdInfo(String impId, String zoneId, String displayUrl, String width, String height) {
        this.displayUrl = displayUrl;
        this.height = height;
    }

    public String getHtmlUrl() {
        return displayUrl;
    }

    public String getmHeight() {
        return height;
    }
}
