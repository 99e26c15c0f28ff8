/*
 * Sends all stored event logs to the server in one compressed, digest-signed POST, then clears
 * what was sent. post hands the work to ThreadRunner when UserAgent has no value yet; otherwise it
 * runs on the calling thread. Either way, postSafely funnels every send through one static lock.
 * sendEvent reads the logs, builds and compresses the payload, derives the endpoint and
 * first-launch flag, signs and posts it, deletes the sent logs, clears the referrer and GCLID, and
 * passes any deferrer link or attribution in the response to the listener.
 */
package jp.co.weltalin.android.mobileinsight.eventpost;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;

import jp.co.weltalin.android.mobileinsight.MIAttribution;
import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.util.CompressionUtil;
import jp.co.weltalin.android.mobileinsight.util.DeviceInfo;
import jp.co.weltalin.android.mobileinsight.util.HttpDigest;
import jp.co.weltalin.android.mobileinsight.util.JsonUtils;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.ThreadRunner;
import jp.co.weltalin.android.mobileinsight.util.TimeUtil;
import jp.co.weltalin.android.mobileinsight.util.UserAgent;
import jp.co.weltalin.android.mobileinsight.util.a.HttpClient;
import jp.co.weltalin.android.mobileinsight.util.a.HttpException;
import jp.co.weltalin.android.mobileinsight.util.a.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event を post するクラスです。
 *
 */
public class EventPoster {
    /**
     * 鍵オブジェクト.
     */
    private static final Object lock = new Object();

    /**
     * イベントログの送信完了を通知する listener.
     */
    private EventPostListener listener;

    /**
     * {@link EventPostListener} をセットします。
     *
     * @param listener リスナー
     */
    public void setListener(EventPostListener listener) {
        // Read by sendEvent only after a successful post. With no listener, the response body is
        // still parsed and logged, but no callbacks are made.
        this.listener = listener;
    }

    /**
     * Event Post を行います。
     *
     * @param context   コンテキスト
     * @param appId     アプリID
     * @param secret    シークレット
     */
    public void post(final Context context, final String appId, final String secret) {
        Logger.debug("trying to post event data");
        // With no UserAgent value, the send is wrapped in a ContextTask and run by ThreadRunner,
        // so post returns before the network call. Otherwise the caller's thread performs the
        // whole exchange.
        if (UserAgent.getUserAgent() == null) {
            ThreadRunner.execute(new ContextTask(context, new Runnable() {
                @Override
                public void run() {
                    postSafely(context, appId, secret);
                }
            }));
        } else {
            postSafely(context, appId, secret);
        }
    }

    /**
     * 同期化された実処理を行います。
     *
     * @param context   コンテキスト
     * @param appId     アプリID
     * @param secret    シークレット
     */
    private void postSafely(Context context, String appId, String secret) {
        // The lock is static, so sends from every EventPoster instance run one at a time. This
        // keeps two sends from reading and deleting the same stored logs at once.
        synchronized (lock) {
            try {
                sendEvent(context, appId, secret);
            } catch (MobileInsightException e) {
                // Failures are logged, not rethrown. Any failure before the HTTP post returns
                // leaves the stored logs in place for the next call.
                Logger.warn("Failed to send EventLog.", e);
            }
        }
    }

