/*
 * Connects the SDK's payment interface to the Flexion billing service and to the game server.
 * initPay must run first: it sets mActivity and billingService, checks in-app and subscription
 * support, and on in-app support re-checks purchases already held. A payment runs order, then the
 * server bill-id request, then pay, then receipt check, then consume. Each result goes to
 * FennoLorSDK.mPayListener on the UI thread. The two support flags gate pay and the price queries,
 * and the class is shared as one lazily created instance.
 */
package com.fennolor.sdk.pay;

import android.app.Activity;
import android.content.Intent;

import com.flexionmobile.sdk.Flexion;
import com.flexionmobile.sdk.billing.BillingError;
import com.flexionmobile.sdk.billing.FlexionBillingServiceAsync;
import com.flexionmobile.sdk.billing.Item;
import com.flexionmobile.sdk.billing.ItemType;
import com.flexionmobile.sdk.billing.OnConsumeFinishedCallback;
import com.flexionmobile.sdk.billing.OnPurchaseFinishedCallback;
import com.flexionmobile.sdk.billing.OnQueryBillingSupportedCallback;
import com.flexionmobile.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.flexionmobile.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.flexionmobile.sdk.billing.Purchase;
import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCompleteCallback;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.ZLPayInfo;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.response.CheckPayReceiptResponse;
import com.fennolor.sdk.response.GetFlexionPayBindInfoResponse;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * One shared instance holds the billing service, the activity and the support flags. Every method
 * relies on initPay having run first.
 */
public class ZLFlexionPay implements IZLPay {

    private static final String TAG = "ZLFlexionPay";

    /**
     * Created in initPay from the application context. Every billing call in this class goes
     * through it, so calling them before initPay throws NullPointerException.
     */
    private FlexionBillingServiceAsync billingService;

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * object to another thread.
     */
    private static volatile ZLFlexionPay mInstance = null;

    /**
     * Used to run network posts and listener calls on the UI thread, and passed to the server
     * response handlers.
     */
    private Activity mActivity;

    /**
     * Holds the last non-empty purchase map returned by queryPayPurchases. Its values are the
     * purchases sent for receipt checks.
     */
    private Map<String, Purchase> getAllPurchaseMaps = null;
    private Map<String, Purchase> getPurchaseMaps = null;

    /**
     * Both flags stay false until the matching support callback from initPay succeeds. Until then,
     * pay reports CODE_NOT_INIT and the price queries return empty maps.
     */
    private boolean flexionIsSupportInApp = false;
    private boolean flexionIsSupportSub = false;

