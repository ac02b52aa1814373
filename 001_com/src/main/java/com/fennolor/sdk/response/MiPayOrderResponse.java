/*
 * Handles the reply to a payment order request. After the JSON body is parsed into a string map
 * and the progress dialog is closed, a non-zero or missing retcode is logged, offered to
 * FennoLorSDK.checkErrorType, and otherwise shown as an error dialog. Code "0" reads bill_id,
 * order_id and product_id. It copies the first two into the SDK's current pay info when its
 * pay_type is "xiaomi", then posts MiPayOrderCallback.onOrderPay to the main thread with all three
 * values.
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

public class MiPayOrderResponse extends HttpResponseListener {
    protected Activity mContext;
    protected ZLPayInfo mZLPayInfo;
    private MiPayOrderCallback mCallback;

    public MiPayOrderResponse(Activity cxt, ZLPayInfo mZLPayInfo, MiPayOrderCallback callback) {
        mContext = cxt;
        this.mZLPayInfo = mZLPayInfo;
        this.mCallback = callback;
    }

    @Override
    public void onResponse(String respMsg) {

        ZLLog.getInstance().d("MiPayOrderResponse=" + respMsg);
        Map<String, String> map = JSONUtil.getStringMap(respMsg);
        if (map.size() <= 0) {
            ZLLog.getInstance().w("90000003", "{url=" + url + ",requestParam=" + requestParam + "}");
        }
        FennoLorSDK.closeDailog();
        String retcode = map.get("retcode");
        if (!"0".equals(retcode)) {// 返回状态错误
            ZLLog.getInstance().i("90000002",
                    "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + respMsg + "}");
            // The failing retcode is logged before checkErrorType can return early, so it is
            // recorded on every error path.
            ZLLog.getInstance().e("30000007", "{retcode=" + retcode + "}");
            if (FennoLorSDK.checkErrorType(retcode, null)) {
                return;
            }
            String errorMsg = "";
            if (map.containsKey("errormsg")) {
                errorMsg = map.get("errormsg");
            }

            FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode, errorMsg), "", null);

        } else {// 返回状态正确
            try {
                final String billId = StringUtil.formatString(map.get("bill_id"));
                final String orderId = StringUtil.formatString(map.get("order_id"));
                final String productId = StringUtil.formatString(map.get("product_id"));
                // The pay info is updated before the callback is posted, so onOrderPay already
                // sees the new bill_id and order_id. A null current pay info or a different
                // pay_type leaves it untouched.
                if (FennoLorSDK.get_curPayInfo() != null && "xiaomi".equals(FennoLorSDK.get_curPayInfo().get("pay_type"))) {
                    FennoLorSDK.get_curPayInfo().put("bill_id", billId);
                    FennoLorSDK.get_curPayInfo().put("order_id", orderId);
                }
                ZLLog.getInstance().i("30000009", "");
                FennoLorSDK.runOnMainThread(new Runnable() {
					
					@Override
					public void run() {
						// The log text is built inside the Runnable, so this entry is written on
						// the main thread just before the callback.
						String param = "{product_id=" + productId + ",bill_id=" + billId
		                        + ",order_id=" + orderId + "}";
		                ZLLog.getInstance().i("30000010", param);
		                mCallback.onOrderPay(productId, billId, orderId);
					}
				});
            } catch (Exception e) {
                ZLLog.getInstance().e("30000008", e);
                Log.e("", "", e);
                FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
            }
        }
    }
    
    /**
     * Called only on the success path, with arguments in the order product id, bill id, order id.
     */
    public interface MiPayOrderCallback {
        void onOrderPay(String productId, String billId, String orderId);
    }

    @Override
    public void onError(String errorMsg) {
        FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(errorMsg), "", null);
    }
}
