// Stand-in for Google Mobile Ads' load error, which no registry serves.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The code Google Mobile Ads gives an invalid request. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final int code;

    public LoadAdError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The error a load with this ad unit id ends in, or null when it loads. */
    public static LoadAdError check(String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return new LoadAdError(ERROR_CODE_INVALID_REQUEST, "The ad unit id is empty.");
        }
        return null;
    }
}
