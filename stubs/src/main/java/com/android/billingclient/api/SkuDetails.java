// Stand-in for Play Billing's SkuDetails: one product as listed in stubs/data/products.json.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku, title, description, price;
    private final long priceAmountMicros;

    /**
     * Built from the fields of products.json, while the library's SkuDetails is built from a JSON
     * string sent by Play.
     */
    SkuDetails(String sku, String title, String description, String price, long priceAmountMicros) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
