/*
 * Turns the server's reply to a Google Play bill request into a purchase. FennoLorSDK.closeDailog
 * runs before the retcode is read. A non-zero or missing retcode either stops at
 * FennoLorSDK.checkErrorType or shows an error dialog built from the code and errormsg. On success
 * the bill and order ids go to the current googlepay pay info, and ZLGooglePay.pay is started on
 * the main thread with the product, bill and order ids and the old purchase token from the
 * ZLPayInfo given at construction.
 */
package com.fennolor.sdk.response;

import android.app.Activity;
import android.util.Log;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.plugin.ZLGooglePay;
import com.fennolor.sdk.plugin.ZLPayInfo;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

/**
 * Reply of /account2/get_googleplay_billid_with_openid: the server's bill and order ids go to the
 * current pay info, then the Google Play purchase starts on the main thread.
 */
public class GetGooglePayBindInfoResponse extends HttpResponseListener {
	protected Activity mContext;
	protected ZLPayInfo mZLPayInfo;

	public GetGooglePayBindInfoResponse(Activity context, ZLPayInfo payInfo) {
		mContext = context;
		mZLPayInfo = payInfo;
	}

	@Override
	public void onResponse(String response) {
		ZLLog.getInstance().d("GetGooglePayBindInfoResponse=" + response);
		final Map<String, String> map = JSONUtil.getStringMap(response);
		// An empty map is only logged; it has no retcode, so it ends in the failure branch below.
		if (map.size() <= 0) {
			ZLLog.getInstance().w("90000003", "{url=" + this.url + ",requestParam=" + this.requestParam + "}");
		}
		FennoLorSDK.closeDailog();
		String retcode = map.get("retcode");
		if (!"0".equals(retcode)) {
			ZLLog.getInstance().i("90000002", "{url=" + this.url + ",requestParam=" + this.requestParam + ",responseParam=" + response + "}");
			ZLLog.getInstance().e("30000007", "{retcode=" + retcode + "}");
			// When checkErrorType returns true, this method shows nothing more.
			if (FennoLorSDK.checkErrorType(retcode, null)) {
				return;
			}
			String errormsg = map.containsKey("errormsg") ? map.get("errormsg") : "";
			FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(StringUtil.formatString(retcode), errormsg), "", null);
			return;
		}
		try {
			final String billId = StringUtil.formatString(map.get("bill_id"));
			final String orderId = StringUtil.formatString(map.get("order_id"));
			// The reply's product_id takes precedence; the one in the pay info is the fallback.
			final String productId = map.containsKey("product_id") ? map.get("product_id") : mZLPayInfo.getProduct_id();
			// The ids are written only if a current pay info exists and its pay_type is googlepay;
			// the purchase starts either way.
			if (FennoLorSDK.get_curPayInfo() != null && "googlepay".equals(FennoLorSDK.get_curPayInfo().get("pay_type"))) {
				FennoLorSDK.get_curPayInfo().put("bill_id", billId);
				FennoLorSDK.get_curPayInfo().put("order_id", orderId);
			}
			ZLLog.getInstance().i("30000009", "");
			FennoLorSDK.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					ZLLog.getInstance().i("30000010", "{product_id=" + productId + ",bill_id=" + billId + ",order_id=" + orderId + "}");
					ZLGooglePay.getInstance().pay(mContext, productId, billId, orderId, false,
							StringUtil.formatString(mZLPayInfo.getOldPurchaseToken()));
				}
			});
		} catch (Exception e) {
			// Any exception while reading the reply or scheduling the purchase ends in a
			// parameter_error dialog.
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
