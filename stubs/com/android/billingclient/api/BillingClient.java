// Stand-in for Google Play Billing's BillingClient (billing isn't rebuilt here). The products are
// those of catalogue.json beside it (-Dbilling.catalogue=file for another). No payment is made:
// a purchase flow ends unpaid (ERROR, "The payment was not made") unless `payment` says the product
// was paid, which only code among the tests does. A paid purchase stays owned until consumed. The
// flow's outcome comes to the PurchasesUpdatedListener on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class BillingClient {
    public static final int OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4, ERROR = 6, ITEM_NOT_OWNED = 8;
    /** Whether the product of that id was paid for. */
    public static Predicate<String> payment = productId -> false;
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private final Context context;
    private final PurchasesUpdatedListener listener;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The catalogue's products among those ids. */
    public List<SkuDetails> querySkuDetails(List<String> productIds) {
        List<SkuDetails> found = new ArrayList<>();
        try {
            String file = System.getProperty("billing.catalogue", "stubs/com/android/billingclient/api/catalogue.json");
            JSONArray products = new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                if (productIds.contains(p.getString("productId"))) found.add(new SkuDetails(p.toString()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("billing catalogue: " + e);
        }
        return found;
    }

    public BillingResult launchBillingFlow(Activity activity, SkuDetails product, String obfuscatedAccountId) {
        final Purchase purchase = payment.test(product.getSku())
                ? new Purchase(context.getPackageName(), product.getSku(), obfuscatedAccountId) : null;
        if (purchase != null) {
            synchronized (owned) {
                owned.put(purchase.getPurchaseToken(), purchase);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(purchase == null
                ? new BillingResult(ERROR, "The payment was not made") : new BillingResult(OK, ""),
                purchase == null ? null : Collections.singletonList(purchase)));
        return new BillingResult(OK, "");
    }

    /** The purchases owned, not yet consumed. */
    public List<Purchase> queryPurchases() {
        synchronized (owned) {
            return new ArrayList<>(owned.values());
        }
    }

    public BillingResult consume(String purchaseToken) {
        synchronized (owned) {
            return owned.remove(purchaseToken) != null ? new BillingResult(OK, "") : new BillingResult(ITEM_NOT_OWNED, "Not owned");
        }
    }
}
