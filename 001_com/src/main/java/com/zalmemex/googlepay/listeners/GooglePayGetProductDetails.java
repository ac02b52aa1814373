package com.zalmemex.googlepay.listeners;

import com.android.billingclient.api.ProductDetails;

/**
 * Receives the details of one product, or null when it was not found.
 */
public interface GooglePayGetProductDetails {
    void getProductDetails(ProductDetails productDetails);
}
