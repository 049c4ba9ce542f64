/*
 * Carries one purchase as the store returned it: the platform it came from, the product id and
 * purchase type, the raw purchase data with its signature, the developer payload and the purchase
 * token. The constructor sets these values, and they are read back only through getters.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

/** A purchase as the store reports it. */
public class StorePurchaseData {
    private PlatformInfo.Platform platform;
    private String productId;
    /** 2: consumable. */
    private int purchaseType;
    /** 1: consumed. */
    private int consumeStatus;
    /**
     * Kept as raw text with the signature beside it, so the pair can be passed on exactly as the
     * store sent it.
     */
    private String originPurchaseData;
    private String signature;
    private String developerPayload;
    private String purchaseToken;

    /**
     * consumeStatus is not a constructor argument, so it stays 0 for every object built here.
     */
    public StorePurchaseData(PlatformInfo.Platform platform, String productId, int purchaseType, String originPurchaseData,
                             String signature, String developerPayload, String purchaseToken) {
        this.platform = platform;
        this.productId = productId;
        this.purchaseType = purchaseType;
        this.originPurchaseData = originPurchaseData;
        this.signature = signature;
        this.developerPayload = developerPayload;
        this.purchaseToken = purchaseToken;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public String getProductId() {
        return productId;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public int getConsumeStatus() {
        return consumeStatus;
    }

    public String getOriginPurchaseData() {
        return originPurchaseData;
    }

    public String getSignature() {
        return signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
