/*
 * Pairs a product id with the store's purchase data; both start null and are filled only through
 * the two setters.
 */
package com.lanrato.riversdk.core.purchase.model;

/** A delivered purchase. */
public class PurchaseResult {
    private String productId;
    private StorePurchaseData storePurchaseData;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setStorePurchaseData(StorePurchaseData storePurchaseData) {
        this.storePurchaseData = storePurchaseData;
    }
}