    /**
     * Event Post を実施して EventLog を削除します。
     *
     * @param context   コンテキスト
     * @param appId     アプリID
     * @param secret    シークレット
     * @throws MobileInsightException
     */
    private void sendEvent(Context context, String appId, String secret) throws MobileInsightException {
        // ログが存在しない場合は post を実施しない
        if (EventLogStore.hasNoLogs(context)) {
            Logger.debug("Skip sending log data.");
            return;
        }

        Logger.info("sending post event");
        // イベント設定
        // Read before the entry, so that the entry's identifiers (a deep link's track id) are never
        // older than the events sent with them.
        String events = EventLogStore.loadLogsString(context);

        // 送信エントリ作成
        JSONObject json = PayloadBuilder.buildPayload(context, appId);
        // The same events string is later reparsed to choose which stored logs to delete.
        PayloadBuilder.addEvents(json, events);

        Logger.debug("Sending Data: " + JsonUtils.toLogString(json));
        // 圧縮
        byte[] compressedData;
        try {
            // The payload text is compressed once, and those exact bytes are both signed and sent,
            // so the digest covers what the server receives.
            compressedData = CompressionUtil.compress(json.toString());
        } catch (IOException e) {
            throw new MobileInsightException("Failed to compress log", e);
        }
        // The endpoint URL and first-launch flag are read from the payload just built, so they
        // match the data being sent.
        LaunchState launchState = RequestHelper.parseLaunchState(json);
        // 送信先 url
        String url = launchState.getEndpointUrl();

        // ヘッダー設定
        PostHeader header = new PostHeader();
        // The header's event name carries the appId argument, while the header app id below comes
        // from DeviceInfo.
        header.setEventName(appId);
        header.setFirstLaunch(launchState.isFirstLaunch());
        header.setDeviceId(DeviceInfo.getDeviceId());
        // The timestamp is the decimal text of TimeUtil.now() at header build time, which is
        // separate from the last-send time saved after the post.
        header.setTimestamp(String.valueOf(TimeUtil.now()));
        header.setAppId(DeviceInfo.getAppId());
        header.setSdkVersion("3.8.4");
        header.setOsVersion(DeviceInfo.getOsVersion());
        header.setOsType(DeviceInfo.getOsType());
        HashMap<String, String> headers = RequestHelper.buildHeaders(header);

        try {
            // headers に digest を設定
            HttpDigest.putDigest(secret, headers, compressedData);
        } catch (IOException e) {
            // Thrown before any network call, so the logs stay stored.
            throw new MobileInsightException("Create digest error" + url, e);
        }

        // 送信
        HttpResponse response;
        try {
            response = HttpClient.post(url, compressedData, headers);
        } catch (HttpException e) {
            // HttpException is rewrapped so that postSafely logs it. No logs are deleted on this
            // path.
            throw new MobileInsightException(e.getMessage(), e);
        }

        // 最終送信時刻を保存
        TrackingPreferences.setLastSendLogTimestamp(context, TimeUtil.now());

        // 送信が正常終了したので保存済みログを削除
        JSONArray existEvents = null;
        try {
            // Reparsing the sent string makes deleteLogs remove exactly the entries in this
            // payload, not logs added meanwhile. If parsing fails, existEvents stays null and is
            // still passed on.
            existEvents = new JSONArray(events);
        } catch (JSONException e) {
            Logger.error("Failed to create JSON array");
            e.printStackTrace();
        }

        // Log deletion, referrer clearing and GCLID clearing all happen before the response body
        // is examined. A malformed body therefore cannot cause the same data to be sent again.
        EventLogStore.deleteLogs(context, existEvents);

        // 最終広告のパラメータを削除
        TrackingPreferences.clearInstallReferrerParam(context);

        // GCLID も削除
        TrackingPreferences.clearGclId(context);

        // response を解析
        String body = response.getBody();
        // An empty body skips all callbacks but still ends as a successful send.
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONObject jsonbody = new JSONObject(body);
                Logger.debug("event post response body: " + jsonbody);
                if (listener != null) {
                    String deeplink = AttributionParser.parseDeferrerLink(jsonbody);
                    if (deeplink != null) {
                        Logger.debug("call onReceivedMobileInsightDeeplink");
                        // Uri.parse receives the raw link string taken from the response.
                        listener.onDeeplinkReceived(Uri.parse(deeplink));
                    }

                    MIAttribution attribution = AttributionParser.parseAttribution(jsonbody);
                    if (attribution != null) {
                        Logger.debug("call onReceivedMobileAttribution");
                        listener.onAttributionReceived(attribution);
                    }
                }
            } catch (JSONException e) {
                // Reached after the logs were already deleted. postSafely then logs a failure for
                // a send whose data was posted.
                throw new MobileInsightException("Failed to parse JSON : " + body, e);
            }
        } else {
            Logger.debug("ResponseBody is nothing");
        }
        Logger.info("event POST success");
    }

    /**
     * イベントPOST時のイベントを受け取るListenerです。
     *
     */
    public interface EventPostListener {
        /**
         * Event post 結果で 受け取った Deferrer Link を返却します。
         * Event post 結果に Deferrer Link が含まれる場合のみ返却されます。
         *
         * @param deeplinkUri Deferrer Link の Uri
         */
        void onDeeplinkReceived(Uri deeplinkUri);

        /**
         * Event post 結果で 受け取った広告成果情報を返却します。
         * Event post 結果に 広告成果情報が含まれる場合のみ返却されます。
         *
         * @param attribution 広告成果情報
         */
        void onAttributionReceived(MIAttribution attribution);
    }
}
