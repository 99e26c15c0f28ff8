/*
 * Connects the game to Google Play Billing through the shared TrivialDriveRepository. onCreate
 * watches the repository's setup, SKU-details and billing flow flags, and when the last two finish
 * it passes their outcome to onInAppBillingFinished. That method drives the setup, auth and
 * purchase sequence and reports an integer result through Callback. A request sets m_isBusy and
 * the next completion clears it, so SK_isBusy combines that flag with the three mirrored flow
 * flags. startAuth writes SKU details and purchase state into the static STORE_ITEMS, which
 * SK_getProducts and requestPurchaseInfo then turn into JSON.
 */
package unbalance;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.sample.android.trivialdrivesample.TrivialDriveApplication;
import com.sample.android.trivialdrivesample.TrivialDriveRepository;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.daldaro.android.hf_free.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//課金アクティビティ
public abstract class PurchaseActivity extends LifecycleActivity
{
	static final String TAG = "InAppBillingActivity";

	static boolean _isBusy = false;

	static final boolean USE_DEBUG = false;

	// デバッグ出力 (無効)
	static void TRACE(String format, Object... args)
	{
	}

	/**
	 * Like TRACE, LOG and STACK do nothing with their argument. Java still evaluates arguments
	 * before the call, though, so calls written inside a TRACE argument, such as
	 * canPurchase(...).getValue() or the CAes decode, still run.
	 */
	static void LOG(String message)
	{
	}

	static void STACK(Exception e)
	{
	}

	/**
	 * Set in onCreate and dereferenced by nearly every other method, so none of them may run
	 * before onCreate.
	 */
	TrivialDriveRepository m_tdr;

	//消費するステータス
	Status m_consumeFromStatus = Status.None;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_tdr = ((TrivialDriveApplication) getApplication()).appContainer.trivialDriveRepository;
		// The setup observer only mirrors its flag into m_flowInProcess and reports no completion,
		// so setup progress shows up only through SK_isBusy.
		m_tdr.billingDataSource().getSetupFlowInProcess().observe(this, isInProcess -> {
			TRACE("isSetupFlowInProcess=%s", isInProcess);
			
			// LiveData hands the current value to an observer again whenever it becomes active.
			// Comparing against the mirrored flag drops those repeats, so a finish is reported
			// once per true-to-false transition.
			boolean changed = (m_flowInProcess.isSetup != isInProcess);
			m_flowInProcess.isSetup = isInProcess;
			if (changed && isInProcess) {
			}
		});
		m_tdr.billingDataSource().getSkuDetailsFlowInProcess().observe(this, isInProcess -> {
			TRACE("isSkuDetailsFlowInProcess=%s", isInProcess);
			boolean changed = (m_flowInProcess.isSkuDetails != isInProcess);
			m_flowInProcess.isSkuDetails = isInProcess;
			// The end of the details flow is reported as SetupSuccess or SetupFail. SetupSuccess
			// calls SK_startAuth again, so STORE_ITEMS receive details that arrived after the
			// first auth pass.
			if (changed && (! isInProcess)) {
				//詳細成功/失敗
				onInAppBillingFinished((m_tdr.billingDataSource().getSkuDetailsErrorMessage() != null) ? Status.SetupFail : Status.SetupSuccess);
			}
		});
		m_tdr.billingDataSource().getBillingFlowInProcess().observe(this, isInProcess -> {
			TRACE("isBillingFlowInProcess=%s", isInProcess);
			boolean changed = (m_flowInProcess.isBilling != isInProcess);
			m_flowInProcess.isBilling = isInProcess;
			// The end of the billing flow becomes PurchaseSuccess only when the data source has no
			// purchase error message.
			if (changed && (! isInProcess)) {
				//購入成功/失敗
				onInAppBillingFinished((m_tdr.billingDataSource().getPurchaseErrorMessage() != null) ? Status.PurchaseFail : Status.PurchaseSuccess);
			}
		});

		getLifecycle().addObserver(m_tdr.getBillingLifecycleObserver());

		//スタートセットアップ
		startSetup();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The release helper runs before super.onDestroy while the activity is still intact.
		releaseBillingHelper();
		
