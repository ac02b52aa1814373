/*
 * Wraps the Play Billing client in one shared instance that connects to the store, caches product
 * details and purchases that are still owned, launches purchases, and consumes or acknowledges
 * them. Results go back through a single GooglePayCallBack. initGooglePay stores the listener and
 * the product id lists, then builds the client on the UI thread and connects. A successful setup
 * starts detail queries, and the first OK answer fires onGooglePayInit(0). pay runs its checks in
 * a fixed order before launching the flow, and onPurchasesUpdated reports the result and fills
 * curOwnPurchaseMap. consumePurchase then clears that map entry so the product can be bought
 * again.
 */
package com.zalmemex.googlepay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zalmemex.googlepay.listeners.GooglePayCallBack;
import com.zalmemex.googlepay.listeners.GooglePayGetProductDetails;
import com.fennolor.log.ZLLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//google 支付管理器
public class GooglePayManager {

    /**
     * Product type values that the query methods compare against their productType argument; any
     * value other than SUBS, including null, is queried as INAPP.
     */
    public static final String INAPP = BillingClient.ProductType.INAPP;
    public static final String SUBS = BillingClient.ProductType.SUBS;

    /**
     * Makes sure getCurProductDetails calls onGooglePayInit(0) only once, on its first OK
     * response. It is never reset here, so later reconnects do not repeat that call from that
     * path, although connectGooglePay's already-ready branch can still report 0.
     */
    private boolean initNoticeFlag = false;      //初始化提醒标识
    /**
     * Built only inside initGooglePay's UI-thread runnable, so isGooglePayInit returns false until
     * that runnable has run.
     */
    private BillingClient mBillingClient = null;
    /**
     * Assigned before the activity check in initGooglePay, so it is already set when init fails
     * with -1 and later error callbacks can still reach the caller.
     */
    private GooglePayCallBack mGooglePayListener = null;
    /**
     * Set just before launchBillingFlow. onPurchasesUpdated writes the response code and debug
     * message into it and hands it back, so it keeps the last launched payment's info until the
     * next launch, and stays null if no launch has happened.
     */
    private GooglePayInfo curGooglePayInfo = null;
    /**
     * Replaced only when initGooglePay gets a non-empty list; a null or empty argument keeps the
     * earlier list. Each successful setup prefetches details for these ids.
     */
    private List<String> curInAppProductIdList = null;
    private List<String> curSubsProductIdList = null;
    /**
     * Product id to details. getCurProductDetails and queryProductDetails only add ids that are
     * not already present, while getNewProductDetails overwrites. pay reads this map to skip a
     * network query, and consumePurchase reads it to choose between consume and acknowledge.
     */
    private final HashMap<String, ProductDetails> curProductDetailsMap = new HashMap<>();
    /**
     * First product id of a purchase to that purchase, added when it is seen as PURCHASED. While
     * an entry exists, pay refuses that product with -3. consumePurchase removes the entry after a
     * consume or acknowledge succeeds.
     */
    private final HashMap<String, Purchase> curOwnPurchaseMap = new HashMap<>();

    /**
     * Lock against overlapping launches. It is taken in pay after validation and released by any
     * onPurchasesUpdated call, by a failed detail lookup, or after enough rejected retries.
     */
    private boolean payingFlag = false;             //支付标识
    /**
     * Counts pay calls made while the lock is held. Example with TRY_PAY_NUM 3: a launch sets it
     * to 1, and blocked calls raise it to 2, 3 and then 4. At 4, which is greater than 3, the lock
     * is cleared, so the third rejected call frees it and the next pay can proceed.
     */
    private int payNum = 0;                         //记录支付次数
    /**
     * Public and mutable, so callers can change how many blocked attempts are needed before the
     * lock is forced open.
     */
    public static int TRY_PAY_NUM = 3;     //可被设置可支付次数

    private static final String TAG = "GooglePayManager";


    //断开连接后重新连接的延迟（毫秒）
    private static final int RECONNECT_TIMER_START_MILLISECONDS = 1000;

    /**
     * Main-looper handler that delays each reconnect after a service disconnect by one second.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    private GooglePayManager() {
    }

    /**
     * Volatile, so the double-checked locking in getInstance never returns a half-built instance
     * to another thread.
     */
    private volatile static GooglePayManager single = null;

    /**
     * The lock is taken only while the instance is still null; after the first creation, every
     * call returns the same object without synchronizing.
     */
    public static GooglePayManager getInstance() {
        if (single == null) {
            synchronized (GooglePayManager.class) {
                if (single == null) {
                    single = new GooglePayManager();
                }
            }
        }
        return single;
    }

    /**
     * 判断google Pay 是否可以正常使用
     */
    public boolean isGooglePayInit() {
        // Both values are needed because callers use the listener to report failures and the
        // client to do any work.
        if (mBillingClient == null || mGooglePayListener == null) {
            ZLLog.getInstance().d(TAG+" mBillingClient null or mGooglePayListener null");
            return false;
        }

        // isReady is false while a connection is in progress or after a disconnect, so callers
        // report failure instead of queueing work.
        if (mBillingClient.isReady()) {
            return true;
        }
        ZLLog.getInstance().d(TAG+" mBillingClient is not ready");
        return false;
    }