    /**
     * Double-checked locking: the lock is taken only while mInstance is still null. The second
     * check stops two threads that both passed the first check from creating two instances.
     */
    public static ZLFlexionPay getInstance() {

        if (mInstance == null) {

            synchronized (ZLFlexionPay.class) {

                if (mInstance == null) {

                    mInstance = new ZLFlexionPay();

                }

            }

        }

        return mInstance;
    }
    //初始化支付
    @Override
    public void initPay(final Activity activity) {
        // These numeric strings are event codes passed to ZLLog. They are kept as they stand so
        // the logs stay the same.
        ZLLog.getInstance().i("30000001", "");
        ZLLog.getInstance().d(TAG + "initPay start!");
        mActivity = activity;
        // The application context is used rather than the activity, so the service does not hold
        // the activity itself.
        billingService = Flexion.createBillingService(activity.getApplicationContext());

        // Both support checks start from a background thread. Each callback then sets its own
        // flag, and the two checks are not ordered against each other.
        new Thread(new Runnable() {
            @Override
            public void run() {
                billingService.isBillingSupported(ItemType.IN_APP, new OnQueryBillingSupportedCallback() {
                    @Override
                    public void onSuccess(ItemType itemType) {
                        ZLLog.getInstance().i("30000003", "{state=0}");
                        ZLLog.getInstance().d(TAG+"flexion isBillingSupported IN_APP onSuccess");
                        flexionIsSupportInApp = true;
                        // Runs only when in-app billing is supported. It picks up purchases left
                        // from earlier sessions so they can be verified and consumed.
                        queryPayPurchases(activity);
                    }

                    @Override
                    public void onError(BillingError billingError) {
                        ZLLog.getInstance().i("30000003", "{state=" + String.valueOf(billingError.getResponseType()) + "}");
                        ZLLog.getInstance().d(TAG+"flexion isBillingSupported IN_APP onError = "+billingError.getResponseType());
                        flexionIsSupportInApp = false;
                    }
                });

                billingService.isBillingSupported(ItemType.SUBSCRIPTION, new OnQueryBillingSupportedCallback() {
                    @Override
                    public void onSuccess(ItemType itemType) {
                        ZLLog.getInstance().d(TAG+"flexion isBillingSupported SUBSCRIPTION onSuccess");
                        flexionIsSupportSub = true;
                    }

                    @Override
                    public void onError(BillingError billingError) {
                        ZLLog.getInstance().d(TAG+"flexion isBillingSupported SUBSCRIPTION onError = "+billingError.getResponseType());
                        flexionIsSupportSub = false;
                    }
                });
            }
        }).start();
    }
/*
查看已经购买的商品
 */
    @Override
    public void queryPayPurchases(final Activity activity) {
        // For each purchase returned, checkPayReceipt runs, and a purchase that passes is then
        // consumed. A null or empty map, an exception, or an error only writes log code 30000016
        // and does nothing more.
        OnQueryGetPurchasesFinishedCallback queryPands = new OnQueryGetPurchasesFinishedCallback() {
            @Override
            public void onSuccess(ItemType itemType, Map<String, Purchase> purchaseMap) {
                try {
                    //获取订单列表
                    if (purchaseMap != null && purchaseMap.size() > 0) {
                        // The field is replaced by the new map, and the loop locks that map
                        // instance while it walks its values.
                        getAllPurchaseMaps = purchaseMap;
                        synchronized (getAllPurchaseMaps) {
                            ZLLog.getInstance().i("30000017", "{purchaseListSize=" + getAllPurchaseMaps.size() + "}");
                            ZLLog.getInstance().d(TAG+" onQueryPurchasedList purchaseList size = " + getAllPurchaseMaps.size());
                            for (Purchase purchase : getAllPurchaseMaps.values()) {
                                checkPayReceipt(purchase);

                            }
                        }

                    } else {
                        ZLLog.getInstance().e("30000016", "");
                        ZLLog.getInstance().d(TAG + " onQueryPurchasedList purchaseList empty!");
                    }
                } catch (Exception e) {
                    ZLLog.getInstance().e("30000016", "");
                    ZLLog.getInstance().d(TAG+" onQueryPurchasedList exception "+e);
                }
            }

            @Override
            public void onError(BillingError billingError) {
                ZLLog.getInstance().e("30000016", "");
                ZLLog.getInstance().d(TAG+" onQueryPurchasedList onError "+billingError.getResponseType());
            }
        };
        // An empty SKU list is passed along with the IN_APP type.
        List<String> skuIdsList = new ArrayList<>();
        billingService.getPurchases(ItemType.IN_APP, skuIdsList, queryPands);

    }
//验证订单
    public void checkPayReceipt(final Purchase purchase) {
        ZLLog.getInstance().d(TAG + " checkPurchaseReceipt start!");

        // bill_id comes from purchase.getDeveloperPayload(). pay passes billId into
        // launchPurchaseFlow, so this ties the receipt back to the server bill created in order.
        final Hashtable<String, String> paramTable = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "openid", FennoLorSDK.getUserId(),
                "sig", FennoLorSDK.getLocalSignature(),
                "token", FennoLorSDK.getAccessToken(),
                "bill_id", purchase.getDeveloperPayload(),
                "device_uuid", FennoLorSDK.getDeviceId(),
                "signed_data", purchase.toJson(),
                "signature", purchase.getSignature()
        );
        ZLLog.getInstance().i("30000018", paramTable.toString());

        // The callback gives only a boolean, so a failed check cannot be told apart here by its
        // cause.
        CheckPayReceiptResponse checkPayReceiptResponse = new CheckPayReceiptResponse(mActivity, new ZLCompleteCallback() {

            @Override
            public void onComplete(boolean isSucc) {

                if (isSucc) {
                    //验证通过后消费该订单
                    consumePurchase(purchase);
                }

            }
        });

        // The HTTP post starts from the UI thread, as the post in order does.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/check_flexion_receipt_with_openid", paramTable, checkPayReceiptResponse);

            }

        });

    }
