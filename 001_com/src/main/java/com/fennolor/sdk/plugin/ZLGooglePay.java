/*
 * Bridges the SDK's payment interface to Google Play billing through GooglePayManager. initPay
 * reads in-app and subscription product ids from an XML asset and registers one callback object
 * whose handlers turn billing results into SDK status codes for FennoLorSDK.mPayListener. A fresh
 * or already-owned purchase is posted to the server for a receipt check, and it is consumed only
 * when that check reports success. Price queries store their listener in a static field that the
 * product-details handler reads later. order posts the order parameters to the server and leaves
 * the reply to GetGooglePayBindInfoResponse.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.zalmemex.googlepay.GooglePayInfo;
import com.zalmemex.googlepay.GooglePayManager;
import com.zalmemex.googlepay.listeners.GooglePayCallBack;
import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCompleteCallback;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.pay.IZLPay;
import com.fennolor.sdk.response.CheckPayReceiptResponse;
import com.fennolor.sdk.response.GetGooglePayBindInfoResponse;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.StringUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ZLGooglePay implements IZLPay
{
	private static final String TAG = ZLGooglePay.class.getSimpleName();
	/**
	 * Single shared slot for both price queries: each getProductPrice or getSUBSProductPrice call
	 * with a listener replaces it, so onQueryDetailsList reports to whichever listener was stored
	 * last, and the listener stays stored after it is used.
	 */
	private static ZLPayGetPriceCallbackListener mZLPayGetPriceCallbackListener;
	/**
	 * Path inside the APK assets folder, opened through AssetManager in initPay.
	 */
	private static final String GOOGLEPAY_ITEM_CONFIG = "fennolor/googlepay.xml";
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance to another thread.
	 */
	private volatile static ZLGooglePay mInstance;

	/**
	 * Double-checked locking: the unlocked check skips synchronization once the instance exists,
	 * and the second check inside the lock stops two racing threads from each creating one.
	 */
	public static ZLGooglePay getInstance()
	{
		if (mInstance == null)
		{
			synchronized (ZLGooglePay.class)
			{
				if (mInstance == null)
				{
					mInstance = new ZLGooglePay();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Does nothing; billing outcomes reach this class through the GooglePayCallBack passed to
	 * initGooglePay, not through activity results.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	}

	@Override
	public void initPay(final Activity mActivity)
	{
		ZLLog.getInstance().i("30000001", "");
		ZLLog.getInstance().d(TAG + "initGooglePay start!");
		// These lists stay empty if the asset is missing; if parsing fails partway they keep the
		// ids read so far, and initGooglePay below runs in every case with whatever was collected.
		ArrayList<String> inappItemlList = new ArrayList<>();
		ArrayList<String> subsItemList = new ArrayList<>();
		try
		{
			InputStream itemListIs = mActivity.getResources().getAssets().open(GOOGLEPAY_ITEM_CONFIG);
			XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
			pullFactory.setNamespaceAware(true);
			XmlPullParser parser = pullFactory.newPullParser();
			parser.setInput(new InputStreamReader(itemListIs));
			int eventType = parser.getEventType();
			boolean flag_inapp = false;
			boolean flag_subs = false;
			// The two flags record whether the parser is inside an inapp or a subs element, and
			// each item start tag met while a flag is set adds its id to that list. For example,
			// <inapp><item id="a"/></inapp><subs><item id="b"/></subs> yields an in-app list of
			// [a] and a subscription list of [b].
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						// 构建匹配的tag
						if ("inapp".equals(parser.getName()))
						{
							flag_inapp = true;
						}
						else if ("subs".equals(parser.getName()))
						{
							flag_subs = true;
						}
						if (flag_inapp)
						{
							// 用获取的tag去匹配xml文件的tag
							// 获取属性,这里是获取的下标获取元素内容
							if (parser.getName().equals("item"))
							{
								// Takes the first attribute by position, whatever its name, so
								// attribute order in the XML matters; an item with no attributes
								// throws IndexOutOfBoundsException, which ends parsing in the
								// catch below.
								inappItemlList.add(parser.getAttributeValue(0));
							}
						}
						if (flag_subs)
						{
							// 用获取的tag去匹配xml文件的tag
							// 获取属性,这里是获取的下标获取元素内容
							if (parser.getName().equals("item"))
							{
								subsItemList.add(parser.getAttributeValue(0));
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if ("inapp".equals(parser.getName()))
						{
							flag_inapp = false;
						}
						else if ("subs".equals(parser.getName()))
						{
							flag_subs = false;
						}
						break;
				}
				eventType = parser.next();
			}
			itemListIs.close();
		}
		catch (Exception e)
		{
			ZLLog.getInstance().e("30000002", e);
			Log.e("","",e);
			ZLLog.getInstance().d(TAG + "init error read googlepay.xml error!");
		}
		GooglePayManager.getInstance().initGooglePay(mActivity, inappItemlList, subsItemList, new GooglePayCallBack() {
			@Override
			public void onGooglePayInit(int code)
			{
				ZLLog.getInstance().i("30000003", "{state=" + code+"}");
				ZLLog.getInstance().d(TAG + "google pay init state = " + code);
				// Runs whatever the init code is. The resulting purchase list arrives in
				// onQueryPurchasedList, which rechecks every entry as a compensation order.
				GooglePayManager.getInstance().queryGooglePayPurchases(mActivity);
			}

			@Override
			public void onPay(int code, Purchase purchase, GooglePayInfo googlePayInfo)
			{
				ZLLog.getInstance().d(TAG + " onPay state = " + code);
				String billId = "";
				String orderID = "";
				int quantity = 0;
				HashMap<String, String> extInfo = new HashMap<>();
				try
				{
					// Ids come from the purchase's account identifiers when present, otherwise
					// from googlePayInfo. Quantity is read only from a purchase, so it stays 0 on
					// the fallback path.
					if (purchase != null && purchase.getAccountIdentifiers() != null)
					{
						billId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
						orderID = purchase.getAccountIdentifiers().getObfuscatedProfileId();
						quantity = purchase.getQuantity();
					}
					else if(googlePayInfo != null){
						billId = googlePayInfo.getObfuscatedAccountId();
						orderID = googlePayInfo.getObfuscatedProfileId();
					}

					// Nulls become empty strings so the orderId and billId entries in extInfo
					// always hold non-null values.
					if(billId == null) {billId = "";}
					if(orderID == null) {orderID = "";}

					extInfo.put("orderId", orderID);
					extInfo.put("billId", billId);

					// Result codes map as follows: -4 (store too old) and -1 report PAY_FAIL; -3
					// (already owned) and 0 report PAY_SUCCESS and start a receipt check; -2
					// reports PAY_CANCEL; 1 (pending) only shows a dialog; any other code is only
					// logged and the listener is not called.
					switch (code) {
						case -4:
							// Google Play store version too low
							FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("googleplay_version_too_low"));
							if (FennoLorSDK.mPayListener != null) {
								extInfo.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
								extInfo.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.CODE_STORE_NEED_UPDATE.getValue());
								FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, extInfo);
							}
							return;
						case -3:
							ZLLog.getInstance().d(TAG + "onPay own product billId = " + billId + "  orderId = " + orderID);
							//支付的商品之前已经购买了，需要验证支付
							if (purchase == null) {
								if (FennoLorSDK.mPayListener != null) {
									extInfo.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
									extInfo.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.CODE_PURCHASE_NULL.getValue());
									FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, extInfo);
								}
								return;
							}
							// The listener hears PAY_SUCCESS before the server has checked the
							// receipt. The check below uses the compensation type, and consumption
							// waits for that check's result.
							if (FennoLorSDK.mPayListener != null) {
								ZLLog.getInstance().i("30000014", "{billId=" + billId + ",orderId=" + orderID + ",quantity=" + quantity+"}");
								FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_SUCCESS, extInfo);
							}
							//验证支付
							checkPurchaseReceipt(mActivity, purchase, ZLSDKStatusCode.PAY_SYSTEM_COMPENSATION_ORDER.getCode());
							return;
						case 0:
							ZLLog.getInstance().i("30000014", "{billId=" + billId + ",orderId=" + orderID + ",quantity=" + quantity+"}");
							ZLLog.getInstance().d(TAG + "onPay SUCCESS billId = " + billId + "  orderId = " + orderID);
							if (purchase == null) {
								if (FennoLorSDK.mPayListener != null) {
									extInfo.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
									extInfo.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.CODE_PURCHASE_NULL.getValue());
									FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, extInfo);
								}
								return;
							}
							// Same order as the owned case: success is reported first, then the
							// receipt is checked with the normal check type, and consumption
							// happens only if the check succeeds.
							if (FennoLorSDK.mPayListener != null) {

								FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_SUCCESS, extInfo);
							}
							//验证支付
							checkPurchaseReceipt(mActivity, purchase, ZLSDKStatusCode.PAY_CHECK_ORDER.getCode());
							return;
						// A pending payment gets a dialog but no listener callback and no receipt
						// check here.
						case 1:
							// payment pending
							FennoLorSDK.showDailogError(mActivity, FennoLorSDK.getResourceString("info_pay_waiting"),"",null);
							return;
						case -2:
							ZLLog.getInstance().d(TAG + "onPay cancel billid = " + billId + "  orderId = " + orderID);
							if (FennoLorSDK.mPayListener != null) {
								FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CANCEL, extInfo);
							}
							return;
						case -1:
							// Without googlePayInfo, extInfo carries only orderId and billId, with
							// no payType or errorCode.
							if (googlePayInfo != null){
								ZLLog.getInstance().e("30000011", "{code=" + googlePayInfo.getMsgCode() + ",info=" + googlePayInfo.getMsgInfo() + ",codeType=" + googlePayInfo.getMsgCodeType()+"}");
								extInfo.put("payType", googlePayInfo.getMsgCodeType());
								extInfo.put("errorCode", googlePayInfo.getMsgCode());
							}
							if (FennoLorSDK.mPayListener != null)
							{
								FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, extInfo);
							}
							return;
						default:
							ZLLog.getInstance().e("30000012", "{state=" + code+"}");
							ZLLog.getInstance().d(TAG + "onPay not know error! billId = " + billId + "  orderId = " + orderID);
							return;

					}
				}
				catch (Exception e)
				{
					Log.e("","",e);
					ZLLog.getInstance().e("30000013", e);
					ZLLog.getInstance().d(TAG + " onPay catch error! error msg = " + e.getMessage());
					// Any exception in the mapping above, including one thrown by the listener
					// itself, is reported as PAY_FAIL with CODE_EXCEPTION. Those two keys
					// overwrite any payType or errorCode a case had already set.
					if (FennoLorSDK.mPayListener != null)
					{
						extInfo.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
						extInfo.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.CODE_EXCEPTION.getValue());
						FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, extInfo);
					}
				}
			}

			@Override
			public void onConsume(int code, Purchase purchase)
			{
				ZLLog.getInstance().d(TAG + " onConsume state = " + code);
				try
				{
					// Without account identifiers the consume result is only logged and no
					// listener is notified.
					if (purchase == null || purchase.getAccountIdentifiers() == null)
					{
						ZLLog.getInstance().e("30000024", "onConsume purchase getAccountIdentifiers is empty!");
						ZLLog.getInstance().d(TAG + "onConsume purchase getAccountIdentifiers is empty!");
						return;
					}
					String billId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
					String orderID = purchase.getAccountIdentifiers().getObfuscatedProfileId();
					HashMap<String, String> extInfo = new HashMap<>();
					extInfo.put("orderId", orderID);
					extInfo.put("billId", billId);
					// Codes 0 and 10 report PAY_CONSUME_SUCCESS, 11 and -1 report
					// PAY_CONSUME_FAIL, and other codes are only logged. Unlike onPay, the ids are
					// not null-replaced, so extInfo may hold null values.
					switch (code)
					{
						case 0:
							ZLLog.getInstance().i("30000027", "{billId=" + billId + ",orderId=" + orderID+"}");
							ZLLog.getInstance().d(TAG + "onConsume success!");
							if (FennoLorSDK.mPayListener != null)
							{
								FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_SUCCESS, extInfo);
							}
							return;
						case 11:
							if (FennoLorSDK.mPayListener != null)
							{
								FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_FAIL, extInfo);
							}
							ZLLog.getInstance().d(TAG + "onConsume notice failed pay success and can not buy again!");
							return;
						case -1:
							ZLLog.getInstance().e("30000026", "{billId=" + billId + ",orderId=" + orderID+"}");
							if (FennoLorSDK.mPayListener != null)
							{
								FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_FAIL, extInfo);
							}
							ZLLog.getInstance().d(TAG + "onConsume failed pay success and can not buy again!");
							return;
						case 10:
							if (FennoLorSDK.mPayListener != null)
							{
								FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_SUCCESS, extInfo);
							}
							ZLLog.getInstance().d(TAG + "onConsume success notice!");
							return;
						default:
							ZLLog.getInstance().e("30000024", "{state=" + code + ",billId=" + billId + ",orderId=" + orderID+"}");
							ZLLog.getInstance().d(TAG + "onConsume other error!");
							return;
					}

				}
				catch (Exception e)
				{
					ZLLog.getInstance().e("30000025", e);
					Log.e("","",e);
					ZLLog.getInstance().d(TAG + " onConsume error!");
				}
			}

			@Override
			public void onQueryDetailsList(List<ProductDetails> productDetailsList)
			{
				try
				{
					HashMap<String, String> priceMap = new HashMap<>();

					// One entry per product id. In-app products use the one-time offer's formatted
					// price, and subscriptions use the first pricing phase of the first offer. Any
					// other type, or missing offer details, maps to "". A null or empty list still
					// sends an empty map to the listener.
					if (productDetailsList != null && productDetailsList.size() > 0)
					{
						ZLLog.getInstance().d(TAG + "onQueryDetailsList list size = !" + productDetailsList.size());
						for (ProductDetails skuDetail : productDetailsList)
						{
							String value = "";
							if (skuDetail.getProductType().equals(
									BillingClient.ProductType.INAPP) && skuDetail.getOneTimePurchaseOfferDetails() != null){
								value = skuDetail.getOneTimePurchaseOfferDetails().getFormattedPrice();
							} else if (skuDetail.getProductType().equals(
									BillingClient.ProductType.SUBS) && skuDetail.getSubscriptionOfferDetails() != null){
								// An empty offer list or phase list makes get(0) throw. The catch
								// below then logs it, and the listener gets no callback for the
								// whole batch.
								value = skuDetail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
							}
							priceMap.put(skuDetail.getProductId(), value);
						}
					}
					ZLLog.getInstance().i("30000032", priceMap.toString());
					if (mZLPayGetPriceCallbackListener != null)
					{
						mZLPayGetPriceCallbackListener.onGetPriceCallBack(priceMap);
					}
				}
				catch (Exception e)
				{
					ZLLog.getInstance().e("30000031", e);
					ZLLog.getInstance().d(TAG + "onQueryProduct 解析异常了");
					Log.e("","",e);
				}
			}

			@Override
			public void onQueryPurchasedList(List<Purchase> purchaseList)
			{
				// Every returned purchase goes through the receipt check as a compensation order.
				// checkPurchaseReceipt requires account identifiers, so a purchase without them
				// throws out of this loop and stops the remaining checks.
				if (purchaseList != null && purchaseList.size() > 0)
				{
					ZLLog.getInstance().i("30000017", "{purchaseListSize=" + purchaseList.size() +"}");
					ZLLog.getInstance().d(TAG + " onQueryPurchasedList purchaseList size = " + purchaseList.size());
					for (Purchase purchase : purchaseList)
					{
						checkPurchaseReceipt(mActivity, purchase, ZLSDKStatusCode.PAY_SYSTEM_COMPENSATION_ORDER.getCode());
					}
				}
				else
				{
					ZLLog.getInstance().e("30000016", "");
					ZLLog.getInstance().d(TAG + " onQueryPurchasedList purchaseList empty!");
				}
			}
		});
	}

	@Override
	public void order(ZLPayInfo info)
	{
		// StringUtil.ofTable takes alternating key and value arguments. The table is saved with
		// set_curPayInfo before the request is posted, and the reply is handled by
		// GetGooglePayBindInfoResponse.
		final Hashtable paramTable =
				StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "openid", info.getOpenid(), "sig",
								   FennoLorSDK.getLocalSignature(), "token", FennoLorSDK.getAccessToken(),
								   "order_id", info.getOrderId(), "server_id", info.getServer_id(), "product_id", info.getProduct_id(),
								   "amount", info.getAmount(),
								   "currency", info.getCurrency(), "callback_url", info.getGm_callback_url(),
								   "pay_type", "googlepay",
								   "device_uuid", FennoLorSDK.getDeviceId(), "device_type",
								   DeviceUtil.getDeviceType(FennoLorSDK.getCurContext()),
								   "device_os", DeviceUtil.getAndroidSysVersion(), "roleid", info.getRoleId(),
								   "ext_info", info.getExtInfo());
		FennoLorSDK.set_curPayInfo(paramTable);
		// keep the access token out of the log
		Hashtable logTable = new Hashtable(paramTable);
		// The removal touches only the copy; paramTable, which is posted below, still carries the
		// token.
		logTable.remove("token");
		ZLLog.getInstance().i("30000006", logTable.toString());
		final GetGooglePayBindInfoResponse googlePayBindResponse =
				new GetGooglePayBindInfoResponse(FennoLorSDK.getCurContext(), info);
		// The post is started from the current activity's UI thread; its response goes to
		// googlePayBindResponse, built above from the same order info.
		FennoLorSDK.getCurContext().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				HttpUtil.httpPostAsync(
				        HttpConstant.getZlSvrUrl() + "/account2/get_googleplay_billid_with_openid", paramTable, googlePayBindResponse);
			}
		});
	}
	/**
	 * Delegates to the manager. In this class, purchase lists are handled only by
	 * onQueryPurchasedList in the callback given to initGooglePay, so that handler rechecks each
	 * purchase.
	 */
	@Override
	public void queryPayPurchases(Activity activity)
	{
		ZLLog.getInstance().d(TAG + "queryGooglePayPurchases start!");
		GooglePayManager.getInstance().queryGooglePayPurchases(activity);
	}

	/**
	 * Forwards every argument unchanged to the manager; the outcome comes back through onPay in
	 * the initPay callback.
	 */
	@Override
	public void pay(Activity activity, String productId, String productType, String orderID, boolean replaceSkusProrationMode, String qu){
		ZLLog.getInstance().d(TAG + "pay start!");
		GooglePayManager.getInstance().pay(activity, productId, productType, orderID, replaceSkusProrationMode, qu);
	}

	/**
	 * Called only from the receipt-check callback after a successful check. The ids are logged as
	 * empty strings when identifiers are missing, and the consume result returns through
	 * onConsume.
	 */
	private void consumePurchase(Activity activity,Purchase purchase){
		ZLLog.getInstance().d(TAG + "consumePurchase start!");
		String billId = "";
		String orderID = "";
		if (purchase != null && purchase.getAccountIdentifiers() != null)
		{
			billId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
			orderID = purchase.getAccountIdentifiers().getObfuscatedProfileId();
		}
		ZLLog.getInstance().i("30000023", "{billId=" + billId + ",orderId=" + orderID+"}");
		GooglePayManager.getInstance().consumePurchase(activity,purchase);
	}

	/**
	 * Queries in-app product details, and prices come back through onQueryDetailsList. With a null
	 * listener nothing is queried and the stored listener is left unchanged.
	 */
	@Override
	public void getProductPrice(Activity activity, List<String> skuList, ZLPayGetPriceCallbackListener googlePayGetPriceCallbackListener)
	{
		ZLLog.getInstance().d(TAG + "getProductPrice start!");
		if (googlePayGetPriceCallbackListener != null)
		{
			mZLPayGetPriceCallbackListener = googlePayGetPriceCallbackListener;
			GooglePayManager.getInstance().queryProductDetails(activity, BillingClient.ProductType.INAPP, skuList);
		}
		else
		{
			ZLLog.getInstance().d(TAG + "getProductPrice ZLPayGetPriceCallbackListener is error!");
		}
	}

	/**
	 * Same as getProductPrice but for subscription products, sharing the same single stored
	 * listener.
	 */
	@Override
	public void getSUBSProductPrice(Activity activity, List<String> skuList, ZLPayGetPriceCallbackListener googlePayGetPriceCallbackListener)
	{
		ZLLog.getInstance().d(TAG + "getSUBSProductPrice start!");
		if (googlePayGetPriceCallbackListener != null)
		{
			mZLPayGetPriceCallbackListener = googlePayGetPriceCallbackListener;
			GooglePayManager.getInstance().queryProductDetails(activity, BillingClient.ProductType.SUBS, skuList);
		}
		else
			{
			ZLLog.getInstance().d(TAG + "getSUBSProductPrice ZLPayGetPriceCallbackListener is error!");
		}
	}

	/**
	 * The purchase must be non-null and carry account identifiers, or requireNonNull throws
	 * NullPointerException before any request is built. The original JSON and its signature are
	 * sent so the server can verify the receipt. checkType tells a fresh purchase
	 * (PAY_CHECK_ORDER) from an owned or queried one (PAY_SYSTEM_COMPENSATION_ORDER). The openid
	 * here comes from FennoLorSDK.getUserId rather than from order info.
	 */
	private void checkPurchaseReceipt(final Activity mActivity,final Purchase purchase,final int checkType){
		ZLLog.getInstance().d(TAG + "checkPurchaseReceipt start!");
		final String billId = Objects.requireNonNull(purchase.getAccountIdentifiers()).getObfuscatedAccountId();

		final String signedData = purchase.getOriginalJson();
		final String signature = purchase.getSignature();

		final Hashtable paramTable =
				StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "openid", FennoLorSDK.getUserId(),
								   "sig", FennoLorSDK.getLocalSignature(), "token", FennoLorSDK.getAccessToken(),
								   "bill_id", billId,
								   "device_uuid", FennoLorSDK.getDeviceId(),
								   "check_type", String.valueOf(checkType),
								   "signed_data", signedData,
								   "signature", signature);
		// keep the access token out of the log
		Hashtable logTable = new Hashtable(paramTable);
		logTable.remove("token");
		ZLLog.getInstance().i("30000018", logTable.toString());
		ZLLog.getInstance().d(TAG+"谷歌支付成功！ paramTable內容："+logTable);
		// Consumption happens only on success. On failure the purchase stays unconsumed, so a
		// later purchase query can return it for another compensation check.
		CheckPayReceiptResponse checkPayReceiptResponse = new CheckPayReceiptResponse(mActivity, new ZLCompleteCallback() {
			@Override
			public void onComplete(boolean success)
			{
				if(success)
				{
					consumePurchase(mActivity,purchase);
				}
			}
		});

		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl()+"/account2/check_google_receipt_with_openid", paramTable, checkPayReceiptResponse);
				ZLLog.getInstance().d(TAG+"發起驗單流程！");
			}
		});
	}

	/**
	 * Returns false only for 10071, 10123, 10125, 10126 and 9999, and true for "0", every other
	 * listed code and any unlisted code. A null errorCode throws NullPointerException at the first
	 * equals call.
	 */
	@Override
	public boolean checkPayErrorCode(String errorCode)
	{
		ZLLog.getInstance().d(TAG + "checkGooglePayErrorCode errorcode = " + errorCode);
		if (errorCode.equals("0"))
		{
			return true;
		}
		else if (errorCode.equals("10071"))
		{
			ZLLog.getInstance().d(TAG + "checkGooglePayErrorCode error:token change error");
			return false;
		}
		else if (errorCode.equals("10174"))
		{
			ZLLog.getInstance().d(TAG + "checkGooglePayErrorCode error:no Player ID bound with this account");
			return true;
		}
		else if (errorCode.equals("10035"))
		{
			ZLLog.getInstance().d(TAG + "checkGooglePayErrorCode error:billid not exist");
			return true;
		}
		else if (errorCode.equals("10037"))
		{
			ZLLog.getInstance().d(TAG + "checkGooglePayErrorCode error:receipt check invalid");
			return true;
		}
		else if (errorCode.equals("10039"))
		{
			ZLLog.getInstance().d(TAG + "checkGooglePayErrorCode error:receipt match other billid");
			return true;
		}
		else if (errorCode.equals("10041"))
		{
			ZLLog.getInstance().d(TAG + "checkGooglePayErrorCode error:product id invalid");
			return true;
		}
		else if (errorCode.equals("10044"))
		{
			ZLLog.getInstance().d(TAG + "checkGooglePayErrorCode error:receipt already check success");
			return true;
		}
		else if (errorCode.equals("10122"))
		{
			ZLLog.getInstance().d(TAG + "checkGooglePayErrorCode error:googlePlay signature error");
			return true;
		}
		else if (errorCode.equals("10123"))
		{
			ZLLog.getInstance().d(TAG + "checkGooglePayErrorCode error:googlePlay server no reply error");
			return false;
		}
		else if (errorCode.equals("10124"))
		{
			ZLLog.getInstance().d(TAG + "checkGooglePayErrorCode error:googlePlay payload invalid error");
			return true;
		}
		else if (errorCode.equals("10125"))
		{
			ZLLog.getInstance().d(TAG + "checkGooglePayErrorCode error:googlePlay procedure error");
			return false;
		}
		else if (errorCode.equals("10126"))
		{
			ZLLog.getInstance().d(TAG + "checkGooglePayErrorCode error:googlePlay failed already exist error");
			return false;
		}
		else if (errorCode.equals("10139"))
		{
			ZLLog.getInstance().d(TAG + "checkGooglePayErrorCode error:googlePlay packageName error");
			return true;
		}
		else if (errorCode.equals("10140"))
		{
			ZLLog.getInstance().d(TAG + "checkGooglePayErrorCode error:googlePlay parse data error");
			return true;
		}
		else if (errorCode.equals("10141"))
		{
			ZLLog.getInstance().d(TAG + "checkGooglePayErrorCode error:googlePlay product already consume error");
			return true;
		}
		else if (errorCode.equals("9999"))
		{
			ZLLog.getInstance().d(TAG + "checkGooglePayErrorCode error:reserved server error");
			return false;
		}
		// Codes not matched above fall through to true, the same as "0".
		return true;
	}
}