    /**
     * 初始化google Pay
     * Activity mActivity,
     * List<String> inApp 普通商品id列表
     * List<String> subs 订阅商品id列表
     * GooglePayCallBack listener
     */
    public void initGooglePay(final Activity mActivity, List<String> inApp, List<String> subs, final GooglePayCallBack listener) {
        ZLLog.getInstance().d(TAG+" initGooglePay start");

        // Without a listener there is no way to report anything, so init stops silently and leaves
        // earlier state as it was.
        if (listener == null) {
            ZLLog.getInstance().d(TAG+" initGooglePay GooglePayCallBack is null!");
            return;
        }

        mGooglePayListener = listener;

        if (mActivity == null) {
            ZLLog.getInstance().d(TAG+" initGooglePay mActivity is null!");
            listener.onGooglePayInit(-1);
            return;
        }

        //把当前显示的 productDetails 保存一下
        if (inApp != null && inApp.size() > 0) {
            // Stores the caller's list reference, not a copy.
            this.curInAppProductIdList = inApp;
        }

        if (subs != null && subs.size() > 0) {
            this.curSubsProductIdList = subs;
        }

        //在主线程创建并连接BillingClient
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The client has to exist before connectGooglePay dereferences it. Any Exception
                // or AssertionError while building or connecting reports -1 to the listener passed
                // in.
                try {
                    //google支付实例化
                    //在订单完成 或之前已经买过 就会执行 PurchasesUpdatedListener 实现的 onPurchasesUpdated() 方法
                    mBillingClient = BillingClient.newBuilder(mActivity)
                            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                            .setListener(new PurchasesUpdatedListener() {
                                @Override
                                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

                                    // Any purchase update releases the pay lock, including updates
                                    // that were not started by this instance's pay call.
                                    if (payingFlag) {
                                        payingFlag = false;
                                        payNum = 0;
                                    }

                                    //支付返回信息
                                    int responseCode = billingResult.getResponseCode();
                                    // When no payment has been launched yet, this is null and the
                                    // callbacks below receive null info.
                                    if (curGooglePayInfo != null) {
                                        curGooglePayInfo.setMsgCodeType("google");
                                        curGooglePayInfo.setMsgInfo(billingResult.getDebugMessage());
                                        curGooglePayInfo.setMsgCode(String.valueOf(responseCode));
                                    }
                                    ZLLog.getInstance().d(TAG+" onPurchasesUpdated responseCode: " + responseCode + " responseMsg: " + billingResult.getDebugMessage());
                                    try {
                                        switch (responseCode) {
                                            // Reconnects without calling onPay, so the pay caller
                                            // gets no result for this response.
                                            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                                                connectGooglePay(); // connect
                                                break;
                                            case BillingClient.BillingResponseCode.OK:
                                                // Purchases are handled one by one by state.
                                                // PURCHASED reports 0 and caches the purchase under
                                                // its first product id, which makes a later pay for
                                                // that id return -3 until it is consumed. PENDING
                                                // reports 1 and is not cached. Any other state is
                                                // ignored.
                                                if (purchases != null) {
                                                    for (Purchase purchase : purchases) {
                                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                            mGooglePayListener.onPay(0, purchase, curGooglePayInfo);
                                                            curOwnPurchaseMap.put(purchase.getProducts().get(0), purchase);
                                                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                                            //处理挂起的购买，例如：向用户显示挂起状态。
                                                            mGooglePayListener.onPay(1, purchase, curGooglePayInfo);
                                                        }
                                                    }
                                                } else {
                                                    // An OK response with no purchase list is reported
                                                    // as failure, with message code "4" of type
                                                    // "android".
                                                    if (curGooglePayInfo != null) {
                                                        curGooglePayInfo.setMsgCodeType("android");
                                                        curGooglePayInfo.setMsgCode("4"); //购买列表为空
                                                    }
                                                    mGooglePayListener.onPay(-1, null, curGooglePayInfo);
                                                }
                                                break;
                                            case BillingClient.BillingResponseCode.USER_CANCELED:
                                                // Status -2 means the user cancelled, which callers
                                                // can tell apart from the generic -1 failure.
                                                mGooglePayListener.onPay(-2, null, curGooglePayInfo);
                                                break;
                                            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                                                // Instead of onPay, the owned purchases are
                                                // re-queried. That refills curOwnPurchaseMap and
                                                // delivers them through onQueryPurchasedList so the
                                                // caller can consume them.
                                                queryGooglePayPurchases(mActivity);
                                                break;
                                            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                                                ZLLog.getInstance().d(TAG+" onPurchasesUpdated ITEM_UNAVAILABLE");
                                                mGooglePayListener.onPay(-1, null, curGooglePayInfo);
                                                break;
                                            default:
                                                mGooglePayListener.onPay(-1, null, curGooglePayInfo);
                                                break;
                                        }
                                    } catch (Exception e) {
                                        // Exceptions thrown by the listener or by purchase
                                        // handling are only logged, so a failing callback cannot
                                        // break the billing client's listener thread.
                                        ZLLog.getInstance().d(TAG+" " + e.getMessage());
                                    }
                                }
                            }).build();

