// Stand-in for Amazon Publisher Services' bid request, which no registry serves: a load answers
// its callback with an empty bid, or with a failure when no slot is set.
package com.amazon.device.ads;

public class DTBAdRequest {
    private DTBAdSize size;

    public void setSizes(DTBAdSize size) {
        this.size = size;
    }

    public void setAutoRefresh(int seconds) {
    }

    public void loadAd(DTBAdCallback callback) {
        if (size == null || size.slotUUID == null || size.slotUUID.isEmpty()) {
            callback.onFailure(new AdError("No slot is set."));
        } else {
            callback.onSuccess(new DTBAdResponse());
        }
    }

    public void stop() {
    }
}
