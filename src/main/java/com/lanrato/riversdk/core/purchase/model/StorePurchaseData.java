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
    private String originPurchaseData;
    private String signature;
    private String developerPayload;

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
}