                    //初始化google
                    connectGooglePay();

                    ZLLog.getInstance().d(TAG+" initGooglePay end");
                } catch (AssertionError | Exception e) {
                    ZLLog.getInstance().d(TAG+" " + e.getMessage());
                    listener.onGooglePayInit(-1);
                }
            }
        });
    }

    //连接google Pay
    private void connectGooglePay() {
        // Called from init, from a SERVICE_DISCONNECTED purchase update, from the disconnect timer
        // and from isSupportedFeature. If the client is already ready, it reports
        // onGooglePayInit(0) again each time. A null client makes the call throw, and that
        // exception is only logged.
        try {
            ZLLog.getInstance().d(TAG+" connectGooglePay called Google Pay isReady: " + mBillingClient.isReady());
            if (!mBillingClient.isReady()) {
                mBillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        int responseCode = billingResult.getResponseCode();
                        ZLLog.getInstance().d(TAG+" onBillingSetupFinished responseCode = " + responseCode + ", errorMsg = " + billingResult.getDebugMessage());
                        switch (responseCode) {
                            // Success at this point only starts the detail prefetch;
                            // onGooglePayInit(0) comes from the first OK detail response. With no
                            // product ids configured, this branch does not report init at all.
                            case BillingClient.BillingResponseCode.OK:
                                //普通商品逻辑
                                if (curInAppProductIdList != null && curInAppProductIdList.size() > 0) {
                                    getCurProductDetails(INAPP, curInAppProductIdList);
                                }

                                //订阅
                                if (curSubsProductIdList != null && curSubsProductIdList.size() > 0) {
                                    getCurProductDetails(SUBS, curSubsProductIdList);
                                }

                                break;
                            // Billing unavailable on the device is reported as -2. Other setup
                            // codes are only logged and get no callback.
                            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                                mGooglePayListener.onGooglePayInit(-2);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // Each disconnect schedules another connectGooglePay one second later, so
                        // retries continue for as long as disconnects keep coming.
                        ZLLog.getInstance().d(TAG+" onBillingServiceDisconnected");
                        mUiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connectGooglePay();
                            }
                        }, RECONNECT_TIMER_START_MILLISECONDS);
                    }
                });
            } else {
                //google已经准备好
                mGooglePayListener.onGooglePayInit(0);
                ZLLog.getInstance().d(TAG+" onGooglePayInit success!");
            }
        } catch (Exception e) {
            ZLLog.getInstance().d(TAG+" " + e.getMessage());
        }
    }

    //获取详情
    private void getCurProductDetails(String productType, List<String> productIdList) {
        // Builds one query product per id, all with the same type. When both lists are configured,
        // setup runs this twice, and whichever OK answer arrives first triggers the init notice.
        ZLLog.getInstance().d(TAG+" getCurProductDetails" + (productIdList == null ? "null" : productIdList.toString()));
        try {
            //参数校验
            if (productIdList == null || productIdList.size() == 0) {
                ZLLog.getInstance().d(TAG+" getCurProductDetails productIdList is empty");
                return;
            }

            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            if (productType != null && productType.equals(SUBS)) {
                for (String productId : productIdList) {
                    productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.SUBS).build());
                }
            } else {
                for (String productId : productIdList) {
                    productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());
                }
            }

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                    int responseCode = billingResult.getResponseCode();
                    ZLLog.getInstance().d(TAG+" getCurProductDetails onProductDetailsResponse responseCode: " + responseCode + " responseMsg: " + billingResult.getDebugMessage());
                    try {
                        switch (responseCode) {
                            case BillingClient.BillingResponseCode.OK:
                                ZLLog.getInstance().d(TAG+" getCurProductDetails onProductDetailsResponse OK list is " + list);
                                for (ProductDetails productDetails : list) {
                                    // Details that are already cached are kept, so an entry
                                    // written by getNewProductDetails is not replaced here.
                                    if (!curProductDetailsMap.containsKey(productDetails.getProductId())) {
                                        curProductDetailsMap.put(productDetails.getProductId(), productDetails);
                                    }
                                }
                                if (!initNoticeFlag) {
                                    mGooglePayListener.onGooglePayInit(0);
                                    ZLLog.getInstance().d(TAG+"getCurProductDetails onProductDetailsResponse onGooglePayInit success!");
                                    initNoticeFlag = true;
                                }
                                break;
                            default:
                                // A failed prefetch is only logged, so init is not reported from
                                // this query.
                                ZLLog.getInstance().d(TAG+"getCurProductDetails onProductDetailsResponse errorCode: " + responseCode + " errorMsg: " + billingResult.getDebugMessage());
                                break;
                        }

                    } catch (Exception e) {
                        ZLLog.getInstance().d(TAG+" " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            ZLLog.getInstance().d(TAG+" " + e.getMessage());
        }
    }

    /**
     * Looks up a single id, trying INAPP first and retrying once as SUBS if the answer is not OK
     * or holds no usable details. A failed SUBS attempt calls back with null. Example: a
     * subscription id gets an empty INAPP list, the SUBS retry finds it, the details are cached
     * and then passed to the callback.
     */
    private void getNewProductDetails(final String productType, final String productId, final GooglePayGetProductDetails googlePayGetProductDetails) {
        try {
            ZLLog.getInstance().d(TAG+" getNewProductDetails start! use " + productType + " type!");
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            if (productType != null && productType.equals(SUBS)) {
                productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.SUBS).build());
            } else {
                productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());
            }

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                    int responseCode = billingResult.getResponseCode();
                    ZLLog.getInstance().d(TAG+" getNewProductDetails onProductDetailsResponse responseCode: " + responseCode + " responseMsg: " + billingResult.getDebugMessage());
                    try {
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            ZLLog.getInstance().d(TAG+" onProductDetailsResponse BillingResponseCode.OK");
                            if (productDetailsList != null && productDetailsList.size() > 0) {
                                ZLLog.getInstance().d(TAG+" onProductDetailsResponse OK list is " + productDetailsList);
                                ProductDetails productDetails = productDetailsList.get(0);
                                if (productDetails != null) {
                                    // Overwrites any cached entry so pay uses the details it just
                                    // fetched.
                                    curProductDetailsMap.put(productDetails.getProductId(), productDetails);
                                    googlePayGetProductDetails.getProductDetails(productDetails);
                                    return;
                                }
                            }
                            ZLLog.getInstance().d(TAG+" onProductDetailsResponse OK list null");
                            if (productType != null && productType.equals(SUBS)) {
                                googlePayGetProductDetails.getProductDetails(null);
                            } else {
                                getNewProductDetails(SUBS, productId, googlePayGetProductDetails);
                            }
                        } else {
                            if (productType != null && productType.equals(SUBS)) {
                                googlePayGetProductDetails.getProductDetails(null);
                            } else {
                                getNewProductDetails(SUBS, productId, googlePayGetProductDetails);
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions also end in a null callback, so pay's null branch releases
                        // the lock and reports code 9.
                        googlePayGetProductDetails.getProductDetails(null);
                        ZLLog.getInstance().d(TAG+" " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            googlePayGetProductDetails.getProductDetails(null);
            ZLLog.getInstance().d(TAG+" " + e.getMessage());
        }
    }

    //获取用户已支付的订单列表
    public void queryGooglePayPurchases(final Activity mActivity) {
        // Delivers purchases that are still owned through onQueryPurchasedList and caches them so
        // pay can refuse to buy them again.
        ZLLog.getInstance().d(TAG+" queryGooglePayPurchases called");
        // When the client is not ready, the listener gets null if it exists; otherwise the failure
        // is only logged.
        if (!isGooglePayInit()) {
            if (mGooglePayListener != null) {
                mGooglePayListener.onQueryPurchasedList(null);
            } else {
                ZLLog.getInstance().d(TAG+" queryGooglePayPurchases Init mGooglePayListener error!");
            }
            return;
        }
        //参数校验
        if (mActivity == null) {
            ZLLog.getInstance().d(TAG+" queryGooglePayPurchases mActivity content is null!");
            mGooglePayListener.onQueryPurchasedList(null);
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Two independent async queries follow, so onQueryPurchasedList can be called
                    // twice, once for INAPP and once for SUBS, in whatever order the answers
                    // arrive.
                    mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            // The response code is not checked; a null list means no callback for
                            // this query.
                            if (list != null) {
                                //普通商品已购买订单
                                List<Purchase> purchaseList = new ArrayList<>();
                                ZLLog.getInstance().d(TAG+" queryGooglePayPurchases onQueryPurchasesResponse inApp results size: " + list.size());
                                ZLLog.getInstance().d(TAG+" queryGooglePayPurchases onQueryPurchasesResponse inApp results : " + list);
                                for (int i = 0; i < list.size(); i++) {
                                    Purchase purchase = list.get(i);
                                    // INAPP purchases are kept when PURCHASED whether or not they
                                    // are acknowledged, because consumePurchase consumes them.
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        purchaseList.add(purchase);
                                    }
                                }
                                if (purchaseList.size() > 0) {
                                    for (Purchase purchase : purchaseList) {
                                        // Keyed by first product id, so a later purchase with the
                                        // same id replaces the earlier one in the cache.
                                        curOwnPurchaseMap.put(purchase.getProducts().get(0), purchase);
                                    }
                                }
                                mGooglePayListener.onQueryPurchasedList(purchaseList);
                            }
                        }
                    });

                    //查询订阅商品的订单
                    if (isSupportedFeature(BillingClient.FeatureType.SUBSCRIPTIONS)) {
                        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                if (list != null) {
                                    //订阅商品未确认订单
                                    List<Purchase> purchaseList = new ArrayList<>();
                                    ZLLog.getInstance().d(TAG+" queryGooglePayPurchases onQueryPurchasesResponse subs results size: " + list.size());
                                    ZLLog.getInstance().d(TAG+" queryGooglePayPurchases onQueryPurchasesResponse subs results : " + list);
                                    for (int i = 0; i < list.size(); i++) {
                                        Purchase purchase = list.get(i);
                                        // Only subscriptions that are purchased but not yet
                                        // acknowledged are kept, since acknowledged ones need no
                                        // further step.
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                                            purchaseList.add(purchase);
                                        }
                                    }

                                    if (purchaseList.size() > 0) {
                                        for (Purchase purchase : purchaseList) {
                                            curOwnPurchaseMap.put(purchase.getProducts().get(0), purchase);
                                        }
                                    }

                                    mGooglePayListener.onQueryPurchasedList(purchaseList);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    ZLLog.getInstance().d(TAG+" queryGooglePayPurchases error message = " + e.getMessage());
                    // A failure while starting either query reports null once.
                    mGooglePayListener.onQueryPurchasedList(null);
                }
            }
        });
    }

    //是否支持特殊功能
    private boolean isSupportedFeature(String featureType) {
        // Returns true only for an OK response. SERVICE_DISCONNECTED starts a reconnect and still
        // returns false; every other code is logged and returns false, as does an exception.
        ZLLog.getInstance().d(TAG+" isSupportedFeature called");
        boolean result = false;
        try {
            BillingResult billingResult = mBillingClient.isFeatureSupported(featureType);
            int responseCode = billingResult.getResponseCode();
            switch (responseCode) {
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    connectGooglePay();
                    break;
                case BillingClient.BillingResponseCode.OK:
                    result = true;
                    break;
                case BillingClient.BillingResponseCode.ERROR:
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                case BillingClient.BillingResponseCode.USER_CANCELED:
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                default:
                    ZLLog.getInstance().d(TAG+" isSupportedFeature errorCode: " + responseCode + " errorMsg: " + billingResult.getDebugMessage());
                    break;
            }
        } catch (Exception e) {
            ZLLog.getInstance().d(TAG+" isSupportedFeature error! = " + e.getMessage());
        }
        return result;
    }

    //获取商品详情信息
    public void queryProductDetails(final Activity activity, final String productType, final List<String> productIdList) {
        //初始化检查
        if (!isGooglePayInit()) {
            ZLLog.getInstance().d(TAG+" queryProductDetails isGooglePayInit false");
            if (mGooglePayListener != null) {
                mGooglePayListener.onQueryDetailsList(null);
            }
            return;
        }

        ZLLog.getInstance().d(TAG+" queryProductDetails called productType: " + productType + " productIdList: " + (productIdList == null ? "null" : productIdList.toString()));
        //参数校验
        if (activity == null) {
            ZLLog.getInstance().d(TAG+" queryProductDetails mActivity content is null!");
            mGooglePayListener.onQueryDetailsList(null);
            return;
        }

        if (productIdList == null || productIdList.size() <= 0) {
            ZLLog.getInstance().d(TAG+" queryProductDetails productIdList size is empty!");
            mGooglePayListener.onQueryDetailsList(null);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                    if (productType != null && productType.equals(SUBS)) {
                        for (String productId : productIdList) {
                            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.SUBS).build());
                        }
                    } else {
                        for (String productId : productIdList) {
                            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());
                        }
                    }
                    QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
                    mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                            int responseCode = billingResult.getResponseCode();
                            ZLLog.getInstance().d(TAG+" queryProductDetails onProductDetailsResponse responseCode: " + responseCode + " responseMsg: " + billingResult.getDebugMessage());
                            try {
                                if (responseCode == BillingClient.BillingResponseCode.OK) {
                                    ZLLog.getInstance().d(TAG+" onProductDetailsResponse OK list is " + list);
                                    // The list is passed on before caching, so a listener
                                    // exception skips caching and is only logged.
                                    mGooglePayListener.onQueryDetailsList(list);
                                    for (ProductDetails productDetails : list) {
                                        if (!curProductDetailsMap.containsKey(productDetails.getProductId())) {
                                            curProductDetailsMap.put(productDetails.getProductId(), productDetails);
                                        }
                                    }
                                } else {
                                    // Any response code other than OK is reported as null, without
                                    // the code.
                                    mGooglePayListener.onQueryDetailsList(null);
                                }
                            } catch (Exception e) {
                                ZLLog.getInstance().d(TAG+" queryProductDetails onProductDetailsResponse 存在异常 = " + e.getMessage());
                            }
                        }
                    });

                } catch (Exception e) {
                    ZLLog.getInstance().d(TAG+" queryProductDetails error message = " + e.getMessage());
                    mGooglePayListener.onQueryDetailsList(null);
                }
            }
        });
    }

    //支付
    public void pay(final Activity activity, final String productId, final String obfuscatedAccountId,
                    final String obfuscatedProfileId, final boolean isOfferPersonalized, final String oldPurchaseToken) {
        // Checks run in this order: owned-purchase cache, readiness, activity, store features,
        // required arguments, pay lock, cached details. Each failure reports through onPay with a
        // status and message code, and nothing is launched.
        ZLLog.getInstance().d(TAG+" pay start pay called productId: " + productId + ",obfuscatedAccountId:" + obfuscatedAccountId + ",obfuscatedProfileId:" + obfuscatedProfileId);

        // Built up front so every error path returns the caller's product and account ids along
        // with its message code.
        final GooglePayInfo googlePayInfo = new GooglePayInfo(productId, obfuscatedAccountId, obfuscatedProfileId, isOfferPersonalized, oldPurchaseToken);
        //查询订单缓存里面有该商品id的订单 返回该订单 消耗后重新购买
        if (curOwnPurchaseMap.size() > 0) {
            Purchase purchase = curOwnPurchaseMap.get(productId);
            if (purchase != null) {
                mGooglePayListener.onPay(-3, purchase, null);
                ZLLog.getInstance().d(TAG+"pay product is payed need consume first productId = " + productId);
                return;
            }
        }

        //初始化检查
        if (!isGooglePayInit()) {
            ZLLog.getInstance().d(TAG+" pay google pay init error !");
            if (mGooglePayListener != null) {
                googlePayInfo.setMsgInfo("pay googlePay is not init!");
                // Message code 5 means the client is not ready.
                googlePayInfo.setMsgCode(String.valueOf(5)); //支付初始化失败
                googlePayInfo.setMsgCodeType("android");
                mGooglePayListener.onPay(-1, null, googlePayInfo);
            } else {
                ZLLog.getInstance().d(TAG+" pay Init mGooglePayListener error!");
            }
            return;
        }

        //参数校验
        if (activity == null) {
            ZLLog.getInstance().d(TAG+" pay start activity is null!");

            googlePayInfo.setMsgInfo("params error! activity is null!");
            googlePayInfo.setMsgCode(String.valueOf(6)); //当前活跃Activity为空
            googlePayInfo.setMsgCodeType("android");
            mGooglePayListener.onPay(-1, null, googlePayInfo);
            return;
        }

        //检查google商店是否支持所需功能
        if (!isSupportedFeature("bbb") || !isSupportedFeature("fff")) {
            ZLLog.getInstance().d(TAG+" pay google store need update");

            googlePayInfo.setMsgInfo("google store does not support payment, please upgrade google store");
            googlePayInfo.setMsgCode(String.valueOf(7)); //google代码需要更新
            googlePayInfo.setMsgCodeType("android");
            mGooglePayListener.onPay(-4, null, googlePayInfo);

            return;
        }

        //必要参数校验
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(obfuscatedAccountId) || TextUtils.isEmpty(obfuscatedProfileId)) {
            ZLLog.getInstance().d(TAG+" pay called productId: " + productId + " obfuscatedAccountId: " + obfuscatedAccountId + " obfuscatedProfileId: " + obfuscatedProfileId + " isOfferPersonalized: " + isOfferPersonalized + " oldPurchaseToken: " + oldPurchaseToken);

            googlePayInfo.setMsgInfo("params error! need params is null!");
            googlePayInfo.setMsgCode(String.valueOf(1)); //缺少支付参数
            googlePayInfo.setMsgCodeType("android");
            mGooglePayListener.onPay(-1, null, googlePayInfo);
            return;
        }

        //支付
        //支付锁判断
        if (payingFlag) {
            // Pre-increment, so the lock is forced open once the blocked-call count goes past
            // TRY_PAY_NUM. This call is still rejected with message code 8.
            if (++payNum > TRY_PAY_NUM) {
                payingFlag = false;
                payNum = 0;
            }

            ZLLog.getInstance().d(TAG+" pay Payment in progress,please try later! called productId: " + productId + " obfuscatedAccountId: " + obfuscatedAccountId + " obfuscatedProfileId: " + obfuscatedProfileId + " isOfferPersonalized: " + isOfferPersonalized + " oldPurchaseToken: " + oldPurchaseToken);

            googlePayInfo.setMsgInfo("Payment in progress,please try later!");
            googlePayInfo.setMsgCode(String.valueOf(8)); //当前支付进行中 不支持重复操作
            googlePayInfo.setMsgCodeType("android");
            mGooglePayListener.onPay(-1, null, googlePayInfo);

            return;
        }
        // The lock is taken only after all validation has passed, so rejected calls never hold it.
        payingFlag = true;
        payNum = 1;

        //校验productDetails是否为null
        ProductDetails productDetails = curProductDetailsMap.get(productId);
        if (productDetails == null) {
            ZLLog.getInstance().d(TAG+" pay productDetails is null! productId = " + productId);
            getNewProductDetails(INAPP, productId, new GooglePayGetProductDetails() {
                @Override
                public void getProductDetails(final ProductDetails productDetails) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (productDetails == null) {
                                //重置支付变量
                                payingFlag = false;
                                payNum = 0;

                                googlePayInfo.setMsgInfo("getNewProductDetails getProductDetails is null pleas try again!");
                                googlePayInfo.setMsgCode(String.valueOf(9)); //未找到商品
                                googlePayInfo.setMsgCodeType("android");
                                mGooglePayListener.onPay(-1, null, googlePayInfo);
                            } else {
                                payWithProductDetails(activity, googlePayInfo, productDetails);
                            }
                        }
                    });
                }
            });
        } else {
            payWithProductDetails(activity, googlePayInfo, productDetails);
        }

    }

    /**
     * Builds the launch parameters from the details and launches on the UI thread. The launch
     * result comes back through the PurchasesUpdatedListener set in initGooglePay.
     */
    private void payWithProductDetails(Activity activity, final GooglePayInfo googlePayInfo, final ProductDetails productDetails) {
        ZLLog.getInstance().d(TAG+" payWithProductDetails start payWithProductDetails !");
        //校验googlePayInfo
        if (googlePayInfo == null) {
            ZLLog.getInstance().d(TAG+" payWithProductDetails googlePayInfo is null!");

            GooglePayInfo newGooglePayInfo = new GooglePayInfo();
            newGooglePayInfo.setMsgInfo("GooglePay params info error!");
            newGooglePayInfo.setMsgCode(String.valueOf(1)); //缺少支付参数
            newGooglePayInfo.setMsgCodeType("android");
            // A missing info object is reported with a fresh info carrying message code 1 and
            // status 1.
            mGooglePayListener.onPay(1, null, newGooglePayInfo);

            return;
        }

        //校验productDetails是否为null
        if (productDetails == null) {
            ZLLog.getInstance().d(TAG + " payWithProductDetails productDetails is null! productId = " + googlePayInfo.getProductId());

            googlePayInfo.setMsgInfo("not find productDetails in curProductDetailsMap pleas try again!");
            googlePayInfo.setMsgCode(String.valueOf(9)); //未找到商品
            googlePayInfo.setMsgCodeType("android");
            mGooglePayListener.onPay(1, null, googlePayInfo);

            return;
        }

        //参数校验
        if (activity == null) {
            ZLLog.getInstance().d(TAG + " payWithProductDetails start activity is null!");

            googlePayInfo.setMsgInfo("params error! activity is null!");
            googlePayInfo.setMsgCode(String.valueOf(6)); //当前活跃Activity为空
            googlePayInfo.setMsgCodeType("android");
            mGooglePayListener.onPay(-1, null, googlePayInfo);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();
                    // A subscription with offers uses the first offer's token. Products of other
                    // types, or subscriptions without offers, are passed without a token.
                    if (productDetails.getProductType().equals(SUBS) && productDetails.getSubscriptionOfferDetails() != null && productDetails.getSubscriptionOfferDetails().size() > 0) {
                        builder.setProductDetails(productDetails).setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
                    } else {
                        builder.setProductDetails(productDetails);
                    }
                    productDetailsParamsList.add(builder.build());

                    BillingFlowParams billingFlowParams = null;
                    // INAPP products get the account and profile ids only. For other types, a
                    // non-empty oldPurchaseToken adds SubscriptionUpdateParams so the new
                    // subscription replaces the one bought with that token.
                    if (productDetails.getProductType().equals(INAPP)) {
                        billingFlowParams = BillingFlowParams.newBuilder()
                                .setIsOfferPersonalized(googlePayInfo.isOfferPersonalized())
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .setObfuscatedAccountId(googlePayInfo.getObfuscatedAccountId())
                                .setObfuscatedProfileId(googlePayInfo.getObfuscatedProfileId())
                                .build();
                    } else {
                        if (!TextUtils.isEmpty(googlePayInfo.getOldPurchaseToken())) {
                            BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams =
                                    BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                            .setOldPurchaseToken(googlePayInfo.getOldPurchaseToken())
                                            .build();
                            billingFlowParams = BillingFlowParams.newBuilder()
                                    .setIsOfferPersonalized(googlePayInfo.isOfferPersonalized())
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .setObfuscatedAccountId(googlePayInfo.getObfuscatedAccountId())
                                    .setObfuscatedProfileId(googlePayInfo.getObfuscatedProfileId())
                                    .setSubscriptionUpdateParams(subscriptionUpdateParams)
                                    .build();
                        } else {
                            billingFlowParams = BillingFlowParams.newBuilder()
                                    .setIsOfferPersonalized(googlePayInfo.isOfferPersonalized())
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .setObfuscatedAccountId(googlePayInfo.getObfuscatedAccountId())
                                    .setObfuscatedProfileId(googlePayInfo.getObfuscatedProfileId())
                                    .build();
                        }
                    }

                    // Set right before the launch so onPurchasesUpdated attaches its result to
                    // this payment's info.
                    curGooglePayInfo = googlePayInfo;

                    // The returned BillingResult is not read; the outcome arrives through
                    // onPurchasesUpdated.
                    mBillingClient.launchBillingFlow(activity, billingFlowParams); //呼叫谷歌支付接口 结果回调到 setListener 的 onPurchasesUpdated 接口
                    ZLLog.getInstance().d(TAG + " payWithProductDetails pay start!");
                } catch (Exception e) {
                    ZLLog.getInstance().d(TAG + " payWithProductDetails on catch some error! = " + e.getMessage());
                    // Errors while building or launching report -1 with a new info carrying
                    // message code 3, so the caller's ids are not included.
                    GooglePayInfo newGooglePayInfo = new GooglePayInfo();
                    newGooglePayInfo.setMsgInfo("pay on catch some error!");
                    newGooglePayInfo.setMsgCode(String.valueOf(3));
                    newGooglePayInfo.setMsgCodeType("android");
                    mGooglePayListener.onPay(-1, null, newGooglePayInfo);
                }
            }
        });
    }

    //商品消耗
    public void consumePurchase(final Activity activity, final Purchase purchase) {
        // purchase must not be null, because it is read here before any check.
        ZLLog.getInstance().d(TAG + "consumePurchase called productIds: " + purchase.getProducts() + " isConsume: " + purchase.getPurchaseState());
        //参数校验
        if (activity == null) {
            // A missing activity or a client that is not ready reports -1 with the purchase, or
            // only logs when there is no listener.
            if (mGooglePayListener != null) {
                mGooglePayListener.onConsume(-1, purchase);
            } else {
                ZLLog.getInstance().d(TAG + "consumePurchase mGooglePayListener is null!");
            }
            ZLLog.getInstance().d(TAG + "consumePurchase activity is null!");
            return;
        }

        //初始化检查
        if (!isGooglePayInit()) {
            if (mGooglePayListener != null) {
                mGooglePayListener.onConsume(-1, purchase);
            } else {
                ZLLog.getInstance().d(TAG + "consumePurchase mGooglePayListener is null!");
            }
            ZLLog.getInstance().d(TAG + "consumePurchase GooglePay not init!");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the first product id is used, both for the details lookup and for the
                    // cache key to remove.
                    final String productId = purchase.getProducts().get(0);
                    ProductDetails productDetails = curProductDetailsMap.get(productId);
                    // Consumes unless cached details say SUBS. Example: a subscription whose
                    // details were never cached has null details, so isConsume is true and it is
                    // consumed instead of acknowledged.
                    boolean isConsume = !(productDetails != null && productDetails.getProductType().equals(SUBS));
                    if (isConsume) {
                        // 使用购买令牌消耗商品
                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

                        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                int responseCode = billingResult.getResponseCode();
                                ZLLog.getInstance().d(TAG + "consumePurchase onConsumeResponse responseCode: " + responseCode + " responseMsg: " + billingResult.getDebugMessage());
                                try {
                                    switch (responseCode) {
                                        case BillingClient.BillingResponseCode.OK:
                                        // OK and ITEM_NOT_OWNED both count as consumed: status 0
                                        // is reported and the owned entry is removed, so pay
                                        // accepts the product again. Any other code reports -1 and
                                        // keeps the entry.
                                        case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:  //商品已不再持有 视为消耗成功
                                            mGooglePayListener.onConsume(0, purchase);
                                            if (curOwnPurchaseMap.size() > 0) {
                                                curOwnPurchaseMap.remove(productId);
                                            }
                                            break;
                                        default:
                                            mGooglePayListener.onConsume(-1, purchase);
                                            break;
                                    }
                                } catch (Exception e) {
                                    ZLLog.getInstance().d(TAG + "consumePurchase onConsumeResponse error! = " + e.getMessage());
                                }
                            }
                        });
                    } else {
                        //非消耗品回调
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            mBillingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    int responseCode = billingResult.getResponseCode();
                                    ZLLog.getInstance().d(TAG + "consumePurchase onAcknowledgePurchaseResponse responseCode: " + responseCode + " responseMsg: " + billingResult.getDebugMessage());
                                    try {
                                        switch (responseCode) {
                                            case BillingClient.BillingResponseCode.OK:
                                            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:  //商品已不再持有 视为确认成功
                                                mGooglePayListener.onConsume(10, purchase);
                                                if (curOwnPurchaseMap.size() > 0) {
                                                    curOwnPurchaseMap.remove(productId);
                                                }
                                                break;
                                            default:
                                                mGooglePayListener.onConsume(11, purchase);
                                                break;
                                        }
                                    } catch (Exception e) {
                                        ZLLog.getInstance().d(TAG + " consumePurchase onAcknowledgePurchaseResponse error! = " + e.getMessage());
                                    }
                                }
                            });
                        } else {
                            // An already acknowledged subscription only has its cache entry
                            // cleared, and no onConsume callback is made.
                            ZLLog.getInstance().d(TAG + " consumePurchase acknowledged sub product, productId: " + productId);
                            //订阅品购买确认后需删除本地订单
                            if (curOwnPurchaseMap.size() > 0) {
                                curOwnPurchaseMap.remove(productId);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Errors while starting consume or acknowledge report -1 with the purchase.
                    ZLLog.getInstance().d(TAG + " consumePurchase error message = " + e.getMessage());
                    mGooglePayListener.onConsume(-1, purchase);
                }
            }
        });
    }

    /**
     * Returns a fixed version string.
     */
    public static String getVersion() {
        return "7.0.0";
    }
}
