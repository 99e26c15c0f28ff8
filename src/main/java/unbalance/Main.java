/*
 * Runs the game as a landscape activity whose content is a GLView, and forwards each lifecycle
 * event to App as a Runnable queued on the view's GL thread, so App code runs on the renderer
 * thread. It also takes care of the ad delegate, a Remote Config version check, push-token and
 * analytics setup, and the purchase callbacks. Network requests and input dialogs finish
 * asynchronously. Each one writes its result into a slot of three fields: a busy flag, a text and
 * a result code. Callers start a request, poll the busy flag until it clears, and then read the
 * text and code.
 */
package unbalance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

import jp.co.daldaro.android.hf_free.R;
import jp.co.daldaro.android.unbads.UnbAds;

public class Main extends PurchaseActivity implements UnbAds.Delegate {
    public static final String LOG_TAG = "hf_free";
    /**
     * Sends every log line in this class to Util.TRACE, passing the format and arguments through
     * unchanged.
     */
    static void  TRACE(String  format,Object... arg){Util.TRACE(format,arg);}

    /**
     * The ad flags are static, so they are shared by every instance and outlive the activity
     * object; showgoodAd reads all four of them together.
     */
    private static boolean m_goodAdUse = false;
    private static boolean m_goodAdNotUse = false;
    private static boolean m_goodAdFirst = false;
    private static boolean m_goodAdForcedNotUse = false;

    GLView view(){return mGLView;}
    static Main  app(){return mApp;}

    /**
     * Resets the ad type to -1 before asking UnbAds for the setting. The value returned is 0 only
     * if onStart with type Ads has run by the time UnbAds.obj().startSetting returns; otherwise it
     * is still -1.
     */
    public int  startSetting(int settingID){
        m_goodAdForcedNotUse = false;
        m_unbAdsType = -1;
        setMaxSkipCountInterstitial(getMaxSkipCount());
        // Passes this activity both as the Activity and as the UnbAds.Delegate, so UnbAds reports
        // back through onStart and onStop below.
        UnbAds.obj().startSetting(settingID,this,this);
        TRACE("startSetting %d(-1:なし 0:広告要求)",m_unbAdsType);
        return m_unbAdsType;
    }

    public int getUnbAdsVersion(){
        return UnbAds.obj().getVersion();
    }
    public int getMaxSkipCount(){
        return UnbAds.obj().getMaxSkipCount();
    }

