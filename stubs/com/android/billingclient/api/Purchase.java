// Stand-in for Google Play Billing's Purchase: the store's purchase JSON and its signature (here a
// Base64 SHA-256 digest of the JSON, as this stand-in has no store key).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.UUID;

/**
 * Unlike the library's Purchase, which parses the store's JSON and signature, this one writes its
 * own JSON, with a random order id and token and the time.
 */
public class Purchase {
    private final JSONObject json = new JSONObject();
    private final String originalJson;
    private final String signature;

    Purchase(String packageName, String productId, String obfuscatedAccountId) {
        try {
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("obfuscatedAccountId", obfuscatedAccountId);
            originalJson = json.toString();
            signature = Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8)));
        } catch (JSONException | java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getObfuscatedAccountId() {
        return json.optString("obfuscatedAccountId");
    }
}
