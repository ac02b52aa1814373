/*
 * Handles the reply to a token login made from SDK screens, and feeds failures back to the SDK
 * listener. The retcode flow matches the password login, with two additions. The AccountKey is
 * passed to both checkErrorType overloads, and most error dialogs carry mLoginFailListener. When
 * the user confirms one of those dialogs, loginFail sends LOGIN_FAIL to FennoLorSDK.mListener.
 * Code "0" saves the account, marks the session logged in, closes a secondary login activity and
 * shows the login dialog.
 */
package com.fennolor.sdk.response;

import android.app.Activity;
import android.util.Log;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.ZLSDKActivity;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginWithTokenResponse extends HttpResponseListener {
	protected Activity mContext;
	/**
	 * Handed to both checkErrorType overloads and not read anywhere else in this class.
	 */
	private AccountKey mAccountKey;
	public LoginWithTokenResponse(Activity cxt,AccountKey accountKey) {
		mContext = cxt;
		mAccountKey = accountKey;
	}

	@Override
	public void onResponse(String respMsg) {
		ZLLog.getInstance().d("LoginWithTokenResponse=" + respMsg);
		Map<String, String> map = JSONUtil.getStringMap(respMsg);
		if(map.size() <= 0) {
			ZLLog.getInstance().w("90000003", "{url=" + url + ",requestParam=" + requestParam + "}");
		}
		FennoLorSDK.closeDailog();
		String retCode = map.get("retcode");
		if (retCode == null || "".equals(retCode)) {
			ZLLog.getInstance().i("90000002", "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + respMsg + "}");
            // No dialog appears here; the failure goes to the listener at once with param "retcode
            // null".
            loginFail("retcode null");
		} else {
			if (!"0".equals(retCode)) {//返回状态错误
				ZLLog.getInstance().i("90000002", "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + respMsg + "}");
				if (FennoLorSDK.checkErrorType(retCode, mAccountKey)) {
					return;
				}
				// Both handlers receive the AccountKey, and this one also receives
				// mLoginFailListener. A true result from either ends processing.
				if (FennoLorSDK.checkErrorType(mContext, retCode, map,mAccountKey, mLoginFailListener)) {
					return;
				}
				if("10072".equals(retCode)){//封号的errorsmg
					String forbidMsg = map.get("forbid_message");
					if (forbidMsg == null || "".equals(forbidMsg)) {
						String errorMsg = "";
						if (map.containsKey("errormsg")) {
							errorMsg = map.get("errormsg");
						}
						FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retCode, errorMsg), "", mLoginFailListener);
					} else {
						// This dialog gets a null listener, so confirming a forbid_message does
						// not trigger loginFail, unlike the other error dialogs.
						FennoLorSDK.showDailogError(mContext, forbidMsg, "", null);
					}
				}else {
					String errorMsg = "";
					if (map.containsKey("errormsg")) {
						errorMsg = map.get("errormsg");
					}
					FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retCode, errorMsg), "", mLoginFailListener);
					ZLLog.getInstance().d("LoginWithTokenResponse  error: " + retCode);
				}
			} else {// 登录正确
				try {
					String loginType = StringUtil.formatString(map.get("usertype"));
					Map<String, String> data = new HashMap<String, String>();
					data.put("token", StringUtil.formatString(map.get("token")));
					data.put("userid", StringUtil.formatString(map.get("openid")));
					data.put("usertype", loginType);
					data.put("showname", StringUtil.formatString(map.get("showname")));
					data.put("showtype", StringUtil.formatString(map.get("showtype")));
					data.put("uni_userid", StringUtil.formatString(map.get("userid")));
					if (map.containsKey("userData")) {
						data.put("userData", StringUtil.formatString(map.get("userData")));
					}
					// 登录成功
					FennoLorSDK.getAccountInfo().saveAccountInfo(Integer.valueOf(loginType), data);
					FennoLorSDK.getAccountInfo().setIsLogined(true);
					if (mContext != FennoLorSDK.mContext) {
						if (mContext instanceof ZLSDKActivity) {
							ZLSDKActivity act = (ZLSDKActivity) mContext;
							act.finishAll();
						} else {
							FennoLorSDK.finishActivity(mContext);
						}
					}
					// A non-numeric usertype or showtype throws into the catch. showtype is parsed
					// only after the account has been saved.
					int showType = Integer.valueOf(StringUtil.formatString(map.get("showtype")));
					FennoLorSDK.showLoginDailog(showType, StringUtil.formatString(map.get("showname")), FennoLorSDK.getAccountInfo().getCurAccount());
				} catch (Exception e) {
					Log.e("", "", e);
					// This dialog also carries mLoginFailListener, so confirming it reports
					// LOGIN_FAIL with an empty param.
					FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", mLoginFailListener);
				}
			}
		}
	}

	@Override
	public void onError(String errorMsg) {
		String msg = FennoLorSDK.getResourceString(errorMsg);
        // errorMsg is a resource key. Confirming the resulting dialog reports LOGIN_FAIL through
        // mLoginFailListener.
        FennoLorSDK.showDailogError(mContext, msg, "", mLoginFailListener);
	}
	
    /**
     * This is an instance field initializer, so the listener exists before any response arrives.
     * Any dialog state other than SDK_SELF_USE_DIALOG_CONFIRM is ignored.
     */
    ZLCallbackListener mLoginFailListener = new ZLCallbackListener() {
        @Override
        public void onResponse(ZLSDKStatusCode state, String param) {
            if (ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CONFIRM.equals(state)) {
                loginFail("");
            }
        }

    };
    
    /**
     * Reports a login failure to the SDK listener when this response belongs to the main context.
     */
    private void loginFail(String param) {
        if (null != FennoLorSDK.mListener && mContext == FennoLorSDK.mContext) {
            FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.LOGIN_FAIL, param);
        }
    }
}
