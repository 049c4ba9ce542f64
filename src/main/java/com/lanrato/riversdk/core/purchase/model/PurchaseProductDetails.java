/*
 * Immutable record of one store product's id, title, description, display price, currency code and
 * price micros, all kept as strings exactly as given; only the id, currency code and micros have
 * getters here.
 */
package com.lanrato.riversdk.core.purchase.model;

/** A product as the store sells it (Gson names are the game's product-details keys). */
public class PurchaseProductDetails {
    private final String productId;
    private final String title;
    private final String description;
    private final String price;
    private final String currencyCode;
    /**
     * Kept as a string, so callers must parse it themselves before doing arithmetic with it.
     */
    private final String priceMicros;

    public PurchaseProductDetails(String productId, String title, String description, String price,
                                  String currencyCode, String priceMicros) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.price = price;
        this.currencyCode = currencyCode;
        this.priceMicros = priceMicros;
    }

    public String getProductId() {
        return productId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getPriceMicros() {
        return priceMicros;
    }
}
