package com.fennolor.sdk.http;

import java.util.Map;

/**
 * Receives product prices, product id to formatted price.
 */
public interface ZLPayGetPriceCallbackListener {
    void onGetPriceCallBack(Map<String, String> priceMap);
}
