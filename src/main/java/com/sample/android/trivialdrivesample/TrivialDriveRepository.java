/*
 * Defines the fixed catalog of store items and puts a BillingDataSource and a GameStateModel
 * behind one repository. The constructor subscribes forever to the billing source's
 * consumed-purchase and new-purchase streams. Consumed consumables become tickets, and a new
 * subscription triggers a purchase refresh and a one-month expiry in the game state. Messages sent
 * through sendMessage flow into gameMessages and are relayed into allMessages, which callers read
 * through getMessages. Most other public methods pass straight through to the billing source.
 */
package com.sample.android.trivialdrivesample;

import android.app.Activity;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;

import com.android.billingclient.api.SkuDetails;
import com.sample.android.trivialdrivesample.billing.BillingDataSource;
import com.sample.android.trivialdrivesample.db.GameStateModel;
import com.sample.android.trivialdrivesample.ui.SingleMediatorLiveEvent;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrivialDriveRepository {
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * When false, TRACE returns before formatting, so no string is built or logged, though the
     * call's arguments are still evaluated.
     */
    final static boolean USE_DEBUG = false;
    final static String TAG = "Billing:TrivialDrive:" + TrivialDriveRepository.class.getSimpleName();
    static void TRACE(String format, Object... args) {
        if (!USE_DEBUG) return;
        Log.d(TAG, String.format(format, args));
    }

    /**
     * Decides how a purchase is treated: only Consumable items go on the auto-consume list and are
     * credited as tickets, and the subscription entry uses None.
     */
    enum InappKind {
        None,
        Consumable,
        Non_Consumable,
    }
    /**
     * One catalog entry. value is the number of tickets added when a consumable is consumed, and
     * type must equal ITEM_TYPE_INAPP or ITEM_TYPE_SUBS for getSkus to place it in a list. The
     * constructor does not set enable or details.
     */
    public static class StoreItem {
        StoreItem(int itemID, String sku, int value, String type, InappKind kind) {
            this.itemID = itemID;
            this.sku = sku;
            this.value = value;
            this.type = type;
            this.kind = kind;
        }
        public int itemID;
        public String sku;
        public int value;
        public String type;
        public InappKind kind;
        public boolean enable;
        public SkuDetails details;
    };

    static final int ID_PREMIUM_1M        = 0;
    /**
     * The catalog that storeItem and storeItemWithID search and getSkus splits. Lookups return the
     * first match, so each sku and itemID should appear only once.
     */
    public static final StoreItem[] STORE_ITEMS = {
            new StoreItem(ID_PREMIUM_1M,	"hf_subscription",	0,	ITEM_TYPE_SUBS,	InappKind.None),
        };

    static String[] SUBSCRIPTION_SKUS;
    static String[] INAPP_SKUS;
    static String[] AUTO_CONSUME_SKUS;

    /**
     * Sorts every catalog SKU into lists by type, in catalog order, and drops items whose type
     * matches neither constant. With the single current entry, the result holds one subscription
     * SKU and empty in-app and auto-consume arrays.
     */
    static Skus getSkus() {
        ArrayList<String> inappSkus = new ArrayList<>();
        ArrayList<String> subsSkus = new ArrayList<>();
        ArrayList<String> autoConsumeSkus = new ArrayList<>();
        for(int i = 0;i < STORE_ITEMS.length;i++) {
            StoreItem item = STORE_ITEMS[i];
            switch(item.type) {
            case ITEM_TYPE_INAPP:
                inappSkus.add(item.sku);
                if(item.kind == InappKind.Consumable) {
                    autoConsumeSkus.add(item.sku);
                }
                break;
            case ITEM_TYPE_SUBS:
                subsSkus.add(item.sku);
                break;
            }
        }
        return new Skus(inappSkus,subsSkus,autoConsumeSkus);
    }
    /**
     * Each array is sized exactly to its list, so an empty list yields a zero-length array rather
     * than null.
     */
    static class Skus {
        public String[] INAPP_SKUS;
        public String[] SUBSCRIPTION_SKUS;
        public String[] AUTO_CONSUME_SKUS;
        Skus(ArrayList<String> inappSkus,ArrayList<String> subsSkus,ArrayList<String> autoConsumeSkus) {
            INAPP_SKUS = new String[inappSkus.size()];
            inappSkus.toArray(INAPP_SKUS);
            SUBSCRIPTION_SKUS = new String[subsSkus.size()];
            subsSkus.toArray(SUBSCRIPTION_SKUS);
            AUTO_CONSUME_SKUS = new String[autoConsumeSkus.size()];
            autoConsumeSkus.toArray(AUTO_CONSUME_SKUS);
        }
    }
    /**
     * Linear search by SKU. It returns null when nothing matches, including when sku is null,
     * because equals(null) is false.
     */
    public static StoreItem storeItem(String sku) {
        for(int i = 0;i < STORE_ITEMS.length;i++) {
            StoreItem v = STORE_ITEMS[i];
            if(v.sku.equals(sku)) {
                return v;
            }
        }
        return null;
    }
    /**
     * Linear search by itemID that returns the first match, or null if there is none.
     */
    public static StoreItem storeItemWithID(int id) {
        for(int i = 0;i < STORE_ITEMS.length;i++) {
            StoreItem v = STORE_ITEMS[i];
            if(v.itemID == id) {
                return v;
            }
        }
        return null;
    }


    final BillingDataSource billingDataSource;
    final GameStateModel gameStateModel;
    /**
     * Merged message stream returned by getMessages, fed from gameMessages once
     * setupMessagesSingleMediatorLiveEvent has run.
     */
    final SingleMediatorLiveEvent<Integer> allMessages = new SingleMediatorLiveEvent<>();
    final SingleMediatorLiveEvent<Integer> gameMessages;
    final ExecutorService driveExecutor = Executors.newSingleThreadExecutor();

    /**
     * gameMessages must exist before setupMessagesSingleMediatorLiveEvent registers it as a
     * source. Both purchase observers use observeForever, so they stay attached for as long as the
     * billing source emits.
     */
    public TrivialDriveRepository(BillingDataSource billingDataSource, GameStateModel gameStateModel) {
        this.billingDataSource = billingDataSource;
        this.gameStateModel =  gameStateModel;

        gameMessages = new SingleMediatorLiveEvent<>();
        setupMessagesSingleMediatorLiveEvent();

        // Only consumable items add tickets, by their value; other consumed SKUs change nothing.
        billingDataSource.observeConsumedPurchases().observeForever(s -> {
            TRACE("observeConsumedPurchases: sku=%s",s);
            StoreItem item = storeItem(s);
            if(item.kind == InappKind.Consumable) {
                gameStateModel.addTicket(item.value);
            }
        });

        billingDataSource.observeNewPurchases().observeForever(s -> {
            TRACE("observeNewPurchases: sku=%s",s);
            // A new subscription purchase re-queries purchases and moves the game-state expiry one
            // month ahead through newSubs.
            if (storeItem(s).type == ITEM_TYPE_SUBS) {
                billingDataSource.refreshPurchases();
                gameStateModel.newSubs();
            }
        });
    }

    /**
     * Relays every gameMessages value into allMessages. The second source only traces, so new
     * purchases are observed while allMessages is active but produce no message.
     */
    void setupMessagesSingleMediatorLiveEvent() {
        allMessages.addSource(gameMessages, allMessages::setValue);
        allMessages.addSource(billingDataSource.observeNewPurchases(),s->{
            TRACE("setupMessagesSingleMediatorLiveEvent: s=%s",s);
        });
    }

    /**
     * Returns the billing source's result for starting the purchase flow, with oldSku passed
     * through unchanged.
     */
    public boolean buySku(Activity activity, String sku, String oldSku) {
        return billingDataSource.launchBillingFlow(activity, sku, oldSku);
    }

    public LiveData<Boolean> isPurchased(String sku) {
        return billingDataSource.isPurchased(sku);
    }

    public final void refreshPurchases() {
        billingDataSource.refreshPurchases();
    }

    /**
     * Returns the billing source itself, typed as a LifecycleObserver, for the caller to register
     * with a lifecycle.
     */
    public final LifecycleObserver getBillingLifecycleObserver() {
        return billingDataSource;
    }

    public final LiveData<String> getSkuTitle(String sku)  {
        return billingDataSource.getSkuTitle(sku);
    }

    public final LiveData<String> getSkuPrice(String sku) {
        return billingDataSource.getSkuPrice(sku);
    }

    public final LiveData<String> getSkuDescription(String sku) {
        return billingDataSource.getSkuDescription(sku);
    }

    public final LiveData<Integer> getMessages() {
        return allMessages;
    }

    /**
     * postValue can be called from any thread; the value reaches gameMessages on the main thread
     * and is then relayed to allMessages.
     */
    public final void sendMessage(int messageId) {
        gameMessages.postValue(messageId);
    }

    public final LiveData<Boolean> getBillingFlowInProcess() {
        return billingDataSource.getBillingFlowInProcess();
    }

    public BillingDataSource billingDataSource() {
        return billingDataSource;
    }

    public GameStateModel gameStateModel() {
        return gameStateModel;
    }

}
