/*
 * A purchase first checks the platform, then looks up the single SKU and asks the PurchaseService
 * for an SDK order. Next it stores a Flow and launches billing with the order id. The billing
 * listener onPurchasesUpdated takes that Flow. On payment, deliver() asks the service to deliver,
 * consumes the token on success, and returns productId and orderId; a failed delivery is saved as
 * a purchase record instead. The Flow field is the only state shared between these steps: it holds
 * at most one waiting purchase, a new startPurchase overwrites it, and onBackPressed and onDestroy
 * clear it with a cancel.
 */
package com.lanrato.riversdk.purchase.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanrato.riversdk.callback.PurchaseCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseService;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.SDKOrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.history.PurchaseHistoryListener;
import com.lanrato.riversdk.limit.OpenLimitedInfo;
import com.lanrato.riversdk.purchaserecord.PurchaseRecordManager;
import com.lanrato.riversdk.task.PurchaseTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Store purchases through Google Play billing: product details, a purchase (the SDK server's order,
 * the store's payment, the server's delivery, then the store's consumption), the purchases owned
 * and the pre-register reward. Store failures come as 20000 + the store's response code.
 */
public class PurchaseManager {
    private static final String TAG = "PurchaseManager";
    /**
     * STORE_UNAVAILABLE is sent through onError when the platform is not Google Play;
     * NO_PRE_REGISTER_REWARD is sent when no reward purchase can be found.
     */
    public static final int STORE_UNAVAILABLE = 20003, NO_PRE_REGISTER_REWARD = 20051;
    private static final PurchaseManager instance = new PurchaseManager();
    /**
     * Created lazily and only once through client(Context); every store call goes through that
     * method.
     */
    private BillingClient client;
    /**
     * Set just before billing launches and taken back by the first of onPurchasesUpdated or
     * onBackPressed.
     */
    private Flow flow;
    /**
     * Only stored and returned here.
     */
    private BasePurchaseBusiness purchaseBusiness;

    /** A purchase waiting for the store's payment. */
    private static class Flow {
        Activity activity;
        PurchaseInfo purchaseInfo;
        PurchaseService service;
        PurchaseCallback<Bundle> callback;
    }

    public static PurchaseManager getInstance() {
        return instance;
    }

    /** The business that purchases (its screen and record sync use it). */
    public void setPurchaseBusiness(BasePurchaseBusiness purchaseBusiness) {
        this.purchaseBusiness = purchaseBusiness;
    }

    public BasePurchaseBusiness getPurchaseBusiness() {
        return purchaseBusiness;
    }

    /**
     * Synchronized so concurrent first calls build one client. It uses the application context so
     * the client does not hold the activity it was first asked from.
     */
    private synchronized BillingClient client(Context context) {
        if (client == null) {
            client = new BillingClient(context.getApplicationContext(), this::onPurchasesUpdated);
        }
        return client;
    }

    /**
     * Callers must return on false: the callback has then already received onError with
     * STORE_UNAVAILABLE.
     */
    private static boolean storeAvailable(PlatformInfo.Platform platform, PurchaseCallback<?> callback) {
        if (platform == PlatformInfo.Platform.GOOGLEPLAY) {
            return true;
        }
        callback.onError(STORE_UNAVAILABLE, "The " + platform + " store is not available on this device", null);
        return false;
    }

    /** The store's details of those products (unknown ones left out). */
    public void queryProductDetails(Context context, List<String> productIds, PurchaseCallback<List<PurchaseProductDetails>> callback) {
        // Checks the platform the game is published on, not one passed in by the caller.
        if (!storeAvailable(PurchaseUtils.getCurrentPlatform(), callback)) {
            return;
        }
        List<PurchaseProductDetails> details = new ArrayList<>();
        for (SkuDetails sku : client(context).querySkuDetails(productIds)) {
            details.add(details(sku));
        }
        callback.onSuccess(details);
    }

    /** The store's purchases owned and not yet consumed. */
    public void queryPurchaseHistory(Context context, PurchaseInfo purchaseInfo, PlatformInfo.Platform platform,
                                     PurchaseHistoryListener listener, PurchaseCallback<List<StorePurchaseData>> callback) {
        if (!storeAvailable(platform, callback)) {
            return;
        }
        List<StorePurchaseData> owned = owned(context);
        // The listener hears code 1 with an empty message and the same list before the callback
        // does.
        listener.queryPurchaseEnd(1, "", owned);
        callback.onSuccess(owned);
    }

    private List<StorePurchaseData> owned(Context context) {
        List<StorePurchaseData> owned = new ArrayList<>();
        for (Purchase p : client(context).queryPurchases()) {
            owned.add(data(p));
        }
        return owned;
    }

    private static PurchaseProductDetails details(SkuDetails sku) {
        // The price in micros is passed on as a decimal string.
        return new PurchaseProductDetails(sku.getSku(), sku.getTitle(), sku.getDescription(), sku.getPrice(),
                sku.getPriceCurrencyCode(), String.valueOf(sku.getPriceAmountMicros()));
    }

    private static StorePurchaseData data(Purchase p) {
        return new StorePurchaseData(PlatformInfo.Platform.GOOGLEPLAY, p.getSku(), 2, p.getOriginalJson(),
                p.getSignature(), p.getObfuscatedAccountId(), p.getPurchaseToken());
    }

    public void startPurchase(final Activity activity, PlatformInfo.Platform platform, final PurchaseInfo purchaseInfo,
                              final PurchaseService service, PurchaseTask.PurchaseTaskListener taskListener,
                              OpenLimitedInfo openLimitedInfo, final PurchaseCallback<Bundle> callback,
                              PurchaseBusinessListener businessListener) {
        if (!storeAvailable(platform, callback)) {
            return;
        }
        // Exactly one product is looked up; an empty answer fails with 20000 + ITEM_UNAVAILABLE.
        List<SkuDetails> skus = client(activity).querySkuDetails(Collections.singletonList(purchaseInfo.getProductId()));
        if (skus.isEmpty()) {
            callback.onFailure(20000 + BillingClient.ITEM_UNAVAILABLE, "The product " + purchaseInfo.getProductId() + " is not for sale");
            return;
        }
        final SkuDetails sku = skus.get(0);
        // No ext is sent. Relay forwards the order step's cancel, failure and error to callback,
        // so only a successful order goes on to billing.
        service.getSDKOrderId(activity, purchaseInfo, details(sku), null, new Relay<SDKOrderInfo>(callback) {
            @Override
            public void onSuccess(SDKOrderInfo order) {
                LogHelper.i(TAG, "order " + order.getOrderId() + " for " + sku.getSku());
                Flow f = new Flow();
                f.activity = activity;
                f.purchaseInfo = purchaseInfo;
                f.service = service;
                f.callback = callback;
                // The Flow must be set before launchBillingFlow, or a result arriving through the
                // listener would find nothing to answer.
                flow = f;
                client(activity).launchBillingFlow(activity, sku, order.getOrderId());
            }
        });
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        Flow f = flow;
        // Clearing the field at once means a later update or back press cannot answer the same
        // callback a second time.
        flow = null;
        if (f == null) {
            // An update with no waiting purchase, such as one after the user backed out, is
            // dropped.
            return;
        }
        if (result.getResponseCode() == BillingClient.USER_CANCELED) {
            f.callback.onCancel();
        } else if (result.getResponseCode() != BillingClient.OK || purchases == null || purchases.isEmpty()) {
            f.callback.onFailure(20000 + result.getResponseCode(), result.getDebugMessage());
        } else {
            // Only the first purchase in the update is delivered.
            deliver(f.activity, f.purchaseInfo, f.service, data(purchases.get(0)), null, f.callback);
        }
    }

    /** The server delivers a paid purchase, then the store consumes it; one not delivered is kept as a record to sync. */
    private void deliver(final Activity activity, PurchaseInfo purchaseInfo, PurchaseService service,
                         final StorePurchaseData data, Bundle ext, final PurchaseCallback<Bundle> callback) {
        service.deliver(activity, purchaseInfo, data, ext, new PurchaseCallback<PurchaseResult>() {
            @Override
            public void onSuccess(PurchaseResult result) {
                // The token is consumed only after the server confirms. Until then the purchase
                // stays owned, so owned() and queryPurchaseHistory still return it.
                client(activity).consume(data.getPurchaseToken());
                Bundle bundle = new Bundle();
                bundle.putString("productId", data.getProductId());
                // The order id handed back is read from the purchase's developer payload.
                bundle.putString("orderId", data.getDeveloperPayload());
                callback.onSuccess(bundle);
            }

            @Override
            public void onCancel() {
                // A cancelled delivery is passed on without saving a record.
                callback.onCancel();
            }

            @Override
            public void onFailure(int code, String msg) {
                // The record is saved before the caller hears of the failure.
                keep();
                callback.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extras) {
                keep();
                callback.onError(code, msg, extras);
            }

            private void keep() {
                PurchaseRecordManager.getInstance().insertRecords(PurchaseUtils.toPurchaseDataList(Collections.singletonList(data)), false);
            }
        });
    }

    /** Consumes a purchase the server has delivered. */
    public void consume(Context context, StorePurchaseData data) {
        client(context).consume(data.getPurchaseToken());
    }

    /** Delivers the pre-register purchase (the one given, else the one the store holds), or fails with NO_PRE_REGISTER_REWARD. */
    public void startPreRegisterPurchase(Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo,
                                         StorePurchaseData storePurchaseData, PurchaseService service,
                                         PurchaseTask.PurchaseTaskListener listener, PurchaseCallback<Bundle> callback) {
        if (!storeAvailable(platform, callback)) {
            return;
        }
        StorePurchaseData data = storePurchaseData;
        // A purchase passed in takes precedence; otherwise the first owned purchase with the same
        // product id is used. The store is queried in either case.
        for (StorePurchaseData owned : owned(activity)) {
            if (data == null && owned.getProductId().equals(purchaseInfo.getProductId())) {
                data = owned;
            }
        }
        if (data == null) {
            callback.onFailure(NO_PRE_REGISTER_REWARD, "No pre-register reward to get");
            return;
        }
        // sent marked as a reward, as the service marks it in its deliver params
        Bundle ext = new Bundle();
        // The flag's value is copied from the service's own delivery params, built here with a
        // null ext, and it may be null.
        ext.putString("isReward", service.getDeliverParams(purchaseInfo, data, null).get("isReward"));
        deliver(activity, purchaseInfo, service, data, ext, callback);
    }

    /** The user leaves the purchase screen: a purchase waiting for the store is cancelled. */
    public void onBackPressed() {
        Flow f = flow;
        // Takes and clears the Flow the same way onPurchasesUpdated does, so only one of them
        // answers.
        flow = null;
        if (f != null) {
            f.callback.onCancel();
        }
    }

    /** Its screen closes: a purchase of that screen waiting for the store is cancelled. */
    public void onDestroy(Activity activity) {
        // Compares by reference: a waiting purchase started from another activity is kept.
        if (flow != null && flow.activity == activity) {
            onBackPressed();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // the billing client answers through its listener; no store result comes back here
    }

    /** Hands a step's failure, error or cancel on to the purchase's callback. */
    private abstract static class Relay<T> implements PurchaseCallback<T> {
        /**
         * A wildcard because the final callback's type differs from the step's; onSuccess is left
         * to each subclass.
         */
        private final PurchaseCallback<?> to;

        Relay(PurchaseCallback<?> to) {
            this.to = to;
        }

        @Override
        public void onCancel() {
            to.onCancel();
        }

        @Override
        public void onFailure(int code, String msg) {
            to.onFailure(code, msg);
        }

        @Override
        public void onError(int code, String msg, Map<String, Object> extras) {
            to.onError(code, msg, extras);
        }
    }
}
