/*
 * Turns the server reply to cancelling a pending account deletion into a dialog or callback. The
 * reply is parsed into a string map and the progress dialog is closed. A retcode of "0" shows a
 * localized success message. Any other non-empty code goes to checkErrorType or an error dialog. A
 * missing or empty code is reported to FennoLorSDK.mListener as CONNECT_ERROR.
 */
package com.fennolor.sdk.response;

import android.app.Activity;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.JSONUtil;

import java.util.Map;

public class AccountCancelDeleteResponse extends HttpResponseListener{
	protected Activity mContext;
	/**
	 * Optional and may be null; it is passed to every dialog this class shows, and it gets
	 * SDK_SELF_USE_DIALOG_CONFIRM when checkErrorType handles the code.
	 */
	private ZLCallbackListener mLoginFailListener;


	public AccountCancelDeleteResponse(Activity context) {
		mContext = context;
	}


	public AccountCancelDeleteResponse(Activity context, ZLCallbackListener loginFailListener) {
		this(context);
		this.mLoginFailListener = loginFailListener;
	}

	@Override
	public void onResponse(String response) {
		ZLLog.getInstance().d("AccountCancelDeleteResponse=" + response);

		Map<String, String> map = JSONUtil.getStringMap(response);
		
		// An empty map is only logged, so its null retcode ends in the CONNECT_ERROR branch below.
		if(map.size() <= 0){
			ZLLog.getInstance().w("90000003", "{url=" + this.url + ",requestParam=" + this.requestParam + "}");
		}
		FennoLorSDK.closeDailog();
			String retcode = map.get("retcode");
			if (retcode != null && !"".equals(retcode))
			{
				if (!"0".equals(retcode))
				{
					ZLLog.getInstance().i("90000002", "{url=" + this.url + ",requestParam=" + this.requestParam + ",responseParam=" + response + "}");
					// When this returns true the prompt is handled there, so no second dialog is
					// shown.
					if (FennoLorSDK.checkErrorType(retcode, null)) {	//下发错误码界面提示
						if (mLoginFailListener != null) {
							mLoginFailListener.onResponse(ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CONFIRM,"");
						}
						return;
					}
					
					String errormsg = "";
					if (map.containsKey("errormsg")) {
						errormsg = map.get("errormsg");
					}
					FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode, errormsg), "", mLoginFailListener);

					ZLLog.getInstance().d("AccountCancelDeleteResponse error: " + retcode);
				}
				else
				{
					ZLLog.getInstance().d("AccountCancelDeleteResponse success");

					// The success text is found by resource name at runtime, so the host app must
					// define a string named account_cancel_delete_success.
					String message = mContext.getString(mContext.getResources().getIdentifier("account_cancel_delete_success", "string", mContext.getPackageName()));
					FennoLorSDK.showDailogError(mContext, message, "", mLoginFailListener);
				}
			}
			else
			{
				ZLLog.getInstance().i("90000002", "{url=" + this.url + ",requestParam=" + this.requestParam + ",responseParam=" + response + "}");
				if (FennoLorSDK.mListener != null) {
					FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.CONNECT_ERROR, "account cancel delete call back error!");
				}

			}
	}

	@Override
	public void onError(String error_code) {
		// Transport failures go to mLoginFailListener through the dialog, while a missing retcode
		// goes to the SDK-wide listener instead.
		String error = FennoLorSDK.getResourceString(error_code);
		FennoLorSDK.showDailogError(mContext, error, "", mLoginFailListener);
	}
}
