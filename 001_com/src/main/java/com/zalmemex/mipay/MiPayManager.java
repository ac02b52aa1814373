/*
 * Runs Xiaomi billing for the game and reports every outcome to the MiPayCallBack given to
 * initPay. initPay builds the billing client with a purchase-update listener and starts the
 * connection. pay stores the request in mCurPayInfo and launches the billing flow, and the store's
 * update later goes to onPurchaseResult, which takes that stored request and maps the response to
 * the codes MiPayCallBack documents. Only one purchase is tracked at a time, so a second pay
 * before the first result replaces the stored request. Consuming and the two queries answer
 * through their own callbacks.
 */
package com.zalmemex.mipay;

import android.app.Activity;

import com.fennolor.log.ZLLog;
import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.SkuDetails;
import com.zalmemex.mipay.listeners.MiPayCallBack;

import java.util.List;

/**
 * Xiaomi billing: connects the billing client, buys, consumes and queries, and reports each result
 * to the MiPayCallBack given at init.
 */
public class MiPayManager {
    /**
     * The trailing space separates the prefix from the method name in log lines such as
     * "MiPayManager onBillingSetupFinished 0".
     */
    private static final String TAG = "MiPayManager ";
    private static MiPayManager sInstance;

    private BillingClient mBillingClient;
    private MiPayCallBack mCallBack;
    private MiPayInfo mCurPayInfo;
    private String mWebHookUrl = "";

    public static synchronized MiPayManager getInstance() {
        if (sInstance == null) {
            sInstance = new MiPayManager();
        }
        return sInstance;
    }

    /**
     * Must run before the other methods: pay and the asynchronous callbacks call mCallBack without
     * a null check.
     */
    public void initPay(Activity activity, MiPayCallBack callBack) {
        mCallBack = callBack;
        mBillingClient = BillingClient.newBuilder(activity.getApplicationContext())
                .setListener(new BillingClient.PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                        onPurchaseResult(responseCode, purchases);
                    }
                }).build();
        // Setup reports 0 for the OK response and -1 for any other. A disconnect is only logged,
        // and pay then fails its isReady check with code "5".
        mBillingClient.startConnection(new BillingClient.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                ZLLog.getInstance().d(TAG + "onBillingSetupFinished " + responseCode);
                mCallBack.onPayInit(responseCode == BillingClient.BillingResponseCode.OK ? 0 : -1);
            }

            @Override
            public void onBillingServiceDisconnected() {
                ZLLog.getInstance().d(TAG + "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * The game server's address that the store reports purchases to.
     */
    public void setWebHookUrl(String webHookUrl) {
        // null is stored as "", so launchBillingFlow never receives a null webhook.
        mWebHookUrl = webHookUrl == null ? "" : webHookUrl;
    }

    /**
     * Buys productId for the server's bill (billId) and the game's order (orderId).
     */
    public void pay(Activity activity, String productId, String billId, String orderId, boolean subs, String oldProductIds) {
        // Built before the checks so that early failures still carry the product, bill and order
        // ids. Code "5" means the client is not ready and "6" means the activity is null, both
        // with code type "android".
        MiPayInfo payInfo = new MiPayInfo(productId, billId, orderId);
        if (mBillingClient == null || !mBillingClient.isReady()) {
            mCallBack.onPay(-1, null, payInfo.setMsg("android", "5", "mipay is not init!"));
            return;
        }
        if (activity == null) {
            mCallBack.onPay(-1, null, payInfo.setMsg("android", "6", "params error! activity is null!"));
            return;
        }
        // Stored before launching so onPurchaseResult can find it. It is cleared again when the
        // launch fails, because no purchase update will follow.
        mCurPayInfo = payInfo;
        int code = mBillingClient.launchBillingFlow(activity, productId, billId, orderId, mWebHookUrl);
        if (code != BillingClient.BillingResponseCode.OK) {
            mCurPayInfo = null;
            mCallBack.onPay(-1, null, payInfo.setMsg("xiaomi", String.valueOf(code), "launchBillingFlow error"));
        }
    }

    private void onPurchaseResult(int responseCode, List<Purchase> purchases) {
        // Taken and cleared in one step, so each stored request goes to one result. An update with
        // no pending pay gives a null payInfo.
        MiPayInfo payInfo = mCurPayInfo;
        mCurPayInfo = null;
        ZLLog.getInstance().d(TAG + "onPurchasesUpdated " + responseCode);
        // Each purchase in an OK list gets its own onPay 0 with the same payInfo. An OK response
        // with a null or empty list falls through to the failure branch with "purchase error".
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                mCallBack.onPay(0, purchase, payInfo);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            mCallBack.onPay(-2, null, payInfo);
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && purchases != null && !purchases.isEmpty()) {
            mCallBack.onPay(-3, purchases.get(0), payInfo);
        } else {
            // payInfo may be null here, so the failure details are written only when a request was
            // pending.
            if (payInfo != null) {
                payInfo.setMsg("xiaomi", String.valueOf(responseCode), "purchase error");
            }
            mCallBack.onPay(-1, null, payInfo);
        }
    }

    public void consumePurchase(Activity activity, final Purchase purchase) {
        // A missing client or purchase answers -1 at once, with no consume call.
        if (mBillingClient == null || purchase == null) {
            if (mCallBack != null) mCallBack.onConsume(-1, purchase);
            return;
        }
        mBillingClient.consumeAsync(purchase.getPurchaseToken(), new BillingClient.ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                mCallBack.onConsume(responseCode == BillingClient.BillingResponseCode.OK ? 0 : -1, purchase);
            }
        });
    }

    public void queryPayPurchases(Activity activity) {
        // With no client this returns without any callback. Only in-app purchases are queried, and
        // a non-OK response gives the callback a null list.
        if (mBillingClient == null) return;
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new BillingClient.PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(int responseCode, List<Purchase> purchases) {
                mCallBack.onQueryPurchasedList(responseCode == BillingClient.BillingResponseCode.OK ? purchases : null);
            }
        });
    }

    public void queryProductDetails(Activity activity, String skuType, List<String> productIds) {
        // Unlike queryPayPurchases, a missing client still answers, with a null list; a non-OK
        // response also gives null.
        if (mBillingClient == null) {
            if (mCallBack != null) mCallBack.onQueryDetailsList(null);
            return;
        }
        mBillingClient.querySkuDetailsAsync(skuType, productIds, new BillingClient.SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetails) {
                mCallBack.onQueryDetailsList(responseCode == BillingClient.BillingResponseCode.OK ? skuDetails : null);
            }
        });
    }
}
