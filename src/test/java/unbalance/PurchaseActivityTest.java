package unbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.sample.android.trivialdrivesample.billing.BillingDataSource;
import com.sample.android.trivialdrivesample.db.GameStateModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
    private static final String SKU = "hf_subscription";
    private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();

    private Main app;
    private BillingDataSource billing;

    @Before
    public void startGame() {
        app = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        billing = app.m_tdr.billingDataSource();
        // App's lists are static, so entries from an earlier test would otherwise shift every
        // count and index.
        App.purchaseEnds.clear();
        App.purchases.clear();
        App.purchaseStates.clear();
    }

    /**
     * Waits until at least the given number of end codes and of states have been recorded. Further
     * entries are not waited for.
     */
    private static void heard(int ends, int states) {
        UtilServerTest.waitWhile(() -> App.purchaseEnds.size() < ends || App.purchaseStates.size() < states);
    }

    private void handSkuDetails() throws Exception {
        // Product details built from JSON: 120000000 price micros, in JPY.
        billing.onSkuDetailsResponse(OK, Collections.singletonList(new SkuDetails(new JSONObject()
                .put("productId", SKU).put("type", "subs").put("title", "Premium").put("description", "No ads")
                .put("price", "\u00a5120").put("price_amount_micros", 120000000L).put("price_currency_code", "JPY")
                .toString())));
        app.SK_startAuth();
        heard(1, 0);
    }

    @Test
    public void withNoStoreSetupAndAuthEndUnpaid() {
        assertTrue(app.m_isSetupDone);
        assertFalse(app.SK_isBusy());
        app.SK_startAuth();
        heard(1, 0);
        // With no product details handed in, auth is expected to end with -1.
        assertEquals(Arrays.asList(-1), App.purchaseEnds);

        // Init is expected to report the state "none none" and end with 0.
        app.initBillingHelper(CAes.getEncodeToStringBase64("init"));
        heard(2, 1);
        assertEquals(Arrays.asList("none none"), App.purchaseStates);
        assertEquals(Arrays.asList(-1, 0), App.purchaseEnds);

        app.requestPurchaseInfo();
        heard(3, 2);
        assertTrue(App.purchases.isEmpty());
        assertEquals(Arrays.asList("none none", "none none"), App.purchaseStates);
        // Asking for purchase info with no details is expected to end with -2 and to list no
        // products.
        assertEquals(Arrays.asList(-1, 0, -2), App.purchaseEnds);
    }

    @Test
    public void handedSkuDetailsAreListedAndReported() throws Exception {
        handSkuDetails();
        assertTrue(app.m_isAuthDone);
        JSONObject item = new JSONObject(app.SK_getProducts()).getJSONArray("items").getJSONObject(0);
        assertEquals(SKU, item.getString("productIdentifier"));
        assertEquals("Premium", item.getString("title"));
        // The price is expected to be 120000000 micros divided by one million, that is 120, next
        // to the store's own localized string.
        assertEquals(120, item.getInt("price"));
        assertEquals("\u00a5120", item.getString("localizedPrice"));

        // Cleared so that the info request's end code is the only one in the list.
        App.purchaseEnds.clear();
        app.requestPurchaseInfo();
        heard(1, 1);
        assertEquals(Arrays.asList(SKU + " \u00a5120"), App.purchases);
        assertEquals(Arrays.asList("none none"), App.purchaseStates);
        // With details present, the product is reported as its id and localized price, and the
        // request ends with 100.
        assertEquals(Arrays.asList(100), App.purchaseEnds);
    }

    @Test
    public void requestPurchaseBuysTheEnginesCodeAndRefusesWhatTheStoreCantStart() throws Exception {
        handSkuDetails();
        App.purchaseEnds.clear();
        App.setData(-1, SKU);
        app.requestPurchase();
        heard(1, 0);
        assertEquals(SKU, app.m_strPurchaseCode);
        // The store flow is not started here, so the purchase is expected to end with -1, to leave
        // the helper not busy, and to show billing's own error message.
        assertEquals(Arrays.asList(-1), App.purchaseEnds);
        assertFalse(app.SK_isBusy());
        String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertEquals(billing.getPurchaseErrorMessage(), shown);
    }

    @Test
    public void aPurchaseWhoseSignatureDoesNotVerifyStaysUnpaid() throws Exception {
        handSkuDetails();
        // The purchase carries a signature that does not verify, so it is not counted as
        // purchased, and a later init still reports "none none".
        billing.onPurchasesUpdated(OK, Collections.singletonList(new Purchase(new JSONObject()
                .put("orderId", "GPA.0001").put("packageName", app.getPackageName()).put("productId", SKU)
                .put("purchaseTime", 1700000000000L).put("purchaseState", 0).put("purchaseToken", "token-1")
                .put("autoRenewing", true).put("acknowledged", true).toString(), "c2lnbmF0dXJl")));
        assertFalse(billing.isStatePurchased(SKU));
        app.initBillingHelper("");
        heard(2, 1);
        assertEquals(Arrays.asList("none none"), App.purchaseStates);
    }

    @Test
    public void theEnginesTicketsAndTheSubscriptionsExpiryAreKept() {
        app.SK_setTicketData(3, 1700000000000L);
        assertEquals(3, app.SK_getTicketCount());
        assertEquals(1700000000000L, app.SK_getLastBonusTicketTime());
        // Setting 5 and then adding 2 through the game state model gives 7, so both paths change
        // the same count.
        app.SK_setTicketCount(5);
        GameStateModel state = app.m_tdr.gameStateModel();
        state.addTicket(2);
        assertEquals(7, app.SK_getTicketCount());

        assertFalse(app.isPremium());
        // Premium is expected to follow the subscription, turning on with renewSubs and off with
        // expiredSubs.
        state.renewSubs();
        assertTrue(app.isPremium());
        state.expiredSubs();
        assertFalse(app.isPremium());
    }
}
