/*
 * Static helpers that the rest of the app calls for debug tracing (only when Main.DEBUG_T is set),
 * memory and bar-size dumps, cache and file cleanup, text saving, locale and version queries,
 * screen-size math, hashing, JSON field reads and CAes-based string encoding. The screen helpers
 * build on each other: getViewSize combines getRealScreenSize, getScreenSize and the bar-height
 * lookups into a portrait-oriented size. Most methods from the ranking section onward forward to
 * same-named or similar methods on Main.app() and keep nothing themselves. Util has no fields, so
 * every method works only from its arguments, the platform and Main.app().
 */
package unbalance;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

class Util {
	//////////////////////////////////////////////////////////////////////////
	// デバッグログ出力
	//////////////////////////////////////////////////////////////////////////
	static void TRACE(String format, Object... args){
		// String.format runs only when Main.DEBUG_T is set, so disabled tracing skips the
		// formatting; every line goes to logcat at debug level under the tag hf_free.
		if ( Main.DEBUG_T ) {
			Log.d("hf_free", String.format(format, args));
		}
	}

	//////////////////////////////////////////////////////////////////////////
	// メモリ情報の取得
	//////////////////////////////////////////////////////////////////////////
	static void tarceMemoryInfo(final Context context) {
		// Logs system-wide memory from ActivityManager first, then the process figures from the
		// two helpers below.
		final ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

		ActivityManager.MemoryInfo		mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		// availMem and threshold are in bytes, so dividing by 1024.0f prints kilobytes; lowMemory
		// is turned into 1 or 0 because %d cannot format a boolean and would throw.
		TRACE("availMem=%fKB", mi.availMem / 1024.0f);
		TRACE("lowMemory=%d", mi.lowMemory ? 1 : 0);
		TRACE("threshold=%fKB", mi.threshold / 1024.0f);

		traceRuntimeMemoryInfo();
		traceDebugMemoryInfo();

		// An empty trace line separates one dump from the next.
		TRACE("");
	}

	static void traceRuntimeMemoryInfo() {
		// Runtime values are in bytes and print as KB: totalMemory is the heap reserved now,
		// freeMemory the unused part of it, and maxMemory the limit it may grow to.
		final Runtime runtime = Runtime.getRuntime();
		TRACE("totalMemory=%fKB", runtime.totalMemory() / 1024.0f);
		TRACE("freeMemory=%fKB", runtime.freeMemory() / 1024.0f);
		TRACE("maxMemory=%fKB", runtime.maxMemory() / 1024.0f);
	}

	static void traceDebugMemoryInfo() {
		// The native heap sizes also come in bytes and print as KB.
		TRACE("getNativeHeapFreeSize=%fKB", Debug.getNativeHeapFreeSize() / 1024.0f);
		TRACE("getNativeHeapAllocatedSize=%fKB", Debug.getNativeHeapAllocatedSize() / 1024.0f);
		TRACE("getNativeHeapSize=%fKB", Debug.getNativeHeapSize() / 1024.0f);

		final Debug.MemoryInfo mi = new Debug.MemoryInfo();
		Debug.getMemoryInfo(mi);
		// Debug.MemoryInfo fields are already in kilobytes, so the same division by 1024 yields MB
		// here; for example, dalvikPss 20480 prints 20.000000MB.
		TRACE("dalvikPrivateDirty=%fMB", mi.dalvikPrivateDirty / 1024.0f);
		TRACE("dalvikPss=%fMB", mi.dalvikPss / 1024.0f);
		TRACE("dalvikSharedDirty=%fMB", mi.dalvikSharedDirty / 1024.0f);
		TRACE("nativePrivateDirty=%fMB", mi.nativePrivateDirty / 1024.0f);
		TRACE("nativePss=%fMB", mi.nativePss / 1024.0f);
		TRACE("nativeSharedDirty=%fMB", mi.nativeSharedDirty / 1024.0f);
		TRACE("otherPrivateDirty=%fMB", mi.otherPrivateDirty / 1024.0f);
		TRACE("otherPss=%fMB", mi.otherPss / 1024.0f);
		TRACE("otherSharedDirty=%fMB", mi.otherSharedDirty / 1024.0f);
		TRACE("getTotalPrivateDirty=%fMB", mi.getTotalPrivateDirty() / 1024.0f);
		TRACE("getTotalPss=%fMB", mi.getTotalPss() / 1024.0f);
		TRACE("getTotalSharedDirty=%fMB", mi.getTotalSharedDirty() / 1024.0f);
	}

