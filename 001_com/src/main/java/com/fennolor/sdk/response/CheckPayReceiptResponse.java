/*
 * Handles the server's verdict on a purchase receipt and reports it to an optional completion
 * callback. After the progress dialog closes, the retcode is judged by the active pay
 * implementation from ZLPayFactory rather than by comparing it with "0". A rejected code sends
 * onComplete(false) before any error dialog, and onError does the same. A missing retcode is only
 * logged and the callback gets no call.
 */
package com.fennolor.sdk.response;

import android.app.Activity;
import android.content.Context;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCompleteCallback;
import com.fennolor.sdk.pay.ZLPayFactory;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.JSONUtil;

import java.util.Map;

public class CheckPayReceiptResponse extends HttpResponseListener
{
	private static final String TAG = "CheckPayReceiptResponse";
	private ZLCompleteCallback mBillingPayCallback;
	/**
	 * Must be an Activity at runtime, because both dialog paths cast it.
	 */
	private Context mContext;
	
    public CheckPayReceiptResponse(Context context, ZLCompleteCallback billingPayCallback)
    {
    	mBillingPayCallback = billingPayCallback;
        mContext = context;
    }

    @Override
    public void onResponse(String response)
    {
		ZLLog.getInstance().d("CheckGoogleReceiptResponse=" + response);

		Map<String, String> map = JSONUtil.getStringMap(response);
		
		if(map.size() <= 0){
			ZLLog.getInstance().w("90000003", "{url=" + this.url + ",requestParam=" + this.requestParam + "}");
		}
		FennoLorSDK.closeDailog();
			String retcode = map.get("retcode");
			String errormsg = "";
			
			if (retcode != null && !"".equals(retcode))
			{
				// A true result from checkPayErrorCode counts as a pass, so the code goes to the
				// success branch below.
				if (!ZLPayFactory.getPay().checkPayErrorCode(retcode))
				{
					ZLLog.getInstance().i("90000002", "{url=" + this.url + ",requestParam=" + this.requestParam + ",responseParam=" + response + "}");
					
					ZLLog.getInstance().e("30000019", "{retcode=" + retcode + "}");
					// The callback is told before checkErrorType can return early, so it fires
					// even when the SDK shows its own prompt.
					onRequestEnd(false);
					
					if (FennoLorSDK.checkErrorType(retcode, null)) {	//下发错误码界面提示
						return;
					}
					
					
					if (map.containsKey("errormsg")) {
						errormsg = map.get("errormsg");
					}
					FennoLorSDK.showDailogError((Activity)mContext, ErrorConstant.GetErrorDesc(retcode, errormsg), "", null);
					
					ZLLog.getInstance().d("CheckGoogleReceiptResponse error: " + retcode);
				}
				else
				{
					ZLLog.getInstance().i("30000020", "");
					
                    onRequestEnd(true);
				}
			}
			else
			{
				// onRequestEnd is not called here, so a caller waiting on onComplete gets nothing
				// for a reply with no retcode.
				ZLLog.getInstance().i("90000002", "{url=" + this.url + ",requestParam=" + this.requestParam + ",responseParam=" + response + "}");
				ZLLog.getInstance().e("30000019", "{retcode=}");
			}
    }

    @Override
    public void onError(String error_code)
    {
        ZLLog.getInstance().d(TAG + "onError errorCode:" + error_code);
        
        onRequestEnd(false);
        
        String error = FennoLorSDK.getResourceString(error_code);
        FennoLorSDK.showDailogError((Activity)mContext, error, "", null);
    }
    
    /**
     * All callback reports go through this method, and a null callback leaves only the dialogs.
     */
    private void onRequestEnd(boolean isSuccess)
    {
        if (mBillingPayCallback != null)
        {
        	mBillingPayCallback.onComplete(isSuccess);
        }
    }
}