//消费订单
    public void consumePurchase(final Purchase purchase) {
        String billId = "";
        String orderId = "";

        if(FennoLorSDK.get_curPayInfo() != null){
            billId = FennoLorSDK.get_curPayInfo().get("bill_id");
            orderId = FennoLorSDK.get_curPayInfo().get("order_id");
        }

        ZLLog.getInstance().d(TAG+"consumePurchase billid=" + billId+",orderid:"+orderId);

        // The same map is sent with both the success and the failure status, so the listener can
        // match the result to its order.
        final HashMap<String, String> retMap = new HashMap<>();
        retMap.put("orderId", orderId);
        retMap.put("billId", billId);

        final String  finalBillId = billId;
        final String finalOrderId = orderId;
        final OnConsumeFinishedCallback consumeCallback = new OnConsumeFinishedCallback() {
            @Override
            public void onSuccess() {
                ZLLog.getInstance().i("30000027", "{billId=" + finalBillId + ",orderId=" + finalOrderId + "}");
                onPayResponse(ZLSDKStatusCode.PAY_CONSUME_SUCCESS, retMap);
            }

            @Override
            public void onError(BillingError billingError) {
                ZLLog.getInstance().e("30000026", "{billId=" + finalBillId + ",orderId=" + finalOrderId + "}");
                onPayResponse(ZLSDKStatusCode.PAY_CONSUME_FAIL, retMap);
            }
        };
        // Consumption is done by the purchase token. The result reaches the listener as
        // PAY_CONSUME_SUCCESS or PAY_CONSUME_FAIL, separate from the PAY_SUCCESS that pay already
        // sent.
        billingService.consumePurchase(purchase.getToken(),consumeCallback);

    }

//下单
    /**
     * 服务器订单
     *
     *
     * */
    @Override
    public void order(final ZLPayInfo payInfo) {

        final Hashtable<String, String> paramTable = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "openid",  payInfo.getOpenid(),
                "sig",  FennoLorSDK.getLocalSignature(),
                "token",  FennoLorSDK.getAccessToken(),
                "order_id",  payInfo.getOrderId(),
                "server_id",  payInfo.getServer_id(),
                "product_id",payInfo.getProduct_id(),
                "amount", payInfo.getAmount(),
                "currency", payInfo.getCurrency(),
                "callback_url", payInfo.getGm_callback_url(),
                "pay_type",  "flexionpay",
                "device_uuid",  FennoLorSDK.getDeviceId(),
                "device_type", DeviceUtil.getDeviceType(mActivity),
                "device_os", DeviceUtil.getAndroidSysVersion(),
                "roleid",  payInfo.getRoleId(),
                "ext_info",  payInfo.getExtInfo());
        // Stored before the request is made. consumePurchase later reads the "bill_id" and
        // "order_id" keys from this stored table.
        FennoLorSDK.set_curPayInfo(paramTable);

        // The handler receives payInfo and a callback. Whether and when onOrderPay fires depends
        // on the server response that the handler parses.
        GetFlexionPayBindInfoResponse getFlexionPayBindInfoResponse = new GetFlexionPayBindInfoResponse(mActivity, payInfo, new GetFlexionPayBindInfoResponse.FlexionOrderPayCallback() {
            @Override
            public void onOrderPay(String productId, String billId, String orderId) {
                pay(mActivity, payInfo.getProduct_id(), billId, orderId, false,"");
            }
        });
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/get_flexion_billid_with_openid", paramTable, getFlexionPayBindInfoResponse);

            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