	//////////////////////////////////////////////////////////////////////////
	// 外部ストレージのベースディレクトリ
	//////////////////////////////////////////////////////////////////////////
	static String getPathForSD() {
		// Builds <external storage root>/Android/data/<package>/files by string concatenation
		// alone; no directory is created or checked.
		return Environment.getExternalStorageDirectory()
				+ "/Android/data/" + Main.app().getPackageName()
				+ "/" + "files";
	}

	static String getPathForSD( final String s ) {
		// Example: s = "save.dat" gives the path above followed by "/save.dat".
		return getPathForSD() + "/" + s;
	}

	//////////////////////////////////////////////////////////////////////////
	// キャッシュ関連のファイル削除
	//////////////////////////////////////////////////////////////////////////
	static void	removeCacheFiles() {
		// Clears the cache folder under internal files and the one under the external files path,
		// one directory level each.
		removeFiles( new File(Main.app().getFilesDir(), "cache") );
		removeFiles( new File(Util.getPathForSD(), "cache") );
	}

	//////////////////////////////////////////////////////////////////////////
	// ファイルのキャッシュ削除
	//////////////////////////////////////////////////////////////////////////
	static void	removeCache() {
		// The two WebView cache folders are emptied first because File.delete removes only empty
		// directories; the pass over the cache root that follows can then delete them as well,
		// while any subfolder that still holds files is left and traced as an error.
		removeFiles( new File(Main.app().getCacheDir(), "webviewCacheChromium") );
		removeFiles( new File(Main.app().getCacheDir(), "webviewCache") );

		// A File built with an empty child name points at the cache directory itself.
		removeFiles( new File(Main.app().getCacheDir(), "") );
		// The databases folder beside the cache directory is only listed into the trace; nothing
		// in it is deleted.
		checkFiles( new File(Main.app().getCacheDir().getParent(), "databases") );
	}

	static void	checkFiles( final File dir ) {
		// Returns without output when dir is missing or is a plain file; otherwise traces each
		// entry name without descending into subfolders.
		TRACE("path: %s", dir.getPath());
		if ( !dir.exists() ) {
			return;
		}
		if ( !dir.isDirectory() ) {
			return;
		}

		// ディレクトリ内ファイル名の出力
		final String[]	names = dir.list();
		for ( String name : names ) {
			TRACE("Util::checkFiles() filename='%s'", name);
		}
	}

