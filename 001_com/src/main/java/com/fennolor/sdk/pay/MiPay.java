/*
 * Connects the SDK's payment interface to the MiPayManager billing library. initPay registers one
 * callback that routes purchase, consume, price-query and owned-purchase events to
 * FennoLorSDK.mPayListener or to the stored price listener. An order first obtains a webhook URL,
 * then posts the order parameters to the game server, and on reply starts the purchase through
 * pay. Each successful or already-owned purchase, and each one returned by the owned-purchase
 * query at init, is posted to the server for a receipt check, and consumption starts only from a
 * positive check result. initPay must run before order, because pay and the callbacks read the
 * activity it stores.
 */
package com.fennolor.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.SkuDetails;
import com.zalmemex.mipay.MiPayInfo;
import com.zalmemex.mipay.MiPayManager;
import com.zalmemex.mipay.listeners.MiPayCallBack;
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
import com.fennolor.sdk.response.MiPayInitResponse;
import com.fennolor.sdk.response.MiPayOrderResponse;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Singleton adapter whose state is the activity set by initPay, the webhook URL field and a static
 * price listener, so every caller of getInstance shares them.
 */
public class MiPay implements IZLPay {
    private static final String TAG = "MiPay";

    //单例
    private volatile static MiPay mInstance;
    //gm的下单接口地址
    private String mWebHookUrl;
    /**
     * Activity given to initPay; the purchase, init and owned-purchase callbacks and order's pay
     * step all read it, so it stays null until initPay has run.
     */
    private Activity mActivity;



    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner check stops two threads that both saw null from building two instances; mInstance
     * is volatile so other threads see the fully built object.
     */
    public static MiPay getInstance() {
        if (mInstance == null) {
            synchronized (MiPay.class) {
                if (mInstance == null) {
                    mInstance = new MiPay();
                }
            }
        }
        return mInstance;
    }

