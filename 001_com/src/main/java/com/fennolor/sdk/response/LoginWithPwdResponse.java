/*
 * Handles the server reply to a password login. The JSON body is turned into a string map, the SDK
 * progress dialog is closed, and the code branches on retcode. A non-zero code is first offered to
 * the two FennoLorSDK.checkErrorType overloads, and otherwise shown as an error dialog. Code "0"
 * saves the returned account into FennoLorSDK.getAccountInfo(), marks the session logged in,
 * closes the login screen when it is not the SDK main context, and shows the login dialog.
 * Transport failures come through onError instead.
 */
package com.fennolor.sdk.response;

import android.app.Activity;
import android.util.Log;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.plugin.ZLSDKActivity;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginWithPwdResponse extends HttpResponseListener {
	/**
	 * Owner of every dialog shown here. It is also compared with FennoLorSDK.mContext to decide
	 * whether it gets closed after a successful login.
	 */
	protected Activity mContext;
	public LoginWithPwdResponse(Activity cxt) {
		mContext = cxt;
	}

	@Override
	public void onResponse(String respMsg) {
		ZLLog.getInstance().d("LoginWithPwdResponse=" + respMsg);
		Map<String, String> map = JSONUtil.getStringMap(respMsg);
		// An empty map is only logged and processing goes on; retcode then reads as null and lands
		// in the branch below.
		if(map.size() <= 0) {
			ZLLog.getInstance().w("90000003", "{url=" + url + ",requestParam=" + requestParam + "}");
		}
		FennoLorSDK.closeDailog();
		String retCode = map.get("retcode");
		// A missing or blank retcode is only logged: no dialog and no listener call follow.
		if (retCode == null || "".equals(retCode)) {
			ZLLog.getInstance().i("90000002", "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + respMsg + "}");
		} else {
			if (!"0".equals(retCode)) {//返回状态错误
				ZLLog.getInstance().i("90000002", "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + respMsg + "}");
				// Each checkErrorType call returns true when it has dealt with the code itself,
				// and processing stops so no second dialog appears.
				if (FennoLorSDK.checkErrorType(retCode, null)) {
					return;
				}
				if (FennoLorSDK.checkErrorType(mContext, retCode, map, null, null)) {
					return;
				}
				if("10072".equals(retCode)){//封号的errorsmg
                    String forbidMsg = map.get("forbid_message");
                    // For code 10072 a non-empty forbid_message is shown as sent. Otherwise the
                    // text comes from ErrorConstant.GetErrorDesc with errormsg, which stays ""
                    // when that key is absent.
                    if (forbidMsg == null || "".equals(forbidMsg)) {
                        String errorMsg = "";
                        if (map.containsKey("errormsg")) {
                            errorMsg = map.get("errormsg");
                        }
                        FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retCode, errorMsg), "", null);
                    } else {
                        FennoLorSDK.showDailogError(mContext, forbidMsg, "", null);
                    }
                }else {
                    String errorMsg = "";
                    if (map.containsKey("errormsg")) {
                        errorMsg = map.get("errormsg");
                    }
                    FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retCode, errorMsg), "", null);
                    ZLLog.getInstance().d("LoginWithPwdResponse error: " + retCode);
                }
            } else {//登录正确
				try {
					String loginType = StringUtil.formatString(map.get("usertype"));
					Map<String, String> data = new HashMap<String, String>();
					data.put("token", StringUtil.formatString(map.get("token")));
					data.put("userid", StringUtil.formatString(map.get("openid")));
					data.put("usertype", loginType);
					data.put("username", StringUtil.formatString(map.get("showname")));
					data.put("showname", StringUtil.formatString(map.get("showname")));
					data.put("showtype", StringUtil.formatString(map.get("showtype")));
					data.put("uni_userid", StringUtil.formatString(map.get("userid")));
					if(map.containsKey("userData")){
						data.put("userData", StringUtil.formatString(map.get("userData")));
					}
					// 登录成功
					FennoLorSDK.getAccountInfo().saveAccountInfo(Integer.valueOf(loginType), data);
					FennoLorSDK.getAccountInfo().setIsLogined(true);
					// This is a reference comparison. A ZLSDKActivity is closed with finishAll,
					// and any other activity is closed through FennoLorSDK.finishActivity.
					if (mContext != FennoLorSDK.mContext) {
						if (mContext instanceof ZLSDKActivity) {
							ZLSDKActivity act = (ZLSDKActivity) mContext;
							act.finishAll();
						} else {
							FennoLorSDK.finishActivity(mContext);
						}
					}
					// showtype is parsed only after the account has been saved and marked logged
					// in. A value such as "abc" therefore throws into the catch with the account
					// already stored.
					int showType = Integer.valueOf(StringUtil
							.formatString(map.get("showtype")));
					FennoLorSDK.showLoginDailog(showType, StringUtil
							.formatString(map.get("showname")),FennoLorSDK.getAccountInfo().getCurAccount());

				} catch (Exception e) {
					Log.e("", "", e);
					FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
				}

			}
		}
	}

	@Override
	public void onError(String errorMsg) {
		// errorMsg is used as a resource key, so the dialog shows the string it names.
		String msg = FennoLorSDK.getResourceString(errorMsg);
        FennoLorSDK.showDailogError(mContext, msg, "", null);
	}
}