//支付
    @Override
    public void pay(final Activity activity, String productID, final String billId, final String orderId, final boolean subs, String productDetailString) {
        ZLLog.getInstance().d(TAG+"pay start!");

        final HashMap<String, String> retMap = new HashMap<>();
        retMap.put("orderId", orderId);
        retMap.put("billId", billId);

        // If in-app support was never confirmed (not yet, or it failed), pay fails at once with
        // payType ANDROID and CODE_NOT_INIT, and no purchase flow starts.
        if (!flexionIsSupportInApp) {
            ZLLog.getInstance().d(TAG+" flexionIsSupportInApp false");
            retMap.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
            retMap.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.CODE_NOT_INIT.getValue());
            onPayResponse(ZLSDKStatusCode.PAY_FAIL, retMap);
            return;
        }
        OnPurchaseFinishedCallback purchasedCallback  = new OnPurchaseFinishedCallback() {
            @Override
            public void onSuccess(Purchase purchase) {
                ZLLog.getInstance().i("30000014", "{billId=" + billId + ",orderId=" + orderId + "}");
                ZLLog.getInstance().d(TAG+"onPay SUCCESS billId = " + billId + "  orderId = " + orderId);
                // PAY_SUCCESS is reported before the server check. The receipt check and the
                // consumption follow, and their outcome arrives later as a consume status.
                if (purchase !=null){
                    onPayResponse(ZLSDKStatusCode.PAY_SUCCESS, retMap);
                    //验证订单真实性
                    checkPayReceipt(purchase);
                }
                else if (FennoLorSDK.mPayListener != null) {
                    retMap.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
                    retMap.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.CODE_PURCHASE_NULL.getValue());
                    onPayResponse(ZLSDKStatusCode.PAY_FAIL, retMap);
                }
            }

            @Override
            public void onError(BillingError billingError) {
                ZLLog.getInstance().d(TAG+" onPay onError billingError responsetype : "+billingError.getResponseType()+", description : "+billingError.getDescription());
                // An already owned item is reported as PAY_FAIL without payType or errorCode.
                // queryPayPurchases then runs again, so the owned purchase is verified and
                // consumed, and the next purchase of that product can go through.
                if (billingError.getResponseType() == BillingError.ResponseType.ITEM_ALREADY_OWNED) {
                    ZLLog.getInstance().d(TAG+" onPay own product billId = "+ billId + "  orderId = " +orderId);
                    ZLLog.getInstance().i("30000014", "{billId=" + billId + ",orderId=" + orderId + "}");
                    onPayResponse(ZLSDKStatusCode.PAY_FAIL, retMap);
                    queryPayPurchases(activity);
                } else {
                    retMap.put("payType", ZLPayCallbackListener.PayTypeEnum.FLEXION.getValue());
                    // The error code is the enum position of the response type as a string. For
                    // example, a type at ordinal 3 is sent as "3", so the code changes if the
                    // library reorders its enum.
                    retMap.put("errorCode", billingError.getResponseType().ordinal()+"");
                    onPayResponse(ZLSDKStatusCode.PAY_FAIL, retMap);
                }
            }

            @Override
            public void onPending(Purchase purchase) {
                // A pending purchase only shows a waiting dialog. No status goes to the pay
                // listener, so the caller gets no response for this attempt here.
                FennoLorSDK.showDailogError(mActivity, FennoLorSDK.getResourceString("info_pay_waiting"), "", null);
            }

            @Override
            public void onUserCanceled() {
                ZLLog.getInstance().d(TAG+"onPay cancel billid = " + billId + "  orderId = " + orderId);
                onPayResponse(ZLSDKStatusCode.PAY_CANCEL, retMap);
            }
        };
        // billId goes in with the purchase request. checkPayReceipt later reads it back through
        // getDeveloperPayload and sends it to the server.
        billingService.launchPurchaseFlow(activity, productID, ItemType.IN_APP,billId,purchasedCallback);
    }
//获取商品信息
    @Override
    public void getProductPrice(final Activity activity, List<String> productIDs, final ZLPayGetPriceCallbackListener payGetPriceCallbackListener) {

        ZLLog.getInstance().d(TAG+"getProductPrice start");

        if(!flexionIsSupportInApp)
        {
            ZLLog.getInstance().d(TAG+"getProductPrice flexion inapp not support");
            Map<String,String> priceMaps = new HashMap<String,String>();
            onGetPrice(payGetPriceCallbackListener, priceMaps);
            return;
        }

        OnQueryItemDetailsFinishedCallback queryDetails = new OnQueryItemDetailsFinishedCallback() {
            @Override
            public void onSuccess(ItemType itemType, Map<String, Item> itemMap) {
                ZLLog.getInstance().d("getProductPrice onSuccess");
                try {
                    Map<String, String> priceMaps = new HashMap<String, String>();
                    Collection<Item> list = itemMap.values();
                    if (list.size() > 0) {
                        ZLLog.getInstance().d(TAG+"onQueryDetailsList list = " + Arrays.toString(list.toArray()));
                        for (Item item : list) {
                            String productID = item.getId();
                            String price = item.getPrice();
                            String priceCurrencyCode = item.getPriceCurrencyCode();
                            // Only the price string is stored. If the same id appears twice, the
                            // later item's price replaces the earlier one.
                            priceMaps.put(productID, price);
                        }
                    }
                    //打日志
                    ZLLog.getInstance().i("30000032", priceMaps.toString());

                    // Reached for an empty result too, so the listener still gets a callback, with
                    // an empty map.
                    onGetPrice(payGetPriceCallbackListener, priceMaps);
                } catch (Exception e) {
                    ZLLog.getInstance().e("30000031", e);
                    ZLLog.getInstance().d(TAG + "onQueryProduct exception "+e);
                }
            }

            @Override
            public void onError(BillingError billingError) {
                ZLLog.getInstance().d("getProductPrice onError "+billingError.getResponseType());
                Map<String,String> priceMaps = new HashMap<String,String>();
                ZLLog.getInstance().i("30000032", priceMaps.toString());
                onGetPrice(payGetPriceCallbackListener, priceMaps);
            }
        };

        billingService.getItemDetails(ItemType.IN_APP, productIDs, queryDetails);

    }
