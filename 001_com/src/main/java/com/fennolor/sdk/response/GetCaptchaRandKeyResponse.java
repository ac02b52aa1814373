/*
 * Runs the first of two steps for a verification code: it takes a server random value, signs it,
 * and posts the real code request, whose reply GetCaptchaResponse handles. On a non-zero retcode
 * it closes the progress dialog and shows an error, with a special message for 10016 on the
 * registration screen. On success it waits for checkSignature to call back, then builds the signed
 * parameter table. It posts to the server URL plus verifycode_get_url on the UI thread. If
 * complete_callback is set the caller is notified; otherwise the button countdown starts.
 */
package com.fennolor.sdk.response;

import android.app.Activity;
import android.util.Log;
import android.widget.Button;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.plugin.ZLSDKRegisterFennolorAccountActivity;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;
import java.util.Map;

public class GetCaptchaRandKeyResponse extends HttpResponseListener {
	protected Activity mContext;
	/**
	 * This path is appended to HttpConstant.getZlSvrUrl() for the second request.
	 */
	protected String verifycode_get_url; //验证码需要发送的地址
	protected Button mGetCaptchaButton;	//获取验证码按钮
	protected String cellPhone;
	/**
	 * It serves as the parameter name under which cellPhone is sent, and as the account type given
	 * to GetCaptchaResponse.
	 */
	protected String account_type;
	protected String getCaptchaType;
	protected String username;
	protected ZLCallbackListener complete_callback; //发送验证码后的回调接口，当complete_callback不为null时，不启动验证码重发倒计时

	/**
	 * Use this callback form to be notified instead of getting a countdown; no button is kept.
	 */
	public GetCaptchaRandKeyResponse(Activity context, String username, String cellPhone,String account_type,String verifycode_get_url,String getCaptchaType,ZLCallbackListener complete_callback) {
		this.mContext = context;
		this.verifycode_get_url = verifycode_get_url; //验证码需要发送的地址
		this.cellPhone = cellPhone;									//手机号
		this.account_type = account_type;    						//发送验证码用户账号类型
		this.getCaptchaType = getCaptchaType;
		this.username = username;
		this.complete_callback = complete_callback; //发送验证码后的回调接口，当complete_callback不为null时，不启动验证码重发倒计时
	}

	/**
	 * In this button form the SMS path is used and the number is sent under the cellphone key, and
	 * with complete_callback null the countdown runs on this button.
	 */
	public GetCaptchaRandKeyResponse(Activity context, String username, String cellPhone, Button button,String getCaptchaType) {
		mContext = context;
		verifycode_get_url = "/api/get_sms_captcha"; // default
		this.cellPhone = cellPhone;
		account_type = "cellphone"; // default
		this.getCaptchaType = getCaptchaType;
		this.username = username;
		mGetCaptchaButton = button;
	}

	@Override
	public void onResponse(String response) {
		ZLLog.getInstance().d("GetCaptchaRandKeyResponse=" + response);

		final Map<String, String> map = JSONUtil.getStringMap(response);

		if(map.size() <= 0){
			ZLLog.getInstance().w("90000003", "{url=" + this.url + ",requestParam=" + this.requestParam + "}");
		}
		String retcode = map.get("retcode");

		if (!"0".equals(retcode)) {
			ZLLog.getInstance().i("90000002", "{url=" + this.url + ",requestParam=" + this.requestParam + ",responseParam=" + response + "}");
			FennoLorSDK.closeDailog();

			// Code 10016 gets its own message only on the registration activity; anywhere else it
			// falls through to the generic handling below.
			if ("10016".equals(retcode) && mContext instanceof ZLSDKRegisterFennolorAccountActivity) {		//此错误码 邮箱帐号已被使用
				String error = FennoLorSDK.getResourceString("error_guest_bind_email_used");
                FennoLorSDK.showDailogError(mContext, error, "", null);
				return;
			}
			
			if (FennoLorSDK.checkErrorType(retcode, null)) {	//下发错误码界面提示
				return;
			}
			
			String errormsg = "";
			if (map.containsKey("errormsg")) {
				errormsg = map.get("errormsg");
			}
			FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode, errormsg), "", null);
			
			ZLLog.getInstance().d("GetCaptchaRandKeyResponse error: " + retcode);
			return;
		} else {
			final String accountType = account_type;
			// The rest runs only when checkSignature calls back, and map is final so the listener
			// can read rand from it.
			FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener(){
				@Override
				public void onResponse() {
					try {
						String rand = map.get("rand");
						// A success reply without rand cannot be signed, so it is reported as a
						// parameter error.
						if (rand == null || "".equals(rand)) {
							FennoLorSDK.closeDailog();
							FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
							return;
						}
						// rand goes through getPasswordWithTime, and that result is RSA-encoded
						// with the app key to form rand_sign.
						String rand_str = RSAUtil.getPasswordWithTime(rand); 
						String rand_sign = RSAUtil.RSAEncode(HttpConstant.getAppKey(), rand_str);

						// ofTable takes keys and values in turn; the number's key is the value of
						// account_type, so the button form sends cellphone=<number>.
						final Hashtable<String, String> paramTable = StringUtil.ofTable(
								"appid", HttpConstant.getZlAppId(),
								account_type, cellPhone,
								"rand_sign", rand_sign,
								"operation_name", getCaptchaType,
								"username",username,
								"device_uuid", FennoLorSDK.getDeviceId(),
								"sig", FennoLorSDK.getLocalSignature()
								);
						// The two branches differ only in the GetCaptchaResponse constructor, and
						// the callback form skips the countdown.
						if(complete_callback != null){
							final GetCaptchaResponse response = new GetCaptchaResponse(mContext, complete_callback, accountType);
							mContext.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + verifycode_get_url, paramTable, response);

								}
							});
						} else {
							final GetCaptchaResponse response = new GetCaptchaResponse(mContext, mGetCaptchaButton, accountType);
							mContext.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + verifycode_get_url, paramTable, response);

								}
							});
						}
					} catch (Exception e) {
						// Any failure while signing or building the table closes the progress
						// dialog and reports a parameter error, so no request is sent.
						FennoLorSDK.closeDailog();
						Log.e("", "", e);
						FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
					}
				}
			});
		}
	}

	@Override
	public void onError(String error_code) {
		String error = FennoLorSDK.getResourceString(error_code);
		FennoLorSDK.showDailogError(mContext, error, "", null);
	}
}
