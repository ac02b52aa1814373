/*
 * Handles the server's order reply before a payment of pay_type flexionpay and hands the order
 * identifiers to the caller. A non-zero or missing retcode closes the progress dialog and ends in
 * checkErrorType or an error dialog, and onOrderPay is not called. On success bill_id, order_id
 * and product_id are read. The first two are copied into the current pay info when its pay_type is
 * flexionpay, then onOrderPay is posted to the main thread with all three.
 */
package com.fennolor.sdk.response;

import android.app.Activity;
import android.util.Log;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.plugin.ZLPayInfo;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

public class GetFlexionPayBindInfoResponse extends HttpResponseListener {
	protected Activity mContext;
	protected ZLPayInfo mZLPayInfo;
	/**
	 * Must be non-null, because the success path calls it without a check.
	 */
	private FlexionOrderPayCallback mOrderPayCallback;
	
	public interface FlexionOrderPayCallback{
		void onOrderPay(String productId, String billId, String orderId);
	}

	public GetFlexionPayBindInfoResponse(Activity context, ZLPayInfo payInfo, FlexionOrderPayCallback orderPayCallback) {
		mContext = context;
		mZLPayInfo = payInfo;
		mOrderPayCallback = orderPayCallback;
	}

	@Override
	public void onResponse(String response) {
		ZLLog.getInstance().d("GetFlexionPayBindInfoResponse=" + response);

		final Map<String, String> map = JSONUtil.getStringMap(response);
		
		if(map.size() <= 0){
			ZLLog.getInstance().w("90000003", "{url=" + this.url + ",requestParam=" + this.requestParam + "}");
		}
		FennoLorSDK.closeDailog();

		String retcode = map.get("retcode");
		if (!"0".equals(retcode)) {
			ZLLog.getInstance().i("90000002", "{url=" + this.url + ",requestParam=" + this.requestParam + ",responseParam=" + response + "}");
			ZLLog.getInstance().e("30000007", "{retcode=" + retcode + "}");
			
			if (FennoLorSDK.checkErrorType(retcode, null)) {	//下发错误码界面提示
				return;
			}
			
			String errormsg = "";
			if (map.containsKey("errormsg")) {
				errormsg = map.get("errormsg");
			}
			FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode, errormsg), "", null);
			return;
		}
		
		try
		{
			// Each raw value goes through formatString, and the same values reach both the pay
			// info and the callback.
			final String billId = StringUtil.formatString(map.get("bill_id"));
			final String orderId = StringUtil.formatString(map.get("order_id"));
			final String productId = StringUtil.formatString(map.get("product_id"));
			
			// Only a current pay info already marked flexionpay gets updated; any other pay type
			// keeps its own bill and order ids.
			if (FennoLorSDK.get_curPayInfo() != null && "flexionpay".equals(FennoLorSDK.get_curPayInfo().get("pay_type")))
			{
				FennoLorSDK.get_curPayInfo().put("bill_id", billId);
				FennoLorSDK.get_curPayInfo().put("order_id", orderId);
			}

			ZLLog.getInstance().i("30000009", "");
			
			// The callback runs later on the main thread, so an exception thrown inside it is not
			// caught by the catch below.
			FennoLorSDK.runOnMainThread(new Runnable(){

				@Override
				public void run() {
					String msg = "{product_id=" + productId + ",bill_id=" + billId + ",order_id=" + orderId + "}";
					ZLLog.getInstance().i("30000010", msg);
					mOrderPayCallback.onOrderPay(productId, billId, orderId);
				}
			});
		}catch(Exception e){
			// A failure while reading the reply or updating the pay info shows a parameter error,
			// and onOrderPay is never posted.
			ZLLog.getInstance().e("30000008", e);
			Log.e("", "", e);
			FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
		}
	}

	@Override
	public void onError(String error_code) {
		FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(error_code), "", null);
	}
}