//获取订阅商品信息
    @Override
    public void getSUBSProductPrice(Activity activity, List<String> productIDs, final ZLPayGetPriceCallbackListener payGetPriceCallbackListener) {

        ZLLog.getInstance().d(TAG+"getSUBSProductPrice start");
        if(!flexionIsSupportSub)
        {
            ZLLog.getInstance().d(TAG+"getSUBSProductPrice flexion subs not support");
            Map<String,String> priceMaps = new HashMap<String,String>();
            onGetPrice(payGetPriceCallbackListener, priceMaps);
            return;
        }

        OnQueryItemDetailsFinishedCallback queryDetails = new OnQueryItemDetailsFinishedCallback() {
            @Override
            public void onSuccess(ItemType itemType, Map<String, Item> itemMap) {
                ZLLog.getInstance().d("getSUBSProductPrice onSuccess");
                try {
                    Map<String, String> priceMaps = new HashMap<String, String>();
                    Collection<Item> list = itemMap.values();
                    if (list.size() > 0) {
                        ZLLog.getInstance().d(TAG + "onQueryDetailsList list = " + Arrays.toString(list.toArray()));
                        for (Item item : list) {
                            String productID = item.getId();
                            String price = item.getPrice();
                            String priceCurrencyCode = item.getPriceCurrencyCode();
                            priceMaps.put(productID, price);
                        }
                    }
                    //打日志
                    ZLLog.getInstance().i("30000032", priceMaps.toString());
                    // Called even when no items came back, so the caller always gets a map unless
                    // an exception was thrown.
                    onGetPrice(payGetPriceCallbackListener, priceMaps);
                } catch (Exception e) {
                    ZLLog.getInstance().e("30000031", e);
                    ZLLog.getInstance().d(TAG+"onQueryProduct exception "+e);
                }
            }

            @Override
            public void onError(BillingError billingError) {
                ZLLog.getInstance().d("getSUBSProductPrice onError "+ billingError.getResponseType());
                Map<String,String> priceMaps = new HashMap<String,String>();
                ZLLog.getInstance().i("30000032", priceMaps.toString());
                onGetPrice(payGetPriceCallbackListener, priceMaps);
            }
        };
        billingService.getItemDetails(ItemType.SUBSCRIPTION, productIDs, queryDetails);

    }
//验证错误码
    @Override
    public boolean checkPayErrorCode(String errorCode) {
        boolean checkRet = false;

        switch (errorCode) {
        case "0":
            checkRet = true;
            break;
            case "10044":
                checkRet = true;
                break;
            default:
                checkRet = false;
                break;

        }
        return checkRet;
    }
//支付回应的
    private void onPayResponse(final ZLSDKStatusCode status, final HashMap<String, String> statusMsg) {
        if (FennoLorSDK.mPayListener == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FennoLorSDK.mPayListener.onResponse(status, statusMsg);
            }
        });
    }

    /**
     * A null listener is skipped quietly. Otherwise the price map is delivered on the UI thread,
     * as onPayResponse does for pay results.
     */
    private void onGetPrice(final ZLPayGetPriceCallbackListener payCallbackListener, final Map<String, String> priceMaps) {
        if (payCallbackListener == null)
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payCallbackListener.onGetPriceCallBack(priceMaps);
            }
        });
    }

}