	static void	removeFiles( final File dir ) {
		TRACE("path: %s", dir.getPath());
		if ( !dir.exists() ) {
			return;
		}
		if ( !dir.isDirectory() ) {
			return;
		}

		// ディレクトリ内ファイルの削除
		final String[]	names = dir.list();
		// Deletes one level only: plain files and empty subfolders are removed, a non-empty
		// subfolder fails delete and is traced with [ERROR], and the loop moves on to the next
		// name.
		for ( String name : names ) {
			TRACE("Util::removeFiles() filename='%s'", name);
			final File file = new File(dir, name);
			if ( !file.delete() ) {
				TRACE("[ERROR] Util::removeFiles() filename='%s'", name);
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////
	// テキストの保存関連（追加フラグ付き）
	//////////////////////////////////////////////////////////////////////////
	static boolean	saveText( final String path, final String data, final String encode, final boolean append ) {
		final File file = new File(path);
		// Missing parent folders are created first so a new path can be written; append true adds
		// to the end of the file, false replaces it.
		file.getParentFile().mkdirs();
		try (final FileOutputStream fout = new FileOutputStream(file, append)) {
			// encode is a charset name such as UTF-8; an unknown name throws inside the try and
			// the method returns false, as does any write failure.
			final OutputStreamWriter owtr = new OutputStreamWriter(fout, encode);
			final BufferedWriter br = new BufferedWriter(owtr);
			br.write(data);
			br.flush();
			// Closing the BufferedWriter flushes and closes the whole writer chain, fout included.
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	static boolean	saveText( final String path, final String data, final String encode ) {
		// Always overwrites rather than appends.
		return saveText( path, data, encode, false );
	}

	//////////////////////////////////////////////////////////////////////////
	// アプリケーションのバージョン文字列取得
	//////////////////////////////////////////////////////////////////////////
	static String	getAppVerStr() {
		// "0.0.0" is what the caller gets when the package lookup throws.
		String str = "0.0.0";
		try {
			final PackageInfo packageInfo = Main.app().getPackageManager().getPackageInfo(Main.app().getPackageName(),
					PackageManager.GET_META_DATA);
			str = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	//////////////////////////////////////////////////////////////////////////
	// 言語判定
	//////////////////////////////////////////////////////////////////////////
	static boolean	isDefLang( final String lang ) {
		// Only the language code is compared, so with a zh_TW default isDefLang("zh") is true and
		// isDefLang("zh_TW") is false.
		return Locale.getDefault().getLanguage().equals(lang);
	}

	//////////////////////////////////////////////////////////////////////////
	// 言語判定
	//////////////////////////////////////////////////////////////////////////
	static String	getAppleLanguage() {
		final Locale locale = Locale.getDefault();
		final String lang = locale.getLanguage();
		// Locale.equals compares the whole locale, so only exactly zh_CN or zh_TW gets a script
		// suffix: zh_CN gives "zh-Hans", zh_TW gives "zh-Hant", and zh_HK or plain zh return just
		// "zh".
		if ( locale.equals( Locale.SIMPLIFIED_CHINESE) ) {
			// 簡体字中国語
			return lang + "-Hans";
		} else
		if ( locale.equals( Locale.TRADITIONAL_CHINESE) ) {
			// 繁体字中国語
			return lang + "-Hant";
		}
		return lang;
	}

	//////////////////////////////////////////////////////////////////////////
	// リソースIDから文字列取得
	//////////////////////////////////////////////////////////////////////////
	static String	getStringFromResourceID( final int id ) {
		// An id that names no string resource makes getString throw Resources.NotFoundException.
		return Main.app().getResources().getString(id);
	}

	//////////////////////////////////////////////////////////////////////////
	// 実画面サイズの取得（API 14以降）
	//////////////////////////////////////////////////////////////////////////
	static Point getRealScreenSize() {
		final Display disp = Main.app().getWindowManager().getDefaultDisplay();
		final Point size = new Point();

		// API 17 and up read the full physical size including system bars; API 14 to 16 reach the
		// same values through the reflective getRawWidth and getRawHeight calls; below 14, or if
		// reflection throws, the Point keeps its initial 0,0, or keeps only the width when the
		// height call is the one that fails.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
			// APIレベル17以上
			disp.getRealSize(size);
		} else
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
			// APIレベル14以上＆17未満
			try {
				final Method raw_width  = Display.class.getMethod("getRawWidth");
				size.x = (Integer) raw_width.invoke(disp);

				final Method raw_height = Display.class.getMethod("getRawHeight");
				size.y = (Integer) raw_height.invoke(disp);
			} catch (Exception e) {
				// nop
			}
		}

		return size;
	}

	//////////////////////////////////////////////////////////////////////////
	// 画面サイズの取得
	//////////////////////////////////////////////////////////////////////////
	static Point getScreenSize() {
		final Display disp = Main.app().getWindowManager().getDefaultDisplay();
	    final Point size = new Point();
	    // getSize gives the usable area, which leaves out a visible navigation bar, and
	    // getViewSize compares it with the real size to detect that bar.
	    disp.getSize(size);
	    return size;
	}

	static int getNavigationBarHeight() {
		int value = 0;
		// getIdentifier returns 0 when the framework has no dimen of this name, which leaves the
		// result at 0; otherwise it is the pixel size for the current density.
		final int id = Main.app().getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		if ( id > 0 ) {
			// デバイス画面のナビゲーションバーのサイズを返します。
			value = Main.app().getResources().getDimensionPixelSize(id);
		}
		return value;
	}

	static int getNavigationBarHeightLandscape() {
		int value = 0;
		// Same lookup for the landscape variant of the bar height, with 0 when the dimen is
		// absent.
		final int id = Main.app().getResources().getIdentifier("navigation_bar_height_landscape", "dimen", "android");
		if ( id > 0 ) {
			// デバイス画面のナビゲーションバーのサイズを返します。
			value = Main.app().getResources().getDimensionPixelSize(id);
		}
		return value;
	}

	static int getNavigationBarWidth() {
		int value = 0;
		final int id = Main.app().getResources().getIdentifier("navigation_bar_width", "dimen", "android");
		if ( id > 0 ) {
			// デバイス画面のナビゲーションバーの幅を返します。
			value = Main.app().getResources().getDimensionPixelSize(id);
		}
		return value;
	}

	static int getStatusBarHeight() {
		int value = 0;
		final int id = Main.app().getResources().getIdentifier("status_bar_height", "dimen", "android");
		if ( id > 0 ) {
			// デバイス画面のステータスバーのサイズを返します。
			value = Main.app().getResources().getDimensionPixelSize(id);
		}
		return value;
	}

	static void dumpBarSize() {
		// Trace only; the four values are not stored anywhere.
		final int navigationBarHeight          = getNavigationBarHeight();
		final int navigationBarHeightLandscape = getNavigationBarHeightLandscape();
		final int navigationBarWidth           = getNavigationBarWidth();
		final int statusBarHeight              = getStatusBarHeight();

		TRACE("dumpBarSize: navigationBarHeight=%d", navigationBarHeight);
		TRACE("dumpBarSize: navigationBarHeightLandscape=%d", navigationBarHeightLandscape);
		TRACE("dumpBarSize: navigationBarWidth=%d", navigationBarWidth);
		TRACE("dumpBarSize: statusBarHeight=%d", statusBarHeight);
	}

	/**
	 * ステータスバー、ナビゲーションバーを除いた縦向き基準の表示領域サイズを取得
	 * @return 幅（短辺）と高さ（長辺）
	 */
	static Point getViewSize() {
		final Point pp = new Point();// 求めたサイズ（幅・高さ）
		final Point rs = getRealScreenSize();	// 取得（OS）端末の実際のpixel
		final Point ws = getScreenSize();		// 取得（OS）ActionBarなど含めた画面の有効サイズpixel

		// 実サイズが有効サイズより大きければナビゲーションバーが表示されている
		final boolean isShown = (rs.x > ws.x || rs.y > ws.y);
		// Example: real 1080x1920 against usable 1080x1794 sets isShown, so x = 1080 and y = 1920
		// minus the navigation bar height; a 126 px bar gives y = 1794.
		if ( isShown ) {
			// min and max put the short side in x and the long side in y whatever the current
			// rotation, so a landscape 1920x1080 reading still yields width 1080.
			pp.x = Math.min(rs.x, rs.y);
			// ナビゲーションバー分だけ短くなる
			pp.y = Math.max(rs.x, rs.y) - getNavigationBarHeight();
		} else {
			pp.x = Math.min(ws.x, ws.y);
			pp.y = Math.max(ws.x, ws.y);
		}

		// Reads the flags of the window from Main.app(); when FLAG_FULLSCREEN is clear, the status
		// bar height is removed as well, e.g. 1794 - 63 = 1731.
		final boolean isNoFullScreen = (Main.app().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
		if ( isNoFullScreen ) {
			// ステータスバー表示の場合、ステータスバーの高さ分だけ短くなる
			pp.y -= getStatusBarHeight();
		}

		return pp;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// タブレット判定
	// ///////////////////////////////////////////////////////////////////////////
	static boolean	isTablet( int x, int y ) {
		// x and y are pixels; the shorter one is converted to dp as px * 160 / densityDpi with
		// integer division, so 1200 px at 320 dpi gives 600 dp and counts as a tablet, while 1199
		// px gives 599 and does not.
		final int shortSize = Math.min(x, y);

		int densityDpi = Main.app().getResources().getDisplayMetrics().densityDpi;
		float density  = Main.app().getResources().getDisplayMetrics().density;
		// dpdefault density DisplayMetrics の 160 を基準にしている
		final int densitydef = DisplayMetrics.DENSITY_DEFAULT;// 160

		// 画面短辺が600dp以上かを基準にする
		int shortSizeDp = (shortSize * densitydef / densityDpi);

		// density is read only for this trace line; the decision itself uses densityDpi.
		TRACE("isTablet: shortSize=%d densityDpi=%d shortSizeDp=%d density=%f densitydef=%d", shortSize, densityDpi, shortSizeDp, density, densitydef);

		return shortSizeDp >= 600;
	}

	static void	afSendTrackEvent( final String eventName ) {
		// Only writes a trace line; no analytics call is made here.
		TRACE("afSendTrackEvent : イベント名:%s", eventName);
	}

	static void	afSendTrackEventQuantity1( final String eventName, final int value ) {
		// Like afSendTrackEvent, this only traces the name and value.
		TRACE("afSendTrackEventQuantity1 : イベント名:%s 値:%d", eventName, value);
	}

	static void appsFlyerSendEventPurchase(){
		// Sends a PURCHASE event through the AppsFlyer SDK with the same values on every call:
		// revenue 120 and content id hf_subscription.
		Map<String, Object> eventValue = new HashMap<>();
		eventValue.put("af_revenue", 120); //売り上げ
		eventValue.put("af_content_id", "hf_subscription"); //プロダクトコードなど
		AppsFlyerLib.getInstance().logEvent(Main.app().getApplicationContext(), AFInAppEventType.PURCHASE, eventValue);
	}

	public static void fbaLogEventSelectContent( final String content_type, final String content_id ) {
		Main.app().fbaLogEventSelectContent(content_type, content_id);
	}

	static String	getUUID() {
		// A random version 4 UUID as 36-character text with hyphens, different on each call.
		return UUID.randomUUID().toString();
	}

	static String	getHashValue( final String algorithm, final String MyString ) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Hashes the string's bytes in the platform default charset.
		md.update(MyString.getBytes());

		StringBuilder digest = new StringBuilder();
		for ( byte b : md.digest() ) {
			// %02x on a byte gives two lowercase hex digits, negative bytes included (byte -1
			// prints "ff"), so a SHA-256 result is always 64 characters.
			digest.append(String.format("%02x", b));
		}
		return digest.toString();
	}

	static String	getSha256( final String MyString ) {
		return Util.getHashValue( "SHA-256", MyString );
	}

	static String getOSverString() {
		return "Android " + android.os.Build.VERSION.RELEASE;
	}

	static int	getDateNum() {
		int value = 0;
		final Calendar calendar = Calendar.getInstance();
		// Packs the local date as YYYYMMDD into one int; Calendar.MONTH counts from 0, hence the
		// +1, so month index 0 contributes 100.
		value += calendar.get(Calendar.YEAR) * 10000;
		value += (calendar.get(Calendar.MONTH) + 1) * 100;
		value += calendar.get(Calendar.DATE);
		TRACE("日付(数字):%d", value);
		return value;
	}

	static int  getJsonValueInt( final String json, final String key ) {
		// -1 is returned for invalid JSON, a missing key or a value that cannot be read as an int,
		// so a stored -1 cannot be told apart from a failure.
		int value = -1;
		try {
			value = (new JSONObject(json)).getInt(key);
		} catch (JSONException e) {
		}
		TRACE("getJsonValueInt jsonテキスト:%s", json);
		TRACE("キー:%s 値:%d", key, value);
		return value;
	}

	static int  getJsonValueInt2( final String json, final String key1, final String key2 ) {
		int value = -1;
		try {
			// Reads json[key1][key2]; any missing level or wrong type gives -1.
			value = (new JSONObject(json)).getJSONObject(key1).getInt(key2);
		} catch (JSONException e) {
		}
		TRACE("getJsonValueInt2 jsonテキスト:%s", json);
		TRACE("キー:(%s,%s) 値:%d", key1, key2, value);
		return value;
	}

	static String  getJsonValueString( final String json, final String key ) {
		// Stays null when the JSON cannot be parsed or the key is absent.
		String value = null;
		try {
			value = (new JSONObject(json)).getString(key);
		} catch (JSONException e) {
		}
		TRACE("getJsonValueInt jsonテキスト:%s", json);
		TRACE("キー:%s 値:%s", key, value);
		return value;
	}

	static String  getEncodeString( final String src, final String key0 ) {
		String value = null;
		try {
			// CAes receives the key first and the text second; any exception leaves the result
			// null.
			value = CAes.encrypt(key0, src);
		} catch (Exception e) {
			// nop
		}
		TRACE("キー:%s エンコード:%s", key0, value);
		return value;
	}

	static String  getDecodeString( final String src, final String key0 ) {
		String value = null;
		try {
			// Same argument order as the encode path, and null on any exception.
			value = CAes.decrypt(key0, src);
		} catch (Exception e) {
			// nop
		}
		TRACE("キー:%s エンコード:%s", key0, value);
		return value;
	}

	static String  getEncodeToStringBase64( final String src ) {
		// Both Base64 wrappers pass the text straight to CAes and only add before-and-after
		// traces.
		final String value = CAes.getEncodeToStringBase64(src);
		TRACE("base64 エンコード前:%s", src);
		TRACE("base64 エンコード後:%s", value);
		return value;
	}

	static String  getDecodeToStringBase64( final String src ) {
		final String value = CAes.getDecodeToStringBase64(src);
		TRACE("base64 デコード前:%s", src);
		TRACE("base64 デコード後:%s", value);
		return value;
	}

	/**
	 * find() succeeds on any matching substring, so regex "[0-9]" accepts "ab1"; use ^ and $ for a
	 * whole-string match. The pattern is compiled again on each call, and an invalid regex throws.
	 */
	static boolean	isStringCheck(String value, String regex){
		// 正規表現に一致する部分があるかを判定
		return Pattern.compile(regex)
				.matcher(value)
				.find();
	}

	//unb_ranking2用処理
	static void	sendUnbRankingData( final String json, final int status_type ) {
		// Traces the JSON, then hands it and status_type unchanged to Main.app().
		TRACE("jsonテキスト>> %s", json);
		Main.app().sendUnbRankingJsonData(json, status_type);
	}

	/**
	 * These three getters take a status_type and read the answer from Main.app(); Util keeps no
	 * copy of it.
	 */
	static boolean	isDataBusy(final int status_type) {
		return Main.app().isDataBusy(status_type);
	}

	static String	getDataText(final int status_type) {
		return Main.app().getDataText(status_type);
	}

	static int		getDataResCode(final int status_type) {
		return Main.app().getDataResCode(status_type);
	}

	//unb_ranking2用処理
	static void	sendUnbRankingUsersCreate( final String json ) {
		TRACE("jsonテキスト>> %s", json);
		Main.app().sendUnbRankingJsonUsersCreate( json );
	}

	//unb_ranking2用処理
	static void	sendUnbRankingUsersUpdate( final String json ) {
		TRACE("jsonテキスト>> %s", json);
		Main.app().sendUnbRankingJsonUsersUpdate( json );
	}

	//unb_ranking2用処理
	static void	sendUnbRankingUsersName( final String json ) {
		TRACE("jsonテキスト>> %s", json);
		Main.app().sendUnbRankingUsersName( json );
	}

	//unb_ranking2用処理
	static void	sendTakeoverCodeGet( final String json ) {
		TRACE("jsonテキスト>> %s", json);
		Main.app().sendTakeoverCodeGet( json );
	}

	static void	sendTakeoverReq(final String uuid, final String gameid, final String password) {
		TRACE("uuid>> %s", uuid);
		TRACE("ゲームID>> %s", gameid);
		TRACE("パスワード>> %s", password);
		Main.app().sendTakeoverReq(uuid, gameid, password);
	}

	//実績の送信用処理
	static void	sendAchievementData( final String json ) {
		TRACE("jsonテキスト>> %s", json);
		Main.app().sendAchievementData( json );
	}

	//ユーザデータの通信処理
	static boolean	isUsersBusy(){
		// The Users getters read their state from Main.app() and take no key.
		return Main.app().isUsersBusy();
	}

	static String	getUsersText(){
		return Main.app().getUsersText();
	}

	static int		getUsersResCode(){
		return Main.app().getUsersResCode();
	}

	//データ名前変更用の処理
	static void		startInputNameChange( final String title, final String str ){
		// The three dialog starters pass the title and initial text unchanged to Main.app().
		Main.app().startInputNameChange(title, str);
	}

	static void		startInputGameid( final String title, final String str ){
		Main.app().startInputGameid(title, str);
	}

	static void		startInputTakeoverPassword( final String title, final String str ){
		Main.app().startInputTakeoverPassword(title, str);
	}

	//ダイアログ処理が終わったか調べる処理
	static boolean	isInputNameChangeBusy(){
		return Main.app().isBusyInputNameChange();
	}

	static String	getInputNameChangeText(){
		return Main.app().getStrInputNameChange();
	}

	static int		getInputNameChangeResCode() {
		return Main.app().getResCodeInputNameChange();
	}


	//ランキング取得用処理
	static void sendUnbRankingGetRanking( final String json, final int status_type ){
		// Unlike the other send helpers, this one writes no trace before forwarding.
		Main.app().sendUnbRankingGetRanking(json, status_type);
	}

	static boolean	isGetRankBusy(){
		return Main.app().isGetRankBusy();
	}

	static String	getGetRankText(){
		return Main.app().getGetRankText();
	}

	static int		getGetRankResCode() {
		return Main.app().getGetRankResCode();
	}


	//rawだとbyteがあるので、それを変換する処理
	public static String getStringData(byte[] data, String encoding) {
		// Returns "" rather than null when the charset name is unknown or data is null, since
		// every exception is swallowed.
		String value = "";
		try {
			value = new String(data, encoding);
		} catch (Exception e) {
			//nop
		}
		return value;
	}

	// usb_debugモードの確認用処理
	public static boolean isUsbDebugMode() {
		// The result comes entirely from Main.app().isDebugMode().
		return Main.app().isDebugMode();
	}

	static void startPostJsonHeaderBasic(String url, String token, String postData ){
		// Both post helpers take url, token and body in the same order; the NoWait variant calls a
		// separate method on Main.app().
		Main.app().startPostJsonHeaderBasic(url, token, postData);
	}

	static void startPostJsonHeaderBasicNoWait(String url, String token, String postData ){
		Main.app().startPostJsonHeaderBasicNoWait(url, token, postData);
	}

	static String getFirebaseToken() {
		return Main.app().getFirebaseToken();
	}

	/**
	 * The three Uac getters read their state from Main.app() and keep nothing here.
	 */
	static boolean	isUacBusy(){
		return Main.app().isUacBusy();
	}
	static String	getUacStr(){
		return Main.app().getUacStr();
	}
	static int		getUacRes() {
		return Main.app().getUacRes();
	}
}
