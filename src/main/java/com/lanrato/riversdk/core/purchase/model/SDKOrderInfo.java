package com.lanrato.riversdk.core.purchase.model;

/** The SDK server's order for a purchase, with the purchase it is for. */
public class SDKOrderInfo {
    private final String orderId;
    private final PurchaseInfo purchaseInfo;

    public SDKOrderInfo(String orderId, PurchaseInfo purchaseInfo) {
        this.orderId = orderId;
        this.purchaseInfo = purchaseInfo;
    }

    public String getOrderId() {
        return orderId;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }
}