		super.onDestroy();
	}

	/**
	 * Set by the first SetupSuccess and never cleared in this class, so later SK_startAuth calls
	 * skip setup.
	 */
	boolean m_isSetupDone = false;
	boolean m_isAuthDone = false;
	boolean m_isBusy = false;

	/**
	 * True while a request started here is unanswered or any of the three repository flows is
	 * running.
	 */
	boolean SK_isBusy() {
		return (m_isBusy || m_flowInProcess.isBusy());
	}
	
	void SK_startAuth()
	{
		// Requests that arrive while busy are dropped, not queued, so the caller has to retry.
		if (m_isBusy) {
			TRACE("SK_startAuth: [WAITING]");
		} else if (! m_isSetupDone) {
			// startSetup completes synchronously, and its SetupSuccess calls SK_startAuth again,
			// which then reaches startAuth.
			startSetup();
		} else {
			TRACE("SK_startAuth:");
			m_isBusy = true;
			startAuth();
		}
	}

	/**
	 * 商品情報をJSON文字列で返す（失敗時は null）
	 */
	String SK_getProducts()
	{
		// Produces {"items":[...]} with one object per store item that has details. Items without
		// details are left out, so the array can be shorter than STORE_ITEMS or empty.
		JSONObject result;
		
		try {
			result = new JSONObject();
			JSONArray items = new JSONArray();
			for (int i = 0; i < TrivialDriveRepository.STORE_ITEMS.length; i ++) {
				TrivialDriveRepository.StoreItem storeItem = TrivialDriveRepository.STORE_ITEMS[i];
				if (storeItem.details != null) {
					JSONObject item = new JSONObject();
					item.put("itemID", storeItem.itemID);
					item.put("value", storeItem.value);
					
					item.put("productIdentifier", storeItem.sku);
					item.put("title", storeItem.details.getTitle());
					item.put("description", storeItem.details.getDescription());
					// Whole currency units by long division, which truncates: 120000000 micros
					// gives 120, and 1990000 micros gives 1.
					item.put("price", storeItem.details.getPriceAmountMicros() / 1000000L);
					item.put("localizedPrice", storeItem.details.getPrice());
					items.put(item);
				}
			}
			result.put("items", items);
		} catch (JSONException e) {
			STACK(e);
			return null;
		} catch (Exception e) {
			STACK(e);
			return null;
		}
		TRACE("SK_getProducts: products=%s", result.toString());
		return result.toString();
	}

	/**
	 * Same flow as requestPurchase, but looks the item up by numeric itemID.
	 */
	void SK_startPurchase(int itemID)
	{
		TRACE("startPurchaseInAppBilling: itemID=%d", itemID);
		m_isBusy = true;

		TrivialDriveRepository.StoreItem storeItem = TrivialDriveRepository.storeItemWithID(itemID);
		List<String> autoRenewSkus = new ArrayList<>();
		List<String> otherSkus = new ArrayList<>();
		// Only subscriptions are checked. For in-app items both lists stay empty, so the purchase
		// always proceeds to buySku.
		if (storeItem.type.equals(BillingClient.SkuType.SUBS)) {
			//自動更新のスキューをリストアップ
			List<Purchase> purchases = m_tdr.billingDataSource().getPurchases(BillingClient.SkuType.SUBS);
			TRACE("SK_startPurchase: purchases=%s", purchases);
			for (Purchase purchase : purchases) {
				if (purchase.isAutoRenewing()) {
					//自動更新のSKUをリストアップ
					autoRenewSkus.add(purchase.getSkus().get(0));
				} else {
					// 再登録できないスキューをリストアップ
					otherSkus.add(purchase.getSkus().get(0));
				}
			}
		}
		// Refuses when the user holds two or more auto-renewing subscriptions or any subscription
		// that no longer renews. For example, one renewing A is allowed and replaced, one
		// cancelled B is refused, and no subscriptions means a fresh purchase.
		if (autoRenewSkus.size() > 1 || otherSkus.size() > 0) {
			//購入変更拒否
			alert(getString(R.string.STR_REREGIST_EXPLAIN));
			onInAppBillingFinished(Status.PurchaseFail);
		} else {
			try {
				// OK は変更可能
				TRACE("SK_startPurchase: canPurchase=%s", m_tdr.billingDataSource().canPurchase(storeItem.sku).getValue());
				// The single auto-renewing SKU, if any, is passed as the subscription to replace.
				// A true return means the flow started, and its result arrives later through the
				// billing observer.
				if (! m_tdr.buySku(this, storeItem.sku, (autoRenewSkus.size() > 0) ? autoRenewSkus.get(0) : null)) {
					String errorMessage = m_tdr.billingDataSource().getPurchaseErrorMessage();
					//エラーなら、
					if (errorMessage != null) {
						//警告
						alert(errorMessage);
					}
					onInAppBillingFinished(Status.PurchaseFail);
				}
			} catch (Exception e) {
				STACK(e);
				complain(e.getMessage());

				onInAppBillingFinished(Status.PurchaseFail);
			}
		}
	}

	/**
	 * Opens this package's store listing through an ACTION_VIEW intent, with no result coming back
	 * here.
	 */
	void SK_openManageSubscriptions()
	{
		TRACE("SK_openManageSubscriptions:");
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
		startActivity(i);
	}
	
	enum Status {None, SetupSuccess, SetupFail, AuthSuccess, AuthFail, PurchaseSuccess, PurchaseFail};

	/**
	 * Mirrors the repository's three flow-in-process LiveData flags. Only the observers in
	 * onCreate write these fields.
	 */
	class FlowInProcess {
		boolean isSetup = false;
		boolean isSkuDetails = false;
		boolean isBilling = false;

		boolean isBusy()
		{
			boolean result = (isSetup || isSkuDetails || isBilling);
			TRACE("FlowInProcess.isBusy: isSetup=%s isSkuDetails=%s isBilling=%s", isSetup, isSkuDetails, isBilling);
			return result;
		}
	};

	FlowInProcess m_flowInProcess = new FlowInProcess();

	//コールバックインターフェース
	public interface Callback {
		void onPurchaseSetState(String productId, String state);
		void onPurchaseAddInfo(String productId, String info);
		/**
		 * Receives 0 only for PurchaseSuccess and from initBillingHelper, and -1 for every other
		 * status in onInAppBillingFinished. requestPurchaseInfo sends 100 on success or -2 on a
		 * JSON error.
		 */
		void onPurchaseEnd(int state);
	}

	/**
	 * Stays null until setPurchaseCallback is called. onInAppBillingFinished checks for that, but
	 * checkPurchase, initBillingHelper and requestPurchaseInfo call it without a check.
	 */
	private Callback m_cb = null;

	public void setPurchaseCallback(Callback cb) {
		m_cb = cb;
	}

	/**
	 * No asynchronous setup happens here. It marks busy and reports SetupSuccess at once, and the
	 * real readiness is picked up later through the SKU-details observer.
	 */
	void startSetup()
	{
		TRACE("startSetup");
		m_isBusy = true;
		onInAppBillingFinished(Status.SetupSuccess);
	}
	
	/**
	 * For each store item, copies details and purchased state into STORE_ITEMS and tells the game
	 * state model whether each subscription renewed or expired. It finishes with AuthSuccess, or
	 * AuthFail if any item lacked details or an exception occurred.
	 */
	void startAuth()
	{
		TRACE("startAuth:");
		
		try {
			m_consumeFromStatus = Status.None;
			int errorCount = 0;

			for (int itemID = 0; itemID < TrivialDriveRepository.STORE_ITEMS.length; itemID ++) {
				TrivialDriveRepository.StoreItem storeItem = TrivialDriveRepository.STORE_ITEMS[itemID];
				//セットアップで詳細を取得
				storeItem.details = m_tdr.billingDataSource().getSkuDetails(storeItem.sku);
				// Details are null until the data source has loaded them. Such an item keeps its
				// earlier enable value, is counted as an error and gets no subscription update.
				if (storeItem.details == null) {
					TRACE("[ERROR] details=%s sku=%s", storeItem.details, storeItem.sku);
					errorCount ++;
					continue;
				}
				
				//課金状況を取得
				storeItem.enable = m_tdr.billingDataSource().isStatePurchased(storeItem.sku);

				if (storeItem.enable) {
					if (storeItem.type.equals(BillingClient.SkuType.INAPP)) {
					} else if (storeItem.type.equals(BillingClient.SkuType.SUBS)) {
						m_tdr.gameStateModel().renewSubs();
					}
				} else {
					if (storeItem.type.equals(BillingClient.SkuType.INAPP)) {
					} else if (storeItem.type.equals(BillingClient.SkuType.SUBS)) {
						m_tdr.gameStateModel().expiredSubs();
					}
				}
			}
			// Any missing details make the whole pass AuthFail. The toast appears only when the
			// data source also holds a setup error message.
			if (errorCount > 0) {
				final String errorMessage = m_tdr.billingDataSource().getSetupErrorMessage();
				TRACE("[ERROR] %s", errorMessage);
				if (errorMessage != null) {
					Toast.makeText(this, getString(R.string.STR_SETUP_ERROR), Toast.LENGTH_SHORT).show();
				}
				onInAppBillingFinished(Status.AuthFail);
			} else {
				//Complete
				onInAppBillingFinished(Status.AuthSuccess);
			}
		} catch (Exception e) {
			STACK(e);
			complain(e.getMessage());
			
			onInAppBillingFinished(Status.AuthFail);
		}
	}

	boolean isPremium()
	{
		return m_tdr.gameStateModel().isPremium();
	}

	void onInAppBillingFinished(Status status)
	{
		TRACE("onInAppBillingFinished: status=%s", status);

		// The first completion after a request clears busy. The chain from startSetup nests:
		// SetupSuccess leads to SK_startAuth, then startAuth, then AuthSuccess, and the callback
		// fires for the inner AuthSuccess before the outer SetupSuccess.
		if (m_isBusy) {
			//リクエストによる 非同期一度だけ
			m_isBusy = false;
		} else {
			//呼び出しによる 非同期
			switch (status) {
				case SetupSuccess:
					break;
				case SetupFail:
					break;
				case AuthFail:
					break;
				case AuthSuccess:
				case PurchaseSuccess:
					TRACE("onStoreKitFinished()");
					break;
				case PurchaseFail:
					break;
				case None:
				default:
					break;
			}
		}

		//同期・非同期
		int result = 0;
		// Only PurchaseSuccess leaves result at 0. It first pushes the current subscription state
		// to the callback through checkPurchase.
		switch (status) {
			case SetupSuccess:
				m_isSetupDone = true;
				//再チェック
				SK_startAuth();
				result = -1;
				break;
			case AuthSuccess:
				m_isAuthDone = true;
				result = -1;
				break;
			case PurchaseSuccess:
				if (m_cb != null) {
					checkPurchase();
				}
				break;
			default:
				result = -1;
				break;
		}

		if (m_cb != null) {
			m_cb.onPurchaseEnd(result);
		}
	}

	// Shows an alert dialog with the given error message.
	void alert(String message)
	{
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		LOG("Showing alert dialog: " + message);
		bld.create().show();
	}

	/**
	 * Shows the message in the same dialog as alert, with an "Error: " prefix.
	 */
	void complain(String message)
	{
		LOG("**** Error: " + message);
		alert("Error: " + message);
	}

	/**
	 * These ticket accessors pass straight through to the game state model and keep no state in
	 * this class.
	 */
	int SK_getTicketCount() {
		return  m_tdr.gameStateModel().SK_getTicketCount();
	}

	void SK_setTicketCount(int ticket) {
		m_tdr.gameStateModel().SK_setTicketCount(ticket);
	}

	long SK_getLastBonusTicketTime() {
		return m_tdr.gameStateModel().SK_getLastBonusTicketTime();
	}

	void SK_setTicketData(int ticketCount, long bonusTicketTime) {
		m_tdr.gameStateModel().SK_setTicketData(ticketCount, bonusTicketTime);
	}

	/**
	 * Reports subscription state from the data source's SUBS purchases. Each pass overwrites id,
	 * so the last purchase decides: for [A renewing, B not], it sends ("B","none"). With no
	 * purchases it sends ("none","none").
	 */
	private void checkPurchase(){

		List<Purchase> purchases_tmp = m_tdr.billingDataSource().getPurchases(BillingClient.SkuType.SUBS);
			TRACE("SK_startPurchase: purchases=%s", purchases_tmp);
		String id = null; //購入ID
		String renewsID = null; //継続ID
		for (Purchase purchase : purchases_tmp) {
			id = purchase.getSkus().get(0);
			renewsID = null;
			if (purchase.isAutoRenewing())renewsID = id;

			Date date = new Date(purchase.getPurchaseTime());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
			String fomattedDate = sdf.format(date);

			TRACE("有効課金フラグあり:%s 継続:%b",id,purchase.isAutoRenewing());
			TRACE("日付: %s",fomattedDate);
		}
		TRACE("判定>> 購入コード:%s 有効:%s",id,renewsID);

		if (id!=null){
			TRACE("期間内(購入済み):%s",id);
			TRACE("有効なID(サブスクの時):%s",renewsID!=null ? renewsID : "none");
			//購入済み
			m_cb.onPurchaseSetState(id, (renewsID == null) ? "none" : renewsID);
		}else{
			TRACE("期間外(未購入)");
			m_cb.onPurchaseSetState("none", "none");
		}
	}

	//購入コード
	String m_strPurchaseCode;

	/**
	 * 課金ヘルパーの初期化
	 * @param c エンコードされた文字列
	 */
	public void initBillingHelper(String c){

		// Requires the callback to be set already. It traces the decode and product list, reports
		// subscription state, then ends with 0.
		TRACE("initBillingHelper: "+c);

		TRACE("デコード[%s]",CAes.getDecodeToStringBase64(c));

		//商品情報取得
		TRACE("課金情報:%s",SK_getProducts());

		checkPurchase();

		m_cb.onPurchaseEnd(0);
	}

	/**
	 * アプリ終了
	 */
	 void releaseBillingHelper(){
		 TRACE(">>>>>>>>>>>>>>> releaseBillingHelper: ");
	 }

	/**
	 * 購入リクエスト
	 */
	 void requestPurchase(){

		TRACE("requestPurchase: ");
		 m_isBusy = true;
		//コード退避
		m_strPurchaseCode = App.getData(-1);
		TRACE("購入m_strPurchaseCode: %s",m_strPurchaseCode);

		 // The item is chosen by the code returned from App.getData(-1), which is also kept in
		 // m_strPurchaseCode. The rest follows SK_startPurchase.
		 TrivialDriveRepository.StoreItem storeItem = TrivialDriveRepository.storeItem(m_strPurchaseCode);
		 TRACE("startPurchaseInAppBilling: itemID=%d", storeItem.itemID);
		 TRACE("startPurchaseInAppBilling: sku=%s", storeItem.sku);
		 List<String> autoRenewSkus = new ArrayList<>();
		 List<String> otherSkus = new ArrayList<>();
		 if (storeItem.type.equals(BillingClient.SkuType.SUBS)) {
			 //自動更新のスキューをリストアップ
			 List<Purchase> purchases = m_tdr.billingDataSource().getPurchases(BillingClient.SkuType.SUBS);
			 TRACE("SK_startPurchase: purchases=%s", purchases);
			 for (Purchase purchase : purchases) {
				 if (purchase.isAutoRenewing()) {
					 //自動更新のSKUをリストアップ
					 autoRenewSkus.add(purchase.getSkus().get(0));
				 } else {
					 // 再登録できないスキューをリストアップ
					 otherSkus.add(purchase.getSkus().get(0));
				 }
			 }
		 }
		 // Same refusal rule as SK_startPurchase: two or more auto-renewing subscriptions, or any
		 // non-renewing one, blocks the purchase.
		 if (autoRenewSkus.size() > 1 || otherSkus.size() > 0) {
			 //購入変更拒否
			 alert(getString(R.string.STR_REREGIST_EXPLAIN));
			 onInAppBillingFinished(PurchaseActivity.Status.PurchaseFail);
		 } else {
			 try {
				 // OK は変更可能
				 TRACE("SK_startPurchase: canPurchase=%s", m_tdr.billingDataSource().canPurchase(storeItem.sku).getValue());
				 if (! m_tdr.buySku(this, storeItem.sku, (autoRenewSkus.size() > 0) ? autoRenewSkus.get(0) : null)) {
					 String errorMessage = m_tdr.billingDataSource().getPurchaseErrorMessage();
					 //エラーなら、
					 if (errorMessage != null) {
						 //警告
						 alert(errorMessage);
					 }
					 onInAppBillingFinished(PurchaseActivity.Status.PurchaseFail);
				 }
			 } catch (Exception e) {
				 STACK(e);
				 complain(e.getMessage());

				 onInAppBillingFinished(PurchaseActivity.Status.PurchaseFail);
			 }
		 }
	}

	/**
	 * 商品情報をコールバックへ渡す
	 */
	 void requestPurchaseInfo() {
		 // Sends the first product's ID and localized price to the callback, then subscription
		 // state, then 100, or -2 when the JSON step fails.
		 TRACE("requestPurchaseInfo: ");
		 String info = SK_getProducts();

		 TRACE("課金情報:%s",info);
		 boolean err = false;
		 try {
			 String productId, localizedPirce;

			 JSONObject json = new JSONObject(info);
			 JSONArray json_arr = json.getJSONArray("items");

			 // Only index 0 is read. If the items array is empty, getJSONObject throws
			 // JSONException, which gives -2.
			 int infoCount = 1;

			 //情報
			 for( int i = 0; i < infoCount; i++){
				 JSONObject item = json_arr.getJSONObject(i);
				 productId = item.getString("productIdentifier");
				 localizedPirce = item.getString("localizedPrice");

				 m_cb.onPurchaseAddInfo( productId, localizedPirce );
			 }

		 } catch (JSONException e) {
			 err = true;
		 }

		 // Runs whether or not parsing failed, so the subscription state always comes before
		 // onPurchaseEnd.
		 checkPurchase();

		 if( err ){
			 m_cb.onPurchaseEnd(-2);
		 }else{
			 m_cb.onPurchaseEnd(100);
		 }
	}
}
