/*
 * Robolectric tests that drive a BillingDataSource by calling its billing callbacks directly and
 * watching its LiveData. connect swaps the fake Store into the data source's private client field
 * by reflection, so purchase flows, consumes and acknowledgements answer at once. The store's
 * queries and startConnection do nothing, so data arrives only through callbacks a test invokes.
 * record subscribes a list to a LiveData, so each test can assert the full sequence of values, the
 * starting one included.
 */
package com.sample.android.trivialdrivesample.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.sample.android.trivialdrivesample.TrivialDriveApplication;
import com.sample.android.trivialdrivesample.TrivialDriveRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TrivialDriveApplication.class)
public class BillingDataSourceTest {
    /**
     * Product ids shared by the purchase JSON, the SKU details JSON and the assertions.
     */
    static final String SUBS = "hf_subscription";
    static final String TICKET = "ticket";

    /** A connected store: its purchase flow opens, and consuming and acknowledging succeed and are recorded. */
    static class Store extends BillingClient {
        /**
         * Names of the store calls in order; an empty list shows no purchase reached consume or
         * acknowledge.
         */
        final List<String> calls = new ArrayList<>();

        @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
        @Override public boolean isReady() { return true; }
        @Override public BillingResult isFeatureSupported(String feature) { return result(BillingResponseCode.OK); }
        /**
         * Answers OK without showing any screen, so whether launchBillingFlow succeeds depends
         * only on the data source's own checks.
         */
        @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            return result(BillingResponseCode.OK);
        }
        /**
         * Calls back synchronously on the caller's thread, echoing the purchase token.
         */
        @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
            calls.add("consume");
            listener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken());
        }
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            calls.add("acknowledge");
            listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
        }
        /**
         * queryPurchases gives null and the async queries never call their listeners, so no data
         * comes from the store itself.
         */
        @Override public Purchase.PurchasesResult queryPurchases(String type) { return null; }
        @Override public void queryPurchasesAsync(String type, PurchasesResponseListener listener) {}
        @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) {}
        @Override public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {}
        @Override public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params,
                PriceChangeConfirmationListener listener) {}
        /**
         * startConnection never reports back, so setup finishes only when a test calls
         * onBillingSetupFinished.
         */
        @Override public void startConnection(BillingClientStateListener listener) {}
        @Override public void endConnection() {}
    }

    static Store connect(BillingDataSource billing) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed. The fake replaces
        // whatever client the constructor made, so calls made before connect reach the original
        // client.
        Field field = BillingDataSource.class.getDeclaredField("billingClient");
        field.setAccessible(true);
        Store store = new Store();
        field.set(billing, store);
        return store;
    }

    /**
     * Gives every result a non-empty debug message; for example, result(1) carries "code 1".
     */
    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("code " + code).build();
    }

    static <T> List<T> record(LiveData<T> liveData) {
        List<T> values = new ArrayList<>();
        // observeForever needs no lifecycle owner and is never removed here. LiveData hands over
        // its current value on subscription when it has one, so the first element is the starting
        // value.
        liveData.observeForever(values::add);
        return values;
    }

    static Purchase purchase(String sku, String signature) throws Exception {
        // Purchase parses the JSON and keeps the signature as given; the token is "token-" plus
        // the sku, and acknowledged is false.
        return new Purchase("{\"orderId\":\"GPA.1-" + sku + "\",\"packageName\":\"jp.co.daldaro.android.hf_free\","
                + "\"productId\":\"" + sku + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-" + sku + "\",\"autoRenewing\":true,\"acknowledged\":false}", signature);
    }

    @Test
    public void setupWithoutAStoreReportsItsErrorAndLeavesNothingPurchased() {
        // Uses the data source the application container built at startup, where setup finds no
        // store to connect to.
        TrivialDriveRepository repository =
                ((TrivialDriveApplication) RuntimeEnvironment.getApplication()).appContainer.trivialDriveRepository;
        BillingDataSource billing = repository.billingDataSource();

        // Before any lifecycle event, setup has already failed and nothing is owned: no
        // subscription, no details, not premium and no tickets.
        assertNotNull(billing.getSetupErrorMessage());
        assertFalse(billing.isStatePurchased(SUBS));
        assertTrue(billing.getPurchases(SkuType.SUBS).isEmpty());
        assertNull(billing.getSkuDetails(SUBS));
        assertFalse(repository.gameStateModel().isPremium());
        assertEquals(0, repository.gameStateModel().SK_getTicketCount());

        List<Boolean> setup = record(billing.getSetupFlowInProcess());
        // A bare owner with its own registry lets the test move the billing observer through
        // lifecycle states by hand.
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        ((LifecycleRegistry) owner.getLifecycle()).addObserver(repository.getBillingLifecycleObserver());
        ((LifecycleRegistry) owner.getLifecycle()).setCurrentState(Lifecycle.State.RESUMED);
        // Starting false, the flag rises and falls once, so the three events lead to a single new
        // setup attempt, which fails again.
        assertEquals(Arrays.asList(false, true, false), setup);
        assertNotNull(billing.getSetupErrorMessage());
        assertFalse(billing.isStatePurchased(SUBS));
    }

    @Test
    public void skuDetailsAndBillingFlowsRaiseTheirFlagsUntilTheyEnd() throws Exception {
        // A fresh data source whose client is not yet the fake, so the setup callback below starts
        // a query on the client the constructor made.
        BillingDataSource billing = new BillingDataSource(RuntimeEnvironment.getApplication(),
                new String[]{TICKET}, new String[]{SUBS}, new String[]{TICKET});
        List<Boolean> skuDetails = record(billing.getSkuDetailsFlowInProcess());
        List<Boolean> billingFlow = record(billing.getBillingFlowInProcess());

        // Reporting setup OK clears the setup error and starts a SKU details query; with no store
        // answering, the query raises and lowers its flag and leaves an error.
        billing.onBillingSetupFinished(result(BillingResponseCode.OK));
        assertNull(billing.getSetupErrorMessage());
        assertEquals(Arrays.asList(false, true, false), skuDetails);
        assertNotNull(billing.getSkuDetailsErrorMessage());

        // Without SKU details the flow is refused and an error is recorded.
        assertFalse(billing.launchBillingFlow(Robolectric.buildActivity(Activity.class).get(), SUBS, null));
        assertNotNull(billing.getPurchaseErrorMessage());
        // Feeding the details in directly makes SUBS known; the price uses a JSON unicode escape.
        billing.onSkuDetailsResponse(result(BillingResponseCode.OK), Arrays.asList(new SkuDetails(
                "{\"productId\":\"" + SUBS + "\",\"type\":\"subs\",\"title\":\"Premium\",\"price\":\"\\u00a5120\","
                        + "\"price_amount_micros\":120000000,\"price_currency_code\":\"JPY\"}")));
        assertEquals("Premium", billing.getSkuDetails(SUBS).getTitle());

        connect(billing);
        // With details and the fake store the flow starts, and its flag stays raised until the
        // store reports back.
        assertTrue(billing.launchBillingFlow(Robolectric.buildActivity(Activity.class).get(), SUBS, null));
        assertEquals(Arrays.asList(false, true), billingFlow);
        // A cancel lowers the flag and leaves a purchase error.
        billing.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        assertEquals(Arrays.asList(false, true, false), billingFlow);
        assertNotNull(billing.getPurchaseErrorMessage());
    }

    @Test
    public void aPurchaseWhoseSignatureDoesNotVerifyIsNeitherCountedNorConsumedNorReported() throws Exception {
        BillingDataSource billing = new BillingDataSource(RuntimeEnvironment.getApplication(),
                new String[]{TICKET}, new String[]{SUBS}, new String[]{TICKET});
        List<String> consumed = record(billing.observeConsumedPurchases());
        List<String> bought = record(billing.observeNewPurchases());
        List<Boolean> purchased = record(billing.isPurchased(SUBS));
        Store store = connect(billing);

        // The SUBS purchase carries a signature that does not verify, and the TICKET purchase an
        // empty one.
        billing.onPurchasesUpdated(result(BillingResponseCode.OK),
                Arrays.asList(purchase(SUBS, "c2lnbmF0dXJl"), purchase(TICKET, "")));

        // The rejection is silent: no purchase error is set.
        assertNull(billing.getPurchaseErrorMessage());
        assertFalse(billing.isStatePurchased(SUBS));
        assertFalse(billing.isStatePurchased(TICKET));
        assertTrue(billing.getPurchases(SkuType.SUBS).isEmpty());
        assertTrue(billing.getPurchases(SkuType.INAPP).isEmpty());
        // Only the starting false was seen; no true was posted for the subscription.
        assertEquals(Arrays.asList(false), purchased);
        // Neither purchase was consumed or acknowledged at the store, and neither was reported as
        // consumed or new.
        assertTrue(store.calls.isEmpty());
        assertTrue(consumed.isEmpty());
        assertTrue(bought.isEmpty());
    }
}
