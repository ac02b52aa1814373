/*
 * Handles the reply to the request that actually sends a verification code. After the progress
 * dialog closes, a non-zero or missing retcode goes to checkErrorType or an error dialog. On "0" a
 * success toast is shown. Then complete_callback gets SDK_SELF_USE with the reply's errormsg, or,
 * if there is no callback, the button starts a resend countdown.
 */
package com.fennolor.sdk.response;

import android.app.Activity;
import android.util.Log;
import android.widget.Button;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.ButtonTimerUtil;
import com.fennolor.sdk.util.JSONUtil;

import java.util.Map;

public class GetCaptchaResponse extends HttpResponseListener {
	protected Activity mContext;
	/**
	 * This is set only by the button constructor and is null when complete_callback is used.
	 */
	protected Button mGetCaptchaBtn;
	/**
	 * This is set only by the callback constructor, and when it is non-null it replaces the
	 * countdown.
	 */
	protected ZLCallbackListener complete_callback;
	/**
	 * It is compared with equals on the success path, so it must be non-null there.
	 */
	protected String accountType;

	public GetCaptchaResponse(Activity context, ZLCallbackListener callback, String accountType) {
		this.mContext = context;
		this.complete_callback = callback;
		this.accountType = accountType;
	}

	public GetCaptchaResponse(Activity context, Button button, String accountType) {
		mContext = context;
		mGetCaptchaBtn = button;
		this.accountType = accountType;
	}

	@Override
	public void onResponse(String response) {
		ZLLog.getInstance().d("GetCaptchaResponse=" + response);

		Map<String, String> map = JSONUtil.getStringMap(response);
		
		if(map.size() <= 0){
			ZLLog.getInstance().w("90000003", "{url=" + this.url + ",requestParam=" + this.requestParam + "}");
		}
		FennoLorSDK.closeDailog();

		String retcode = map.get("retcode");
		// A missing retcode is null, so it is treated as a failure here.
		if (!"0".equals(retcode)) {
			ZLLog.getInstance().i("90000002", "{url=" + this.url + ",requestParam=" + this.requestParam + ",responseParam=" + response + "}");
			if (FennoLorSDK.checkErrorType(retcode, null)) {	//下发错误码界面提示
				return;
			}
			String errormsg = "";
			if (map.containsKey("errormsg")) {
				errormsg = map.get("errormsg");
			}
			FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode, errormsg), "", null);

			ZLLog.getInstance().d("GetCaptchaResponse error: " + retcode);

			return;
		} else {
			try {

				FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("get_verification_code_success"));
				// This label is handed to the countdown, and the email and cellphone branches
				// below look up the same resource.
				String buttontext = FennoLorSDK.getResourceString("get_verification_code");//本地化名称
				if (accountType.equals("email")) {

					buttontext = FennoLorSDK.getResourceString("get_verification_code");

				} else if (accountType.equals("cellphone")) {

					buttontext = FennoLorSDK.getResourceString("get_verification_code");
				}

				if (complete_callback != null) {
					complete_callback.onResponse(ZLSDKStatusCode.SDK_SELF_USE, map.get("errormsg"));
				} else {
					// 30 is passed to startTimer as the countdown length, along with the waiting
					// text and the label; the button is driven only on success.
					ButtonTimerUtil.startTimer(mGetCaptchaBtn, 30, FennoLorSDK.getResourceString("time_after_resend"), buttontext);
				}
			} catch (Exception e) {
				// An exception here comes after the toast is already shown, so the user sees both
				// the toast and the parameter error dialog.
				Log.e("", "", e);
				FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
			}
		}
	}

	@Override
	public void onError(String error_code) {
		String error = FennoLorSDK.getResourceString(error_code);
		FennoLorSDK.showDailogError(mContext, error, "", null);
	}
}
