// Stand-in for the Flexion billing SDK (not served): an item with its price.
package com.flexionmobile.sdk.billing;

public class Item {
    private final String id;
    private final String price;
    private final String priceCurrencyCode;

    public Item(String id, String price, String priceCurrencyCode) {
        this.id = id;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        return id + "=" + price + " " + priceCurrencyCode;
    }
}