    /**
     * Written only by startSetting (-1) and by onStart for the Ads type (0); startSetting returns
     * it.
     */
    private int m_unbAdsType;
    @Override
    public void onStart(Activity act, UnbAds.DelegateType type){
        TRACE("onStart (%d)",UnbAds.obj().m_settingID);
        switch(type){
        case Multi:
        case Single:
            setGoodAdNotUse();
            break;
        default:
            break;
        }
        switch(type) {
        case Ads:
            TRACE("インタースティシャル広告 (%d)",UnbAds.obj().m_settingID);
            m_unbAdsType=0;
            break;

        case All:
            // unb_app_url を開く
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.unb_app_url))));
            break;

        default:
            break;
        }
    }

    @Override
    public void onStop(Activity act, UnbAds.DelegateWhich which){
        TRACE("onStop (%d)",UnbAds.obj().m_settingID);
        switch(which) {
        case Close:
            TRACE("閉じる (%d)",UnbAds.obj().m_settingID);
            break;
        case Next:
            TRACE("次へ (%d)",UnbAds.obj().m_settingID);
            break;
        default:
            break;
        }
    }

    /**
     * Called once from onCreate, so the first showgoodAd after launch only arms the flags and
     * shows nothing. m_goodAdNotUse is left as it is.
     */
    void initgoodAd(){
        m_goodAdFirst = false;
        m_goodAdUse = false;
    }

    /**
     * Traces a display only from the second qualifying call onward. Both the purchase state must
     * have enabled it and no Multi/Single start may have happened since the previous call. Trace:
     * the first resume has first=false, so nothing is shown and first becomes true. A second
     * resume with notUse=false shows. If onStart(Single) ran in between, notUse=true skips that
     * resume and then resets to false.
     */
    void showgoodAd(){
        TRACE("showgoodAd m_goodAdFirst:%b m_goodAdNotUse:%b m_goodAdForcedNotUse:%b",m_goodAdFirst,m_goodAdNotUse,m_goodAdForcedNotUse);
        // m_goodAdForcedNotUse is assigned only false in the code shown, in startSetting.
        if(m_goodAdForcedNotUse)return;
        if(!m_goodAdUse)return;
        if(m_goodAdFirst && !m_goodAdNotUse) {
            TRACE("showgoodAd 広告を表示する");
        }
        // Runs on every call that passes both guards, so the skip caused by setGoodAdNotUse lasts
        // for exactly one call.
        m_goodAdFirst = true;
        m_goodAdNotUse = false;
    }

    void setGoodAdNotUse(){
        m_goodAdNotUse = true;
    }

    /**
     * Set from the purchase callback: true when the purchase code is "none", false otherwise.
     */
    void setGoodAdUse(boolean use){
        m_goodAdUse = use;
    }

    /**
     * The context argument is not read; the ConnectivityManager comes from this activity. It
     * returns false when there is no active network.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null) return cm.getActiveNetworkInfo().isConnected();
        return false;
    }

    //------------------------------------------------------------------------------------------------------------
    //リモートコンフィグの hf_free_and_vup に最新版の versionCode を持たせ、バージョンアップを促す
    FirebaseRemoteConfig mFirebaseRemoteConfig = null;
    /**
     * When true, every ranking and users request goes to the port-8080 host variant of the URL
     * instead of the default one.
     */
    static boolean  USE_UNB_RANKING_TEST_SERVER = false;
    static boolean  DEBUG_T = false;
    static Main mApp=null;
    private GLView  mGLView;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Null until the Firebase Messaging token task in onCreate succeeds; getFirebaseToken can
     * return null before then or if the task failed.
     */
    String firebaseToken;

    public boolean isUseNet(){
        if(isConnected(this))return true;
        return false;
    }


    /**
     * Reads the sticky ACTION_BATTERY_CHANGED intent (a null receiver registers nothing) and
     * returns level/scale as a fraction. For example, level 45 and scale 100 give 0.45. If both
     * extras are missing, -1/-1 gives 1.0.
     */
    float getBatteryLevel(){
        Intent batteryStatus = registerReceiver(null,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level/(float)scale;
    }

    /**
     * Returns true when the ADB_ENABLED setting is non-zero, that is, when USB debugging is
     * switched on for the device, whatever the build type.
     */
    public boolean isDebugMode(){
        if( Settings.Secure.getInt(getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0 ) {
            return true;
        }
        return false;
    }

    /**
     * Must run before checkVerUp, which dereferences mFirebaseRemoteConfig; onCreate calls it
     * before any onResume. The 3600-second minimum interval means fetchAndActivate uses cached
     * values for up to an hour.
     */
    void initRemoteConfig(){
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        Map<String,Object> defaultConfigMap = new HashMap<>();
        // A default of 0 is never greater than a real versionCode, so no update prompt appears
        // until a fetched value exceeds the installed one.
        defaultConfigMap.put("hf_free_and_vup",0);
        mFirebaseRemoteConfig.setDefaultsAsync(defaultConfigMap);
    }

    /**
     * Called from every onResume and from the unlock receiver, so the prompt can reappear each
     * time the game returns to the foreground. Passing the activity to addOnCompleteListener
     * scopes the listener to it, and the listener is removed when the activity stops.
     */
    void checkVerUp(){
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(Main.this,new OnCompleteListener<Boolean>() {
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    TRACE("Fetch Succeeded: updated=%s", updated);
                    long remote_vercode = mFirebaseRemoteConfig.getLong("hf_free_and_vup");
                    long android_versionCode = getVerCode();
                    TRACE("Remote Config から値取得:%d versionCode:%d",remote_vercode, getVerCode());
                    // A -1 from getVerCode suppresses the prompt. Example: remote 25 and installed
                    // 24 show the dialog; remote 24 and installed 24 do not.
                    if(android_versionCode>-1 && remote_vercode>android_versionCode){
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=jp.co.daldaro.android.hf_free"));
                        showError("新しいバージョンがあります。\n最新版にしてください。", intent);
                    }
                }
            }
        });
    }

    /**
     * With a null intent the positive button only dismisses the dialog.
     */
    private void showError(String message){
        showError(message,null);
    }

    /**
     * Negative and cancel both call moveTaskToBack(true), which sends the whole task to the
     * background without finishing the activity. The positive button starts the intent through the
     * static app() instance.
     */
    private void showError(String message, final Intent intent){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("ストアへ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(intent!=null) {
                    app().startActivity(intent);
                }
            }
        });
        builder.setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                moveTaskToBack(true);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                moveTaskToBack(true);
            }
        });
        builder.show();
    }

    /**
     * Uses the int PackageInfo.versionCode widened to long; -1 marks that the app's own package
     * was not found, and checkVerUp tests for it.
     */
    long getVerCode(){
        long version;
        try {
            String pkg_name = this.getPackageName();
            PackageManager pm = this.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(pkg_name, PackageManager.GET_META_DATA);
            version = packageInfo.versionCode;
        }catch(PackageManager.NameNotFoundException e){
            Log.e(this.getClass().getName(), "package can not be found");
            version = -1;
        }
        return version;
    }

    //------------------------------------------------------------------------------------------------------------
    //ランキング用JSON送信

    private boolean [] m_bDataBusy=new boolean[3];
    /**
     * The three upload arrays are indexed by the type argument. Valid types are 0 to 2; anything
     * else throws ArrayIndexOutOfBoundsException before a request starts. Each type has its own
     * slot, so up to three uploads can be in flight at once.
     */
    private String [] m_strDataText=new String[3];
    private int [] m_nDataRes=new int[3];
    /**
     * PUTs the JSON to the ranking endpoint. Until the callback arrives, isDataBusy(type) is true,
     * getDataText returns null and getDataResCode returns -1.
     */
    void sendUnbRankingJsonData(String json,final int type){
        String url = "";
        if(USE_UNB_RANKING_TEST_SERVER){
            url = "https://sp.ranking-server.example:8080/hanafuda/api/v1/ranking/";
        }else{
            url = "https://sp.ranking-server.example/hanafuda/api/v1/ranking/";
        }
        // The slot is reset before execute, so a caller polling right after this call never sees
        // the previous result.
        m_bDataBusy[type] = true;
        m_strDataText[type] = null;
        m_nDataRes[type] = -1;
        new CSendUnbRanking(CSendUnbRanking.SEND_TYPE_PUT,url, new CSendUnbRanking.Callback() {
            @Override
            public void onFinished(CSendUnbRanking obj, String text, int res) {
                TRACE("sendUnbRankingJsonData type:%d 終了: resCode:%d",type,res);
                TRACE("テキスト:%s",text);
                m_strDataText[type] = text;
                m_nDataRes[type] = res;
                // Busy is cleared last, so a poller that sees false also sees the text and code
                // stored just before it.
                m_bDataBusy[type] = false;
            }
        }).execute(json);
        TRACE("sendUnbRankingJsonData 開始 type:%d jsonテキスト:%s",type,json);
    }

    public String getDataText(int type){return m_strDataText[type];}
    public int getDataResCode(int type){return m_nDataRes[type];}
    public boolean isDataBusy(int type){return m_bDataBusy[type];}

    //------------------------------------------------------------------------------------------------------------
    //お客様情報の送信
    void sendUnbRankingJsonUsersCreate(String json){
        // Create uses POST and update uses PUT against the same users URL.
        sendUnbRankingJsonUsers(json,CSendUnbRanking.SEND_TYPE_POST);
    }

    void sendUnbRankingJsonUsersUpdate(String json){
        sendUnbRankingJsonUsers(json,CSendUnbRanking.SEND_TYPE_PUT);
    }

    /**
     * One slot shared by the users, name, save-data, takeover and achievement requests. Starting a
     * second of these before the first finishes overwrites the slot: busy then clears on whichever
     * callback comes first, and the text and code come from whichever comes last.
     */
    private boolean m_bUsersBusy;
    private String m_strUsersText;
    private int m_nUsersRes;
    void sendUnbRankingJsonUsers(String json,final int sendType){
        String url = "";
        if(USE_UNB_RANKING_TEST_SERVER){
            url = "https://sp.ranking-server.example:8080/hanafuda/api/v1/users/";
        }else{
            url = "https://sp.ranking-server.example/hanafuda/api/v1/users/";
        }
        m_bUsersBusy = true;
        m_strUsersText = null;
        m_nUsersRes = -1;
        new CSendUnbRanking(sendType,url, new CSendUnbRanking.Callback() {
            @Override
            public void onFinished(CSendUnbRanking obj, String text, int res) {
                TRACE("sendUnbRankingJsonUsers 終了: resCode:%d",res);
                TRACE("テキスト:%s",text);
                m_strUsersText = text;
                m_nUsersRes = res;
                m_bUsersBusy = false;
            }
        }).execute(json);
        TRACE("sendUnbRankingJsonUsers 開始 sendType:%d jsonテキスト:%s",sendType,json);
    }

    /**
     * Sends a PUT to the users/name endpoint and reports through the shared users slot.
     */
    void sendUnbRankingUsersName(String json){
        String url = "";
        if(USE_UNB_RANKING_TEST_SERVER){
            url = "https://sp.ranking-server.example:8080/hanafuda/api/v1/users/name/";
        }else{
            url = "https://sp.ranking-server.example/hanafuda/api/v1/users/name/";
        }
        m_bUsersBusy = true;
        m_strUsersText = null;
        m_nUsersRes = -1;
        new CSendUnbRanking(CSendUnbRanking.SEND_TYPE_PUT,url, new CSendUnbRanking.Callback() {
            @Override
            public void onFinished(CSendUnbRanking obj, String text, int res) {
                TRACE("sendUnbRankingUsersName 終了: resCode:%d",res);
                TRACE("テキスト:%s",text);
                m_strUsersText = text;
                m_nUsersRes = res;
                m_bUsersBusy = false;
            }
        }).execute(json);
        TRACE("sendUnbRankingUsersName 開始 sendType:%d jsonテキスト:%s",CSendUnbRanking.SEND_TYPE_PUT,json);
    }

    /**
     * Despite the name, this is a PUT with the JSON as the body; the result arrives in the shared
     * users slot.
     */
    void sendTakeoverCodeGet(String json){
        String url = "";
        if(USE_UNB_RANKING_TEST_SERVER){
            url = "https://sp.ranking-server.example:8080/hanafuda/api/v1/users/savedata/";
        }else{
            url = "https://sp.ranking-server.example/hanafuda/api/v1/users/savedata/";
        }
        m_bUsersBusy = true;
        m_strUsersText = null;
        m_nUsersRes = -1;
        new CSendUnbRanking(CSendUnbRanking.SEND_TYPE_PUT,url, new CSendUnbRanking.Callback() {
            @Override
            public void onFinished(CSendUnbRanking obj, String text, int res) {
                TRACE("sendTakeoverCodeGet 終了: resCode:%d",res);
                TRACE("テキスト:%s",text);
                m_strUsersText = text;
                m_nUsersRes = res;
                m_bUsersBusy = false;
            }
        }).execute(json);
        TRACE("sendTakeoverCodeGet 開始 sendType:%d jsonテキスト:%s",CSendUnbRanking.SEND_TYPE_PUT,json);
    }

    /**
     * Sends no body: the encrypted JSON in Base64, the game ID and the password all go into the
     * GET path, each followed by a slash. If encryption throws, the exception is swallowed and the
     * literal "none" is Base64-encoded in its place.
     */
    void sendTakeoverReq(String json,String gameID,String password){
        String enc="none";
        try{
            enc = CAes.encrypt("YOUR_AES_KEY",json);
        }catch(Exception e){
        }
        String base64 = CAes.getEncodeToStringBase64(enc);
        String url = "";
        if(USE_UNB_RANKING_TEST_SERVER){
            url = "https://sp.ranking-server.example:8080/hanafuda/api/v1/users/savedata/";
            url +=  base64+"/"+gameID+"/"+password+"/";
        }else{
            url = "https://sp.ranking-server.example/hanafuda/api/v1/users/savedata/";
            url += base64+"/"+gameID+"/"+password+"/";
        }
        m_bUsersBusy = true;
        m_strUsersText = null;
        m_nUsersRes = -1;
        new CSendUnbRanking(CSendUnbRanking.SEND_TYPE_GET,url, new CSendUnbRanking.Callback() {
            @Override
            public void onFinished(CSendUnbRanking obj, String text, int res) {
                TRACE("sendTakeoverReq 終了: resCode:%d",res);
                TRACE("テキスト:%s",text);
                m_strUsersText = text;
                m_nUsersRes = res;
                m_bUsersBusy = false;
            }
        }).execute("");
        TRACE("sendTakeoverReq Base64:%s",base64);
        TRACE("sendTakeoverReq ゲームID:%s",gameID);
        // The password is masked in the log while the Base64 data and the game ID are written out
        // in full.
        TRACE("sendTakeoverReq パスワード:%s","****");
    }

    /**
     * Sends a POST to the users/extra endpoint. Its completion trace reuses the
     * sendUnbRankingJsonUsers label, so the log cannot tell these two requests apart.
     */
    void sendAchievementData(String json){
        String url = "";
        if(USE_UNB_RANKING_TEST_SERVER){
            url = "https://sp.ranking-server.example:8080/hanafuda/api/v1/users/extra/";
        }else{
            url = "https://sp.ranking-server.example/hanafuda/api/v1/users/extra/";
        }
        m_bUsersBusy = true;
        m_strUsersText = null;
        m_nUsersRes = -1;
        new CSendUnbRanking(CSendUnbRanking.SEND_TYPE_POST,url, new CSendUnbRanking.Callback() {
            @Override
            public void onFinished(CSendUnbRanking obj, String text, int res) {
                TRACE("sendUnbRankingJsonUsers 終了: resCode:%d",res);
                TRACE("テキスト:%s",text);
                m_strUsersText = text;
                m_nUsersRes = res;
                m_bUsersBusy = false;
            }
        }).execute(json);
        TRACE("sendAchievementData 開始 sendType:%d jsonテキスト:%s",CSendUnbRanking.SEND_TYPE_POST,json);
    }

    public String getUsersText(){return m_strUsersText;}
    public int getUsersResCode(){return m_nUsersRes;}
    public boolean isUsersBusy(){return m_bUsersBusy;}

    //------------------------------------------------------------------------------------------------------------
    //ランキングデータの取得
    private boolean m_bGetRankBusy;
    /**
     * Separate from the users slot, so a ranking fetch can run alongside a users request without
     * either overwriting the other.
     */
    private String m_strGetRankText;
    private int m_nGetRankRes;
    /**
     * index picks the column path segment: 0 for score, 1 for win_count, 2 for mon_count; any
     * other value throws before the request starts. Example: index 1 builds
     * ranking/daily/win_count/<Base64 of encrypted color>/ on the chosen host. The request is a
     * GET with an empty body.
     */
    void sendUnbRankingGetRanking(String color,final int index){
        String col_str[]={"score","win_count","mon_count"};
        String url = "";

        String enc="none";
        try{
            enc = CAes.encrypt("YOUR_AES_KEY",color);
        }catch(Exception e){
        }
        String base64 = CAes.getEncodeToStringBase64(enc);

        if(USE_UNB_RANKING_TEST_SERVER){
            url = "https://sp.ranking-server.example:8080/hanafuda/api/v1/ranking/daily/";
            url +=  col_str[index]+"/"+base64+"/";
        }else{
            url = "https://sp.ranking-server.example/hanafuda/api/v1/ranking/daily/";
            url += col_str[index]+"/"+base64+"/";
        }
        m_bGetRankBusy = true;
        m_strGetRankText = null;
        m_nGetRankRes = -1;
        new CSendUnbRanking(CSendUnbRanking.SEND_TYPE_GET,url, new CSendUnbRanking.Callback() {
            @Override
            public void onFinished(CSendUnbRanking obj, String text, int res) {
                TRACE("sendUnbRankingGetRanking 終了: resCode:%d",res);
                TRACE("テキスト:%s",text);
                m_strGetRankText = text;
                m_nGetRankRes = res;
                m_bGetRankBusy = false;
            }
        }).execute("");
        TRACE("URL:%s",url);
        TRACE("sendUnbRankingGetRanking 開始 sendType:%d",CSendUnbRanking.SEND_TYPE_GET);
    }

    public String getGetRankText(){return m_strGetRankText;}
    public int getGetRankResCode(){return m_nGetRankRes;}
    public boolean isGetRankBusy(){return m_bGetRankBusy;}

    //------------------------------------------------------------------------------------------------------------
    private String m_strInputNameChangeText;
    /**
     * Starts at -2 while a dialog is pending, which separates "not answered yet" from any code the
     * dialog callback reports. The name-change, game-ID and takeover-password dialogs all share
     * this slot.
     */
    private int m_nInputNameChangeRes;
    private boolean m_bInputNameChangeBusy;

    /**
     * May be called off the UI thread, for example from game code. The slot is marked busy
     * immediately and the dialog is built later on the handler's thread. Callers poll
     * isBusyInputNameChange and then read the text and code.
     */
    public void startInputNameChange(final String title,final String msg){
        TRACE("startInputNameChange >>>>>>> ");
        m_bInputNameChangeBusy = true;
        m_strInputNameChangeText = null;
        m_nInputNameChangeRes = -2;
        handler.post(new Runnable() {
            @Override
            public void run() {
                alertDialogInputName(title,msg,"変更","キャンセル");
            }
        });
    }

    /**
     * The callback fires when the user finishes with the dialog; it stores the text and result and
     * clears busy last.
     */
    private void alertDialogInputName(String title,String msg,String okText,String cancelText){
        //アラートダイアログを表示する（表示した先にコールバックする）
        CInputAlertDialog dlg = new CInputAlertDialog(this, new CInputAlertDialog.Callback() {
            @Override
            public void onFinished(String text, int res) {
                m_strInputNameChangeText = text;
                m_nInputNameChangeRes = res;
                m_bInputNameChangeBusy = false;
            }
        });
        dlg.start(title,msg,okText,cancelText,CInputAlertDialog.TYPE_NAME_CHANGE);
    }

    /**
     * Same flow as startInputNameChange, but with the game-ID dialog type and an OK button label.
     */
    public void startInputGameid(final String title,final String msg){
        TRACE("startInputGameid >>>>>>> ");
        m_bInputNameChangeBusy = true;
        m_strInputNameChangeText = null;
        m_nInputNameChangeRes = -2;
        handler.post(new Runnable() {
            @Override
            public void run() {
                alertDialogInputGameid(title,msg,"OK","キャンセル");
            }
        });
    }

    private void alertDialogInputGameid(String title,String msg,String okText,String cancelText){
        //アラートダイアログを表示する（表示した先にコールバックする）
        CInputAlertDialog dlg = new CInputAlertDialog(this, new CInputAlertDialog.Callback() {
            @Override
            public void onFinished(String text, int res) {
                m_strInputNameChangeText = text;
                m_nInputNameChangeRes = res;
                m_bInputNameChangeBusy = false;
            }
        });
        dlg.start(title,msg,okText,cancelText,CInputAlertDialog.TYPE_GAMEID);
    }

    /**
     * Same flow again with the takeover-password dialog type; the result lands in the shared input
     * slot.
     */
    public void startInputTakeoverPassword(final String title,final String msg){
        TRACE("startInputTakeoverPassword >>>>>>> ");
        m_bInputNameChangeBusy = true;
        m_strInputNameChangeText = null;
        m_nInputNameChangeRes = -2;
        handler.post(new Runnable() {
            @Override
            public void run() {
                alertDialogInputTakeoverPassword(title,msg,"OK","キャンセル");
            }
        });
    }

    private void alertDialogInputTakeoverPassword(String title,String msg,String okText,String cancelText){
        CInputAlertDialog dlg = new CInputAlertDialog(this, new CInputAlertDialog.Callback() {
            @Override
            public void onFinished(String text, int res) {
                m_strInputNameChangeText = text;
                m_nInputNameChangeRes = res;
                m_bInputNameChangeBusy = false;
            }
        });
        dlg.start(title,msg,okText,cancelText,CInputAlertDialog.TYPE_TAKEOVER_PASS);
    }

    public boolean isBusyInputNameChange(){return m_bInputNameChangeBusy;}
    public String getStrInputNameChange(){return m_strInputNameChangeText;}
    public int getResCodeInputNameChange(){return m_nInputNameChangeRes;}

    // Activity とバックグラウンドスレッド（つまり別スレッド）間でやり取りするためのハンドラ
    private Handler handler = new Handler();

    //------------------------------------------------------------------------------------------------------------
    //    Firebase Analytics　ログ送信
    public void initFirebaseAnalytics(){
        // Must run before fbaLogEventSelectContent, which would otherwise dereference a null
        // firebaseAnalytics; onCreate calls it early.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Logs the standard SELECT_CONTENT event with the given item ID and content type as its
     * parameters.
     */
    public void fbaLogEventSelectContent(String content_type,String item_id){
        TRACE("CONTENT_TYPE;%s ITEM_ID:%s",content_type,item_id);
        Bundle event_item = new Bundle();
        event_item.putString(FirebaseAnalytics.Param.ITEM_ID,item_id);
        event_item.putString(FirebaseAnalytics.Param.CONTENT_TYPE,content_type);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,event_item);
    }
    //------------------------------------------------------------------------------------------------------------
    //    アドIDの取得
    private String m_adid;

    /**
     * Reads the "advertisingid" entry from the default SharedPreferences once, in onCreate; the
     * code here never writes it.
     */
    private void initData(){
        SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(this);
        m_adid = data.getString("advertisingid",null);
    }

    /**
     * Returns the string "none" rather than null when no ID has been stored.
     */
    public String getAdID(){
        if(m_adid==null)return "none";
        return m_adid;
    }

    String getFirebaseToken(){
        return firebaseToken;
    }

    //------------------------------------------------------------------------------------------------------------
    //  バックグラウンドでのHTTP送信

    private boolean m_bUacBusy;
    /**
     * Result slot for startHttpAsync only; the NoWait variant never touches it.
     */
    private String m_strUacText;
    private int m_nUacRes;

    private void initUacInfo(){
        m_bUacBusy = true;
        m_strUacText = null;
        m_nUacRes = -1;
    }

    public String getUacStr(){return m_strUacText;}
    public int getUacRes(){return m_nUacRes;}
    public boolean isUacBusy(){return m_bUacBusy;}

    /**
     * Marks the slot busy before the request starts and clears it in the callback, the same
     * polling contract as the ranking slots. A second call before the first finishes overwrites
     * the slot.
     */
    private void startHttpAsync(String host_url,String auth_key,String json_text,int post_or_get,int bodyType,int headerType){
        initUacInfo();
        new CHttpURLConnectionAsync(post_or_get,host_url,auth_key,bodyType,headerType, new CHttpURLConnectionAsync.Callback() {
            @Override
            public void onFinished(CHttpURLConnectionAsync obj, String text, int res) {
                TRACE("終了: resCode:%d",res);
                TRACE("テキスト:%s",text);
                m_strUacText = text;
                m_nUacRes = res;
                m_bUacBusy = false;
            }
        }).execute(json_text);
        TRACE("接続先:%s",host_url);
        TRACE(">> 開始 sendType:%d body:%s",post_or_get,json_text);
    }

    /**
     * Fire-and-forget: the response is only traced, and callers cannot poll for it.
     */
    private void startHttpAsyncNoWait(String host_url,String auth_key,String json_text,int post_or_get,int bodyType,int headerType){
        new CHttpURLConnectionAsync(post_or_get,host_url,auth_key,bodyType,headerType, new CHttpURLConnectionAsync.Callback() {
            @Override
            public void onFinished(CHttpURLConnectionAsync obj, String text, int res) {
                TRACE("NoWait終了: resCode:%d",res);
                TRACE("NoWaitテキスト:%s",text);
            }
        }).execute(json_text);
        TRACE("NoWait接続先:%s",host_url);
        TRACE(">> NoWait開始 sendType:%d body:%s",post_or_get,json_text);
    }

    //------------------------------------------------------------------------------
    //  Basic認証ヘッダー付きでJSONをPOST
    //------------------------------------------------------------------------------

    public void startPostJsonHeaderBasic(String host_url,String basic_key,String json_text){
        // Sends a POST with a JSON body and the header type HT_BASIC; the result arrives in the
        // Uac slot.
        startHttpAsync(host_url,basic_key,json_text,CHttpURLConnectionAsync.SEND_TYPE_POST,
                CHttpURLConnectionAsync.CT_JSON,CHttpURLConnectionAsync.HT_BASIC);
    }

    public void startPostJsonHeaderBasicNoWait(String host_url,String basic_key,String json_text){
        startHttpAsyncNoWait(host_url,basic_key,json_text,CHttpURLConnectionAsync.SEND_TYPE_POST,
                CHttpURLConnectionAsync.CT_JSON,CHttpURLConnectionAsync.HT_BASIC);
    }

    //------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because window features can no
        // longer be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        TRACE("Build.VERSION.SDK_INT >> %d",Build.VERSION.SDK_INT);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setVolumeControlStream( AudioManager.STREAM_MUSIC );    // 音量調整はメディア用
        TRACE("this:"+this);
        // Set before the dialogs or other classes can reach the activity through app(); it is
        // overwritten if the activity is created again.
        mApp = Main.this;
        Util.removeCache();

        initData();
        App.init();
        // The GLView must exist before the onConfigurationChanged call below, which dereferences
        // mGLView.
        setContentView(mGLView = new GLView(this));
        setPurchaseCallback(paCallback);    // 課金コンテキストの初期化
        // Applies the current orientation once at startup, so the direction and fullscreen flag
        // match even before any change event arrives.
        onConfigurationChanged(getResources().getConfiguration());
        initRemoteConfig();
        AndroidView.init();
        initFirebaseAnalytics();
        initPlayGames();
        initgoodAd();
        // UnbAds is started with the application context, and its download begins from the URL in
        // resources; startSetting depends on this setup.
        UnbAds.start(getApplicationContext());
        UnbAds.obj().startDownload(getString(R.string.unb_ads_url));

        TRACE("OSバージョン: %s",Util.getOSverString());

        //Push通知チャンネルの作成---------------------------------------
        // Android O以上の場合
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            String channelId =
                    getString(R.string.default_notification_channel_id);
            String channelName =
                    getString(R.string.default_notification_channel_name);
            // NotificationManagerの取得
            NotificationManager notificationManager
                    = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                // チャネルの登録
                notificationManager.createNotificationChannel
                        (new NotificationChannel(channelId,
                                channelName, NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        //-----------------------------------------------------------------
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        firebaseToken = task.getResult();
                        TRACE("トークン:%s", firebaseToken);
                    }
                });

    }

    @Override
    protected void onStart(){
        super.onStart();
        TRACE("onStart()");
        startPlayGames();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // True only when onResume deferred because the keyguard was active; the GL view was never
        // resumed then, so the pause steps are skipped.
        if(m_screenLock.onPause()) return;

        // Queued before mGLView.onPause so that App.suspend runs on the GL thread. When the
        // activity is finishing, the caches are cleared and App is stopped there as well.
        Runnable r = new Runnable(){
            @Override public void run(){
                App.suspend();
                App.gc();
                if (isFinishing()) {
                    TRACE("isFinishing");
                    Util.removeCache();
                    Util.removeCacheFiles();
                    App.stop();
                }
            }
        };
        view().queueEvent(r);
        mGLView.onPause();
        // Checked on the UI thread as well, to tear down the Play Games hook when finishing.
        if(isFinishing()){
            TRACE("isFinishing");
            destroyPlayGames();
        }
        stopPlayGames();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the screen is locked, resuming waits for ACTION_USER_PRESENT; ScreenLock.onReceive
        // then repeats these same steps.
        if(m_screenLock.onResume())return;
        mGLView.onResume();
        TRACE("onResume()");
        Runnable r = new Runnable() {
            @Override
            public void run() {
                App.resume();
            }
        };
        // App.resume is queued after mGLView.onResume so that it runs on the GL thread once the
        // view has restarted.
        view().queueEvent(r);
        // Each resume counts toward the display rule in showgoodAd.
        showgoodAd();
        checkVerUp();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Runs the Play Games teardown before super.onDestroy.
        destroyPlayGames();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // App.gc runs on the GL thread, like every other App call in this class.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                App.gc();
            }
        };
        view().queueEvent(r);
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        onActivityResultPlayGames(request,response,data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Anything other than portrait, including an undefined orientation, is treated as
        // landscape: direction 1 with fullscreen on. Portrait gives direction 0 with fullscreen
        // off.
        if(newConfig.orientation != Configuration.ORIENTATION_PORTRAIT)
        {
            TRACE("横画面");
            mGLView.onDirectionEvent(1, false);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
            TRACE("縦画面");
            mGLView.onDirectionEvent(0, false);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The GLView sees every key first; only keys it does not consume reach the default
        // dispatch, such as the back key closing the activity.
        if(mGLView.onKeyEvent(event))return true;
        return super.dispatchKeyEvent(event);
    }

    /**
     * Called from the lifecycle methods above; with these empty bodies, those calls have no
     * effect.
     */
    void startPlayGames(){}
    void stopPlayGames(){}
    void  destroyPlayGames(){}
    void initPlayGames(){}

    void onActivityResultPlayGames(int request, int response, Intent data){}

    void showRankingBoard(){}

    void sendLeaderBoard(int swin_pct,int swin_times){}
    void sendLeaderBoard2(int rate){}

    void showAchievements(){}

    void unlockAchievement(String achievementId){}

    void incrementAchievement(String achievementId, int numSteps){}

    void onSignIn(){}
    void onSignOut(){}

    /**
     * Always returns false in this class.
     */
    boolean isUseGooglePlayGamse(){return false;}

    /**
     * Tracks whether the activity resumed behind the keyguard, so the real resume can run after
     * the user unlocks the screen.
     */
    private ScreenLock m_screenLock = new ScreenLock();
//--------------------------------------------------------------------------
    private class ScreenLock extends BroadcastReceiver {
        /**
         * True exactly while this receiver is registered. onPause and onReceive both clear it
         * together with unregistering, so neither path unregisters twice.
         */
        boolean m_isScreenLocked = false;
        /**
         * Returns false when the keyguard is not active, so onResume continues normally. Otherwise
         * it registers for ACTION_USER_PRESENT and returns true, which makes onResume return
         * early.
         */
        boolean onResume(){
            KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if( !myKM.inKeyguardRestrictedInputMode() ) {
                return false;// ロックされてない場合
            }
            TRACE("ScreenLock::onResume:");
            registerReceiver(this, new IntentFilter(Intent.ACTION_USER_PRESENT));
            m_isScreenLocked = true;
            return true;
        }

        /**
         * Returns true only when a deferred resume is still pending; the caller then skips the
         * pause steps, because nothing was resumed.
         */
        boolean onPause(){
            if (!m_isScreenLocked) return false;
            TRACE("ScreenLock::onPause:");
            unregisterReceiver(this);
            m_isScreenLocked = false;
            return true;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            TRACE("ScreenLock::onReceive:");
            Main.this.unregisterReceiver(this);
            m_isScreenLocked = false;
            mGLView.onResume();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    App.resume();
                }
            };
            view().queueEvent(r);
            showgoodAd();
            checkVerUp();
        }
    }


    //-------------------------------------------------------------------------
    //  課金コンテキスト
    class endPurchaseEventQueue implements Runnable
    {
        int res;
        public endPurchaseEventQueue(int b) {
            res = b;
        }
        @Override
        public void run() {
            App.endPurchase(res);
        }
    }

    //アイテムの状態を反映させる
    class addPurchaseEventQueue implements Runnable
    {
        String code,price;
        public addPurchaseEventQueue(String code1,String price1) {
            this.code = code1;
            this.price = price1;
        }
        @Override
        public void run() {
            App.addPurchase(code, price);
        }
    }

    /**
     * Carries the item code and the vcode value to App.setPurchaseState on the GL thread.
     */
    class setPurchaseStateEventQueue implements Runnable
    {
        String code,vcode;
        public setPurchaseStateEventQueue(String code1,String vcode1) {
            this.code = code1;
            this.vcode = vcode1;
        }
        @Override
        public void run() {
            App.setPurchaseState(code,vcode);
        }
    }

    //コールバック
    PurchaseActivity.Callback paCallback = new PurchaseActivity.Callback(){
        @Override
        public void onPurchaseEnd(int res) {
            view().queueEvent(new endPurchaseEventQueue(res));
        }
        @Override
        public void onPurchaseAddInfo(String code, String price)
        {
            view().queueEvent(new addPurchaseEventQueue(code,price));
        }
        @Override
        public void onPurchaseSetState(String code,String vcode)
        {
            // The code "none" means nothing is purchased, so the good ad is enabled; any other
            // code disables it. This runs on the callback's own thread, before the state reaches
            // App.
            if( code.equals("none")==true ){
                setGoodAdUse(true);
                TRACE("課金状態でないのでgoodad有効に");
            }else{
                setGoodAdUse(false);
                TRACE("課金状態なのでgoodad無効に");
            }
            view().queueEvent(new setPurchaseStateEventQueue(code,vcode));
        }
    };
}
