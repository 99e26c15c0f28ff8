/*
 * Copies the "referrer" extra of an Intent into TrackingPreferences unparsed, replacing any value
 * stored before.
 */
package jp.co.weltalin.android.mobileinsight.referrer;

import android.content.Context;
import android.content.Intent;

import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.util.Logger;

public class ReferrerReceiver {

    /**
     * 流入パラメータを保存する
     *
     * @param context コンテキスト
     * @param intent "referrer"を含むIntent
     */
    public static void saveReferrer(Context context, Intent intent) {
        // A missing extra gives null, and writing null removes the stored key; a null intent
        // throws NullPointerException.
        String referrer = intent.getStringExtra("referrer");

        TrackingPreferences.setInstallReferrerParam(context, referrer);

        Logger.verbose("Saved referrer: " + referrer);
    }
}
