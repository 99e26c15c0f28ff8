/*
 * Broadcast receiver that hands each received intent and its context straight to
 * MobileInsight.onReceive, doing nothing else.
 */
package unbalance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.weltalin.android.mobileinsight.MobileInsight;

public class YahooMIReceiver extends BroadcastReceiver {
    public YahooMIReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MobileInsight.onReceive(context, intent);
    }
}
