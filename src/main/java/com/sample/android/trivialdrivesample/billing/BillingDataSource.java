package com.sample.android.trivialdrivesample.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.sample.android.trivialdrivesample.ui.SingleMediatorLiveEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Keeps the state of the known SKUs from the Play billing library. A purchase counts only once
 * Security.verifyPurchase accepts its signature. The billing library calls its listeners on the
 * main thread, so LiveData values are set directly.
 */
public class BillingDataSource implements DefaultLifecycleObserver, PurchasesUpdatedListener,
        BillingClientStateListener, SkuDetailsResponseListener {
    final static String TAG = "Billing:TrivialDrive:" + BillingDataSource.class.getSimpleName();

    private final BillingClient billingClient;
    private final List<String> knownInappSkus;
    private final List<String> knownSubscriptionSkus;
    private final List<String> knownAutoConsumeSkus;
    private final Map<String, MutableLiveData<Purchase>> purchaseMap = new HashMap<>();
    private final Map<String, MutableLiveData<SkuDetails>> skuDetailsMap = new HashMap<>();
    private final SingleMediatorLiveEvent<String> newPurchase = new SingleMediatorLiveEvent<>();
    private final SingleMediatorLiveEvent<String> purchaseConsumed = new SingleMediatorLiveEvent<>();
    private final MutableLiveData<Boolean> setupFlowInProcess = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> skuDetailsFlowInProcess = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> billingFlowInProcess = new MutableLiveData<>(false);
    private String setupErrorMessage;
    private String skuDetailsErrorMessage;
    private String purchaseErrorMessage;
    private int skuDetailsQueries;

    public BillingDataSource(Application application, String[] inappSkus, String[] subscriptionSkus,
                             String[] autoConsumeSkus) {
        knownInappSkus = Arrays.asList(inappSkus);
        knownSubscriptionSkus = Arrays.asList(subscriptionSkus);
        knownAutoConsumeSkus = Arrays.asList(autoConsumeSkus);
        for (List<String> skus : Arrays.asList(knownInappSkus, knownSubscriptionSkus)) {
            for (String sku : skus) {
                purchaseMap.put(sku, new MutableLiveData<>(null));
                skuDetailsMap.put(sku, new MutableLiveData<>());
            }
        }
        billingClient = BillingClient.newBuilder(application)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        startConnection();
    }

    private void startConnection() {
        setupErrorMessage = null;
        setupFlowInProcess.setValue(true);
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        setupErrorMessage = errorMessage(billingResult);
        if (setupErrorMessage == null) {
            querySkuDetails();
            refreshPurchases();
        } else {
            Log.e(TAG, "onBillingSetupFinished: " + setupErrorMessage);
        }
        setupFlowInProcess.setValue(false);
    }

    @Override
    public void onBillingServiceDisconnected() {
        setupFlowInProcess.setValue(false);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        if (!billingClient.isReady()) {
            if (!setupFlowInProcess.getValue()) {
                startConnection();
            }
        } else if (!billingFlowInProcess.getValue()) {
            refreshPurchases();
        }
    }

    private void querySkuDetails() {
        skuDetailsQueries = (knownInappSkus.isEmpty() ? 0 : 1) + (knownSubscriptionSkus.isEmpty() ? 0 : 1);
        if (skuDetailsQueries == 0) {
            return;
        }
        skuDetailsErrorMessage = null;
        skuDetailsFlowInProcess.setValue(true);
        if (!knownInappSkus.isEmpty()) {
            billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                    .setType(SkuType.INAPP).setSkusList(knownInappSkus).build(), this);
        }
        if (!knownSubscriptionSkus.isEmpty()) {
            billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                    .setType(SkuType.SUBS).setSkusList(knownSubscriptionSkus).build(), this);
        }
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        String errorMessage = errorMessage(billingResult);
        if (errorMessage != null) {
            Log.e(TAG, "onSkuDetailsResponse: " + errorMessage);
            skuDetailsErrorMessage = errorMessage;
        } else if (skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                MutableLiveData<SkuDetails> details = skuDetailsMap.get(skuDetails.getSku());
                if (details != null) {
                    details.setValue(skuDetails);
                }
            }
        }
        if (--skuDetailsQueries <= 0) {
            skuDetailsFlowInProcess.setValue(false);
        }
    }

    public void refreshPurchases() {
        queryPurchases(SkuType.INAPP, knownInappSkus);
        queryPurchases(SkuType.SUBS, knownSubscriptionSkus);
    }

    private void queryPurchases(String type, List<String> skus) {
        billingClient.queryPurchasesAsync(type, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                processPurchaseList(purchases, skus);
            } else {
                Log.e(TAG, "queryPurchasesAsync: " + errorMessage(billingResult));
            }
        });
    }

    /**
     * Counts each purchased and verified purchase for its SKUs, then consumes or acknowledges it.
     * A query result also names the SKUs it covers: those it doesn't hold become unpurchased.
     */
    private void processPurchaseList(List<Purchase> purchases, List<String> skusToUpdate) {
        Set<String> updatedSkus = new HashSet<>();
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            if (!Security.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                Log.e(TAG, "Signature verification failed for purchase: " + purchase.getOrderId());
                continue;
            }
            boolean consumable = false;
            for (String sku : purchase.getSkus()) {
                MutableLiveData<Purchase> purchaseLiveData = purchaseMap.get(sku);
                if (purchaseLiveData == null) {
                    Log.e(TAG, "Unknown SKU: " + sku);
                    continue;
                }
                updatedSkus.add(sku);
                purchaseLiveData.setValue(purchase);
                consumable |= knownAutoConsumeSkus.contains(sku);
            }
            if (consumable) {
                consumePurchase(purchase);
            } else if (!purchase.isAcknowledged()) {
                acknowledgePurchase(purchase);
            }
        }
        if (skusToUpdate != null) {
            for (String sku : skusToUpdate) {
                if (!updatedSkus.contains(sku)) {
                    purchaseMap.get(sku).setValue(null);
                }
            }
        }
    }

    private void consumePurchase(Purchase purchase) {
        billingClient.consumeAsync(ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build(), (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                Log.e(TAG, "consumeAsync: " + errorMessage(billingResult));
                return;
            }
            for (String sku : purchase.getSkus()) {
                if (purchaseMap.containsKey(sku)) {
                    purchaseMap.get(sku).setValue(null);
                    purchaseConsumed.setValue(sku);
                }
            }
        });
    }

    private void acknowledgePurchase(Purchase purchase) {
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build(), billingResult -> {
            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                Log.e(TAG, "acknowledgePurchase: " + errorMessage(billingResult));
                return;
            }
            for (String sku : purchase.getSkus()) {
                if (purchaseMap.containsKey(sku)) {
                    newPurchase.setValue(sku);
                }
            }
        });
    }

    /**
     * Starts the purchase of sku; with oldSku, a held subscription that the new one replaces.
     * Returns false when the flow did not start, with the reason in getPurchaseErrorMessage().
     */
    public boolean launchBillingFlow(Activity activity, String sku, String oldSku) {
        SkuDetails skuDetails = getSkuDetails(sku);
        if (skuDetails == null) {
            purchaseErrorMessage = "SkuDetails not found for: " + sku;
            return false;
        }
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);
        Purchase oldPurchase = (oldSku == null) ? null : purchaseMap.get(oldSku).getValue();
        if (oldPurchase != null) {
            builder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldSkuPurchaseToken(oldPurchase.getPurchaseToken()).build());
        }
        purchaseErrorMessage = errorMessage(billingClient.launchBillingFlow(activity, builder.build()));
        if (purchaseErrorMessage != null) {
            Log.e(TAG, "launchBillingFlow: " + purchaseErrorMessage);
            return false;
        }
        billingFlowInProcess.setValue(true);
        return true;
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        purchaseErrorMessage = errorMessage(billingResult);
        if (purchaseErrorMessage == null && purchases != null) {
            processPurchaseList(purchases, null);
        }
        billingFlowInProcess.setValue(false);
    }

    private static String errorMessage(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            return null;
        }
        return billingResult.getResponseCode() + ": " + billingResult.getDebugMessage();
    }

    private static <X, Y> LiveData<Y> map(LiveData<X> source, Function<X, Y> function) {
        MediatorLiveData<Y> result = new MediatorLiveData<>();
        result.addSource(source, x -> result.setValue(function.apply(x)));
        return result;
    }

    public LiveData<String> observeConsumedPurchases() {
        return purchaseConsumed;
    }

    public LiveData<String> observeNewPurchases() {
        return newPurchase;
    }

    public LiveData<Boolean> isPurchased(String sku) {
        return map(purchaseMap.get(sku), purchase -> purchase != null);
    }

    public boolean isStatePurchased(String sku) {
        return purchaseMap.get(sku).getValue() != null;
    }

    public LiveData<Boolean> canPurchase(String sku) {
        LiveData<SkuDetails> skuDetails = skuDetailsMap.get(sku);
        LiveData<Purchase> purchase = purchaseMap.get(sku);
        MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        Observer<Object> update = x -> result.setValue(skuDetails.getValue() != null && purchase.getValue() == null);
        result.addSource(skuDetails, update);
        result.addSource(purchase, update);
        return result;
    }

    public List<Purchase> getPurchases(String type) {
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : SkuType.SUBS.equals(type) ? knownSubscriptionSkus : knownInappSkus) {
            Purchase purchase = purchaseMap.get(sku).getValue();
            if (purchase != null && !purchases.contains(purchase)) {
                purchases.add(purchase);
            }
        }
        return purchases;
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetailsMap.get(sku).getValue();
    }

    public LiveData<String> getSkuTitle(String sku) {
        return map(skuDetailsMap.get(sku), SkuDetails::getTitle);
    }

    public LiveData<String> getSkuPrice(String sku) {
        return map(skuDetailsMap.get(sku), SkuDetails::getPrice);
    }

    public LiveData<String> getSkuDescription(String sku) {
        return map(skuDetailsMap.get(sku), SkuDetails::getDescription);
    }

    public LiveData<Boolean> getSetupFlowInProcess() {
        return setupFlowInProcess;
    }

    public LiveData<Boolean> getSkuDetailsFlowInProcess() {
        return skuDetailsFlowInProcess;
    }

    public LiveData<Boolean> getBillingFlowInProcess() {
        return billingFlowInProcess;
    }

    public String getSetupErrorMessage() {
        return setupErrorMessage;
    }

    public String getSkuDetailsErrorMessage() {
        return skuDetailsErrorMessage;
    }

    public String getPurchaseErrorMessage() {
        return purchaseErrorMessage;
    }
}
