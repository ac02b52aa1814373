// Stand-in for the Xiaomi billing client (not served): a purchase, carrying the bill id (obfuscated account id) and
// order id (obfuscated profile id) it was bought with.
package com.xiaomi.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String sku;
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;
    private final String purchaseToken;
    private final int quantity;

    public Purchase(String sku, String obfuscatedAccountId, String obfuscatedProfileId, String purchaseToken, int quantity) {
        this.sku = sku;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
        this.purchaseToken = purchaseToken;
        this.quantity = quantity;
    }

    public List<String> getSkus() {
        return Collections.singletonList(sku);
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getQuantity() {
        return quantity;
    }
}
