// Stand-in for Amazon Publisher Services' bid, which no registry serves: it renders nothing.
package com.amazon.device.ads;

import android.os.Bundle;

public class DTBAdResponse {
    DTBAdResponse() {
    }

    public Bundle getRenderingBundle() {
        return new Bundle();
    }
}
