package jp.co.weltalin.android.mobileinsight;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.weltalin.android.mobileinsight.defaultevent.MIDefaultEvent;
import jp.co.weltalin.android.mobileinsight.util.Logger;

/**
 * このクラスは開発者が設定或いは動作のため任意のタイミングで イベントを流したい場合に利用します。<br> このクラスが提供する関数の多くは <code>MobileInsightSdk</code> の
 * 関数に処理を委譲します。
 */
public final class MobileInsight {

  /**
   * Static facade only; no instances.
   */
  private MobileInsight() {
  }

  /**
   * Every call goes through the shared MobileInsightSdk singleton, so all settings are
   * process-wide.
   */
  private static MobileInsightSdk getInstance() {
    return MobileInsightSdk.getInstance();
  }

  /**
   * MobileInsightSDKを初期化します。設定IDを指定してください。
   *
   * @param application Activityから getApplication で取得できます。
   * @param configId Yahoo! MobileInsight より払い出されたアプリ固有のIDです。
   * @param secret 接続に使用するセキュリティ情報です。
   */
  public static void init(Application application, String configId, String secret) {
    // Should run before the other calls here, since they rely on the SDK state set up by init.
    getInstance().init(application, configId, secret);
  }

  /**
   * MobileInsightSDKを初期化します。設定IDを指定してください。
   *
   * @param application Activityから getApplication で取得できます。
   * @param configId Yahoo! MobileInsight より払い出されたアプリ固有のIDです。
   * @param endpointType Yahoo! MobileInsight より払い出されたサーバーの接続先タイプ種別です。
   * @param secret 接続に使用するセキュリティ情報です。
   */
  public static void init(Application application, String configId,
                          String endpointType, String secret) {
    getInstance().init(application, configId, secret, endpointType);
  }

  /**
   * プラットフォーム標準のブラウザを開く際に使用します。
   *
   * @param context Activityから getApplicationContext で取得できます。
   */
  @Deprecated
  public static void openBrowser(Context context) {
    getInstance().openBrowser(context);
  }

  /**
   * プラットフォーム標準のブラウザを開く際に使用します、<br>
   * また標準のブラウザから呼び出す外部URLを指定する事で別のURLを入れる事が出来ます
   *
   * @param context Activityから getApplicationContext で取得できます。
   * @param openURL システムのブラウザから呼び出す外部のURLを指定します。
   */
  @Deprecated
  public static void openBrowser(Context context, String openURL) {
    getInstance().openBrowserUrl(context, openURL);
  }

  /**
   * 遷移先のURLを設定するときに使用します。
   */
  public static void setOpenURL(Uri openUri) {
    getInstance().setOpenUrl(openUri);
  }

  /**
   * SDKのResumeイベントです。
   *
   * @deprecated Nothing to do to use this method.
   */
  @Deprecated
  public static void onResume() {
    // Kept only for compatibility with existing callers; it has no effect beyond the error log.
    Logger.e("onResume method is obsolete");
  }

  /**
   * SDKのPauseイベントです。
   *
   * @deprecated Nothing to do to use this method.
   */
  @Deprecated
  public static void onPause() {
    Logger.e("onPause method is obsolete");
  }

  /**
   * MIDefaultEvent を SDKに追加します。
   *
   * @param event 追加するイベント。
   */
  public static void addEvent(MIDefaultEvent event) {
    getInstance().addEvent(event);
  }

  /**
   * MIUserData を取得します。
   *
   * @return MIUserData
   */
  public static MIUserData getUserData() {
    return getInstance().getUserData();
  }

  /**
   * MIUserData を SDKに設定します。
   *
   * @param userData 設定する MIUserData
   */
  public static void setUserData(MIUserData userData) {
    getInstance().setUserData(userData);
  }

  /**
   * SDKに保持されたユーザーデータをクリアします。
   */
  public static void clearUserData() {
    getInstance().clearUserData();
  }

  /**
   * 受け取った Intent を SDKに渡して処理させます。
   *
   * @param context このContextを用いて Intent を解析します。
   * @param intent このIntentを解析します。
   */
  public static void onReceive(Context context, Intent intent) {
    getInstance().onReceive(context, intent);
  }

  /**
   * DeepLinkに関するイベントを受け取るための {@link DeepLinkListener} を指定します。
   */
  public static void setDeeplinkListener(DeepLinkListener deepLinkListener) {
    getInstance().setDeepLinkListener(deepLinkListener);
  }

  /**
   * Attributionの情報が変化した場合の通知を受けとるためのリスナを指定します。
   */
  public static void setAttributionListener (AttributionListener attributionListener) {
    getInstance().setAttributionListener(attributionListener);
  }


  /**
   * MIDefaultEvent を SDKに追加します。
   *
   * @param context 使用されません。
   * @param event 追加するイベント。
   * @deprecated Use {@link MobileInsight#addEvent(MIDefaultEvent)} instead.
   */
  @Deprecated
  public static void addEvent(Context context, MIDefaultEvent event) {
    // context is ignored; this behaves exactly like addEvent(event).
    getInstance().addEvent(event);
  }

  /**
   * 廃止されたメソッドです。ログを出力するのみです。
   *
   * @param context
   */
  @Deprecated
  public static void start(Context context) {
    // Does nothing except log; initialization now happens only through init().
    Logger.e("start method is obsolete");
  }

  /**
   * 終了時にSDKの終了処理を伝えたい場合に呼び出します
   *
   * @deprecated Nothing to do to use this method.
   * @param context
   */
  @Deprecated
  public static void finish(Context context) {
    Logger.e("finish method is obsolete");
  }

  /**
   * SDK のログを出力するかどうかを指定します。<br>
   * 本番リリース時は setDebug(false) を指定してください。
   *
   * @param isDebug trueの場合はログを出力するようにします。
   */
  public static void setDebug(boolean isDebug) {
    // Logging is global to the process because the SDK instance is shared.
    getInstance().setDebug(isDebug);
  }

  /**
   * SDK のログを出力するかどうかを指定します。<br>
   *
   * @param isDebug trueの場合はログを出力するようにします。
   */
  @Deprecated
  public static void showSdkLog(boolean isDebug) {
    // Kept alongside setDebug for older callers.
    getInstance().showSdkLog(isDebug);
  }

  /**
   * Produces the callback on attribution of the installation.
   *
   */
  public static interface AttributionListener {
    /**
     * Called on the change of the attribution information of the installation.
     *
     * @param attr the attribution information.
     */
    public void onAttributionChanged (MIAttribution attr);
  }

  /**
   * ディープリンクを受け取った際に発生するイベントのリスナです。
   */
  public static interface DeepLinkListener {

    /**
     * ディープリンクを受け取った際に呼び出されます。
     */
    public void onReceivedMobileInsightDeeplink(Uri deeplinkUri);
  }
}
