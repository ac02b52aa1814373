package com.zalmemex.mipay.listeners;

import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.SkuDetails;
import com.zalmemex.mipay.MiPayInfo;

import java.util.List;

/**
 * Results of MiPayManager. Init: 0 ready, -1 failed. Pay: 0 paid, 1 pending, -1 failed (see the
 * MiPayInfo's code), -2 cancelled, -3 already owned. Consume: 0 done, -1 failed.
 */
public interface MiPayCallBack {
    void onPayInit(int code);

    void onPay(int code, Purchase purchase, MiPayInfo payInfo);

    void onConsume(int code, Purchase purchase);

    void onQueryDetailsList(List<SkuDetails> skuDetailsList);

    void onQueryPurchasedList(List<Purchase> purchaseList);
}