    /**
     * The parameter shadows the field, hence the explicit this. Stores the activity, then hands
     * the manager a single callback object that receives every later billing event for this class.
     */
    @Override
    public void initPay(final Activity mActivity) {
        ZLLog.getInstance().i("30000001", "");
        ZLLog.getInstance().d(TAG + "initPay start!");

        this.mActivity = mActivity;
        MiPayManager.getInstance().initPay(this.mActivity, new MiPayCallBack() {

            @Override
            public void onPayInit(int code) {
                ZLLog.getInstance().i("30000003", "{state=" + code + "}");
                ZLLog.getInstance().d(TAG + "google pay init state = " + code);
                // Runs the owned-purchase query whatever init code arrived, so purchases the
                // manager still reports as owned reach onQueryPurchasedList and get a receipt
                // check.
                MiPayManager.getInstance().queryPayPurchases(MiPay.this.mActivity);
            }

            @Override
            public void onPay(int responseCode, Purchase purchase, MiPayInfo payInfo) {
                ZLLog.getInstance().d(TAG + " onPay state = " + responseCode);
                // One result map is built per event and sent to the listener with whichever status
                // the response code selects.
                HashMap<String, String> res = new HashMap<String, String>();
                try {
                    String billId = "";
                    String orderId = "";
                    int quantity = 0;
                    // Ids come from the purchase when there is one, else from payInfo; quantity
                    // stays 0 unless a purchase is given, which shows up only in the logs.
                    if (purchase != null) {
                        billId = purchase.getObfuscatedAccountId();
                        orderId = purchase.getObfuscatedProfileId();
                        quantity = purchase.getQuantity();
                    } else if(payInfo != null){
                        billId = payInfo.getObfuscatedAccountId();
                        orderId = payInfo.getObfuscatedProfileId();
                    }
                    // Null ids become empty strings, so the orderId and billId entries never hold
                    // null.
                    if(billId == null){
                        billId = "";
                    }
                    if(orderId == null){
                        orderId = "";
                    }
                    res.put("orderId", orderId);
                    res.put("billId", billId);
                    // Codes 0 and -3 report success and start a receipt check when a purchase
                    // exists, and report failure without one; -2 reports cancel; 1 only shows the
                    // waiting dialog; -1 reports failure; any other code is only logged and the
                    // listener gets no answer.
                    switch (responseCode) {
                        case 0:
                            ZLLog.getInstance().i("30000014", "{billId=" + billId + ",orderId=" + orderId + ",quantity=" + quantity + "}");
                            ZLLog.getInstance().d(TAG + "onPay SUCCESS billId = " + billId + "  orderId = " + orderId);
                            // Success is reported to the listener before the server check;
                            // consumption waits for the receipt result in checkPurchaseReceipt.
                            if (null != purchase) {
                                if (FennoLorSDK.mPayListener != null) {
                                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_SUCCESS, res);
                                }
                                checkPurchaseReceipt(MiPay.this.mActivity, purchase);
                            } else {
                                if (FennoLorSDK.mPayListener != null) {
                                    // Without a purchase there is nothing to verify or consume, so
                                    // a success code turns into a failure tagged with the
                                    // purchase-null error code.
                                    res.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
                                    res.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.CODE_PURCHASE_NULL.getValue());
                                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, res);
                                }
                            }
                            break;
                        case -2:
                            ZLLog.getInstance().d(TAG + "onPay cancel" + " billid = " + billId + "  orderId = " + orderId);
                            if (FennoLorSDK.mPayListener != null) {
                                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CANCEL, res);
                            }
                            break;
                        case -3:
                            //已拥有该商品（掉单），重新验单
                            ZLLog.getInstance().d(TAG + "onPay own product" + " billId = " + billId + "  orderId = " + orderId);
                            // Same handling as code 0, except the info log is written only when a
                            // listener exists.
                            if (null != purchase) {
                                if (FennoLorSDK.mPayListener != null) {
                                    ZLLog.getInstance().i("30000014", "{billId=" + billId + ",orderId=" + orderId + ",quantity=" + quantity + "}");
                                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_SUCCESS, res);
                                }
                                checkPurchaseReceipt(MiPay.this.mActivity, purchase);
                            } else {
                                if (FennoLorSDK.mPayListener != null) {
                                    res.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
                                    res.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.CODE_PURCHASE_NULL.getValue());
                                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, res);
                                }
                            }
                            break;
                        case 1:
                            // No listener call for this code; the dialog text comes from the
                            // info_pay_waiting string resource.
                            FennoLorSDK.showDailogError(MiPay.this.mActivity, FennoLorSDK.getResourceString("info_pay_waiting"), "", null);
                            break;
                        case -1:
                            // Failure details come from payInfo; when it is null the map carries
                            // only orderId and billId.
                            if(payInfo != null){
                                ZLLog.getInstance().e("30000011", "{code=" + payInfo.getMsgCode() + ",info=" + payInfo.getMsgInfo() + "}");
                                res.put("payType", payInfo.getMsgCodeType());
                                res.put("errorCode", payInfo.getMsgCode());
                            }
                            if(FennoLorSDK.mPayListener != null) {
                                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, res);
                            }
                            break;
                        default:
                            ZLLog.getInstance().e("30000012", "{state=" + responseCode + "}");
                            ZLLog.getInstance().d(TAG + "onPay not know error! billId = " + billId + "  orderId = " + orderId);
                            break;
                    }
                } catch (Exception ex) {
                    // Any exception in the branches above still ends in a PAY_FAIL report; res may
                    // already hold orderId and billId, and the payType and errorCode put here
                    // overwrite ones set earlier.
                    Log.e("", "", ex);
                    ZLLog.getInstance().e("30000013", ex);
                    ZLLog.getInstance().d(TAG + " onPay catch error! error msg = " + ex.getMessage());
                    //catch到异常也是支付失败处理
                    if (FennoLorSDK.mPayListener != null) {
                        res.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
                        res.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.CODE_EXCEPTION.getValue());
                        FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, res);
                    }
                }
            }

            // Reports consume results only when a purchase is given; a null purchase is only
            // logged and the listener hears nothing.
            @Override
            public void onConsume(int responseCode, Purchase purchase) {
                ZLLog.getInstance().d(TAG + " onConsume state = " + responseCode);
                try {
                    String billid = "";
                    String orderid = "";
                    if (purchase != null) {
                        billid = purchase.getObfuscatedAccountId();
                        orderid = purchase.getObfuscatedProfileId();
                        // Unlike onPay, ids are put into the map as read, so a null id stays null
                        // here.
                        HashMap<String, String> res = new HashMap<String, String>();
                        res.put("orderId", orderid);
                        res.put("billId", billid);
                        switch (responseCode) {
                            case 0:
                                ZLLog.getInstance().i("30000027", "{billId=" + billid + ",orderId=" + orderid + "}");
                                ZLLog.getInstance().d(TAG + "onConsume success!");
                                if (FennoLorSDK.mPayListener != null) {
                                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_SUCCESS, res);
                                }
                                break;
                            // Code 10 is handled like 0 and code 11 like -1 for the listener; only
                            // the log lines tell them apart. Other codes are only logged.
                            case 10:
                                if (FennoLorSDK.mPayListener != null) {
                                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_SUCCESS, res);
                                }
                                ZLLog.getInstance().d(TAG + "onConsume success notice!");
                                break;
                            case 11:
                                if (FennoLorSDK.mPayListener != null) {
                                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_FAIL, res);
                                }

                                ZLLog.getInstance().d(TAG + "onConsume notice failed pay success and can not buy again!");
                                break;
                            case -1:
                                ZLLog.getInstance().e("30000026", "{billId=" + billid + ",orderId=" + orderid + "}");
                                if (FennoLorSDK.mPayListener != null) {
                                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_FAIL, res);
                                }
                                ZLLog.getInstance().d(TAG + "onConsume failed pay success and can not buy again!");
                                break;
                            default:
                                ZLLog.getInstance().e("30000024", "{state=" + responseCode + ",billId=" + billid + ",orderId=" + orderid + "}");
                                ZLLog.getInstance().d(TAG + "onConsume other error!");
                                break;
                        }
                    } else {
                        ZLLog.getInstance().e("30000024", "onConsume purchase getAccountIdentifiers is empty!");
                        ZLLog.getInstance().d(TAG + "onConsume purchase getAccountIdentifiers is empty!");
                    }
                } catch (Exception ex) {
                    ZLLog.getInstance().e("30000025", ex);
                    Log.e("", "", ex);
                    ZLLog.getInstance().d(TAG + " onConsume error!");
                }
            }

            @Override
            public void onQueryDetailsList(List<SkuDetails> skuDetailList) {
                try {
                    // Builds a map from SKU to price string; a SKU listed twice keeps its last
                    // price.
                    HashMap<String, String> res = new HashMap<>();
                    // A null or empty list still calls the stored listener, with an empty map.
                    if (skuDetailList != null && skuDetailList.size() > 0) {
                        ZLLog.getInstance().d(TAG + "onQueryDetailsList list size = !" + skuDetailList.size());
                        for (final SkuDetails skuDetails : skuDetailList) {
                            //商品id -> 价格信息
                            res.put(skuDetails.getSku(), skuDetails.getPrice());
                        }
                    }
                    ZLLog.getInstance().i("30000032", res.toString());
                    // Reads the static listener at callback time, so the answer goes to whichever
                    // listener the latest price query stored, in-app or subscription.
                    if (mZLPayGetPriceCallbackListener != null) {
                        mZLPayGetPriceCallbackListener.onGetPriceCallBack(res);
                    }
                } catch (Exception ex) {
                    ZLLog.getInstance().e("30000031", ex);
                    ZLLog.getInstance().d(TAG + "onQueryProduct 解析异常了");
                    Log.e("", "", ex);
                }
            }

            @Override
            public void onQueryPurchasedList(List<Purchase> purchaseList) {
                //此时可以处理检测支付漏单情况
                if (purchaseList != null && purchaseList.size() > 0) {
                    ZLLog.getInstance().i("30000017", "{purchaseListSize=" + purchaseList.size() + "}");
                    ZLLog.getInstance().d(TAG + " onQueryPurchasedList purchaseList size = " + purchaseList.size());
                    for (final Purchase purchase : purchaseList) {
                        checkPurchaseReceipt(MiPay.this.mActivity, purchase);//验单
                    }
                } else {
                    ZLLog.getInstance().e("30000016", "");
                    ZLLog.getInstance().d(TAG + " onQueryPurchasedList purchaseList empty!");
                }
            }
        });
    }

    /**
     * obfuscatedAccountId：分配的billid
     * obfuscatedProfileId：生成的orderid
     * @param zlPayInfo
     */
    @Override
    public void order(ZLPayInfo zlPayInfo) {
        // Fetches or reuses the webhook URL first, because the manager must hold it before the
        // order is placed; everything after runs in the callback, whenever the URL arrives.
        this.getWebHookUrl(new MiPayInitResponse.MiPayInitCallback() {
            @Override
            public void onResult(String webhookUrl) {
                //设置回传地址
                MiPayManager.getInstance().setWebHookUrl(webhookUrl);
                //2.1 openid、appid、roleId、
                Hashtable<String, String> paramTable = StringUtil.ofTable(
                        "appid", HttpConstant.getZlAppId(),
                        "openid", zlPayInfo.getOpenid(),
                        "roleid", zlPayInfo.getRoleId(),
                        "sig", FennoLorSDK.getLocalSignature(),
                        "token", FennoLorSDK.getAccessToken(),
                        "order_id", zlPayInfo.getOrderId(),
                        "server_id", zlPayInfo.getServer_id(),
                        "product_id", zlPayInfo.getProduct_id(),
                        "amount", zlPayInfo.getAmount(),
                        "currency", zlPayInfo.getCurrency(),
                        "pay_type", "xiaomi",
                        "callback_url", zlPayInfo.getGm_callback_url(),
                        "device_uuid", FennoLorSDK.getDeviceId(),
                        "device_type", DeviceUtil.getDeviceType(FennoLorSDK.getCurContext()),
                        "device_os", DeviceUtil.getAndroidSysVersion(),
                        "ext_info", zlPayInfo.getExtInfo());

                // The same table that is posted below is stored in FennoLorSDK before the request is
                // sent.
                FennoLorSDK.set_curPayInfo(paramTable);

                ZLLog.getInstance().i("30000006", paramTable.toString());
                // MiPayOrderResponse handles the server reply and calls onOrderPay with the
                // billId, orderId and productId used to start the purchase.
                MiPayOrderResponse response = new MiPayOrderResponse(FennoLorSDK.getCurContext(), zlPayInfo, new MiPayOrderResponse.MiPayOrderCallback() {
                    @Override
                    public void onOrderPay(String billId, String orderId, String productId) {
                        // mActivity is the field set by initPay, not an argument of order; the
                        // last two arguments are fixed to false and an empty string.
                        MiPay.this.pay(mActivity, billId, orderId, productId, false, "");
                    }
                });
                // The request is posted from the UI thread of the SDK's current context activity,
                // as in getWebHookUrl.
                FennoLorSDK.getCurContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //2.2 发送请求，得到billid信息
                        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/v2/get_xiaomi_billid_with_openid", paramTable, response);
                    }
                });
            }
        });
    }

    /**
     * 查询所有订单
     */
    @Override
    public void queryPayPurchases(Activity activity) {
        // Results arrive in onQueryPurchasedList of the initPay callback, which starts a receipt
        // check per purchase.
        ZLLog.getInstance().d(TAG + "queryGooglePayPurchases start!");
        MiPayManager.getInstance().queryPayPurchases(activity);
    }

    /**
     * 发起购买
     */
    @Override
    public void pay(Activity activity, String billid, String orderid, String productId, boolean bool, String oldProductIds) {
        // The outcome reaches onPay of the callback registered in initPay, not a return value.
        ZLLog.getInstance().d(TAG + "pay start!");
        MiPayManager.getInstance().pay(activity, billid, orderid, productId, bool, oldProductIds);
    }


    /**
     * 消耗商品
     *
     * @param purchase
     */
    private void consumePurchase(Activity activity, Purchase purchase) {
        // Called only after a positive receipt check; ids are read just for the log, and the
        // result comes back through onConsume.
        ZLLog.getInstance().d(TAG + "consumePurchase start!");
        String billid = "";
        String orderid = "";
        if (null != purchase) {
            billid = purchase.getObfuscatedAccountId();
            orderid = purchase.getObfuscatedProfileId();
        }
        ZLLog.getInstance().i("30000023", "{billId=" + billid + ",orderId=" + orderid + "}");
        MiPayManager.getInstance().consumePurchase(activity, purchase);
    }

    /**
     * Static and shared by both price methods, so each call replaces the listener stored by the
     * previous one.
     */
    private static ZLPayGetPriceCallbackListener mZLPayGetPriceCallbackListener;

    /**
     * 获取商品价格
     *
     * @param activity
     * @param productIds
     * @param callbackListener
     */
    @Override
    public void getProductPrice(Activity activity, List<String> productIds, ZLPayGetPriceCallbackListener callbackListener) {
        // A null listener skips the query entirely, since results could not be delivered; the
        // "inapp" type is passed to the manager and results come back through onQueryDetailsList.
        ZLLog.getInstance().d(TAG + "getProductPrice start!");
        if (callbackListener != null) {
            MiPay.mZLPayGetPriceCallbackListener = callbackListener;
            MiPayManager.getInstance().queryProductDetails(activity, "inapp", productIds);
        }else{
            ZLLog.getInstance().d(TAG + "getProductPrice ZLPayGetPriceCallbackListener is error!");
        }
    }

    /**
     * 获取订阅商品价格
     *
     * @param activity
     * @param productIds
     * @param callbackListener
     */
    @Override
    public void getSUBSProductPrice(Activity activity, List<String> productIds, ZLPayGetPriceCallbackListener callbackListener) {
        // Same flow as getProductPrice with the "subs" product type, using the same static
        // listener.
        ZLLog.getInstance().d(TAG + "getSUBSProductPrice start!");
        if (callbackListener != null) {
            MiPay.mZLPayGetPriceCallbackListener = callbackListener;
            MiPayManager.getInstance().queryProductDetails(activity, "subs", productIds);
        }else{
            ZLLog.getInstance().d(TAG + "getSUBSProductPrice ZLPayGetPriceCallbackListener is error!");
        }
    }


    /**
     * 向GM后台校验发票是否合法
     */
    private void checkPurchaseReceipt(final Activity mActivity, final Purchase purchase) {
        // The openid comes from the current user rather than an order, so purchases found by the
        // owned-purchase query at init can be checked too. Only the first SKU of the purchase is
        // sent as product_id.
        ZLLog.getInstance().d(TAG + "checkPurchaseReceipt start!");

        //gm检测
        Hashtable<String, String> paramTable = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "openid", FennoLorSDK.getUserId(),
                "sig", FennoLorSDK.getLocalSignature(),
                "token", FennoLorSDK.getAccessToken(),
                "bill_id", purchase.getObfuscatedAccountId(),
                "purchase_token", purchase.getPurchaseToken(),
                "product_id", purchase.getSkus().get(0),
                "order_id", purchase.getObfuscatedProfileId(),
                "device_uuid", FennoLorSDK.getDeviceId());

        ZLLog.getInstance().i("30000018", paramTable.toString());

        //回调
        ZLLog.getInstance().d(TAG + "谷歌支付成功！ paramTable內容：" + paramTable);
        // A true result from the receipt check starts consumption; false does nothing, leaving the
        // purchase unconsumed.
        final CheckPayReceiptResponse response = new CheckPayReceiptResponse(
                mActivity, new ZLCompleteCallback() {
            @Override
            public void onComplete(boolean bool) {
                if (true == bool) {
                    //消耗商品
                    consumePurchase(mActivity, purchase);
                }
            }
        });
        // Posts on the UI thread of the activity passed in, not the SDK's current context used by
        // order and getWebHookUrl.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //发送请求，验证订单交易情况
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/v2/check_xiaomi_receipt_with_openid", paramTable, response);
                ZLLog.getInstance().d(TAG + "發起驗單流程！");
            }
        });
    }


    /**
     * 获取gm的webhook url，已有则直接返回
     */
    private void getWebHookUrl(MiPayInitResponse.MiPayInitCallback callback) {
        // When mWebHookUrl is non-empty the callback runs at once on the caller's thread;
        // otherwise it runs when MiPayInitResponse handles the server reply.
        if (!TextUtils.isEmpty(mWebHookUrl)) {
            callback.onResult(mWebHookUrl);
        } else {
            final Hashtable<String, String> paramTable = StringUtil.ofTable(
                    "appid", HttpConstant.getZlAppId(),
                    "sig", FennoLorSDK.getLocalSignature(),
                    "device_uuid",FennoLorSDK.getDeviceId()
            );
            // The caller's callback goes straight into the response object, so order continues
            // from the reply path.
            final MiPayInitResponse response = new MiPayInitResponse(FennoLorSDK.getCurContext(), callback);
            FennoLorSDK.getCurContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //发送请求，得到下单接口地址
                    HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/xiaomiPayInit", paramTable, response);
                }
            });
        }
    }


    @Override
    public boolean checkPayErrorCode(String errorcode) {
        ZLLog.getInstance().d(TAG + "checkPayErrorCode errorcode = " + errorcode );
        if (errorcode.equals("0")) {//成功
            return true;
        }else if (errorcode.equals("10071")) {
            ZLLog.getInstance().d(TAG + "checkPayErrorCode error:token change error");
            return false;
        } else if (errorcode.equals("10174")) {
            ZLLog.getInstance().d(TAG + "checkPayErrorCode error:no Player ID bound with this account");
            return true;
        } else if (errorcode.equals("10035")) {
            ZLLog.getInstance().d(TAG + "checkPayErrorCode error:billid not exist");
            return true;
        } else if (errorcode.equals("10037")) {
            ZLLog.getInstance().d(TAG + "checkPayErrorCode error:receipt check invalid");
            return true;
        } else if (errorcode.equals("10039")) {//发票匹配其他billid
            ZLLog.getInstance().d(TAG + "checkPayErrorCode error:receipt match other billid");
            return true;
        } else if (errorcode.equals("10041")) {//商品id不存在
            ZLLog.getInstance().d(TAG + "checkPayErrorCode error:product id invalid");
            return true;
        } else if (errorcode.equals("10044")) {
            ZLLog.getInstance().d(TAG + "checkPayErrorCode error:receipt already check success");
            return true;
        } else if (errorcode.equals("10122")) {
            ZLLog.getInstance().d(TAG + "checkPayErrorCode error:mipay signature error");
            return true;
        } else if (errorcode.equals("10123")) {
            ZLLog.getInstance().d(TAG + "checkPayErrorCode error:mipay server no reply error");
            return false;
        } else if (errorcode.equals("10124")) {
            ZLLog.getInstance().d(TAG + "checkPayErrorCode error:mipay payload invalid error");
            return true;
        } else if (errorcode.equals("10125")) {
            ZLLog.getInstance().d(TAG + "checkPayErrorCode error:mipay procedure error");
            return false;
        } else if (errorcode.equals("10126")) {
            ZLLog.getInstance().d(TAG + "checkPayErrorCode error:mipay failed already exist error");
            return false;
        } else if (errorcode.equals("10139")) {
            ZLLog.getInstance().d(TAG + "checkPayErrorCode error:mipay packageName error");
            return true;
        } else if (errorcode.equals("10140")) {
            ZLLog.getInstance().d(TAG + "checkPayErrorCode error:mipay parse data error");
            return true;
        } else if (errorcode.equals("10141")) {
            ZLLog.getInstance().d(TAG + "checkPayErrorCode error:mipay product already consume error");
            return true;
        } else if (errorcode.equals("10266")) {
            ZLLog.getInstance().d(TAG + " xiaomipay server reply error");
            return false;
        } else if (errorcode.equals("10268")) {
            ZLLog.getInstance().d(TAG + " xiaomipay procedure error");
            return false;
        }  else if (errorcode.equals("9999")) {
            ZLLog.getInstance().d(TAG + "checkPayErrorCode error:reserved server error");
            return false;
        }
        // Codes not listed above count as true, the same as success.
        return true;
    }

    /**
     * Does nothing: billing outcomes arrive through the callback registered in initPay.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
