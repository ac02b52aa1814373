/*
 * Handles the reply to a token login made for an external caller, and reports every outcome
 * through the supplied ZLLoginWithTokenExtCallBack rather than through dialogs. The JSON body
 * becomes a string map. A rescode of "0" saves the account into FennoLorSDK.getAccountInfo(),
 * marks the session logged in and passes the same data map to onSuccess. Any other code, a thrown
 * exception or a transport error produces an onFail map with state "-1".
 */
package com.fennolor.sdk.response;

import android.app.Activity;
import android.util.Log;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.callback.ZLLoginWithTokenExtCallBack;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginWithTokenExtResponse extends HttpResponseListener {
	
	protected Activity mContext;
	protected ZLLoginWithTokenExtCallBack mZlLoginWithTokenExtCallBack;
	
	public LoginWithTokenExtResponse(Activity cxt,ZLLoginWithTokenExtCallBack zlLoginWithTokenExtCallBack) {
		mContext = cxt;
		mZlLoginWithTokenExtCallBack = zlLoginWithTokenExtCallBack;
	}

	@Override
	public void onResponse(String respMsg) {
		ZLLog.getInstance().d("LoginWithTokenExtResponse = " + respMsg);
		try {
			Map<String, String> map = JSONUtil.getStringMap(respMsg);
			if(map.size() <= 0) {
				ZLLog.getInstance().w("90000003", "{url=" + url + ",requestParam=" + requestParam + "}");
			}
			String rescode = map.get("rescode");
			// A missing rescode also lands here, because "0".equals(null) is false; msg carries
			// the raw response text.
			if (!"0".equals(rescode)) {//返回状态错误
				ZLLog.getInstance().i("90000002", "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + respMsg + "}");
				HashMap<String, String> failInfo = new HashMap<String, String>();
				failInfo.put("state", "-1");
				failInfo.put("msg", respMsg);
				mZlLoginWithTokenExtCallBack.onFail(failInfo);
            }else{
            	String loginType = StringUtil.formatString(map.get("usertype"));
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("token", StringUtil.formatString(map.get("token")));
				data.put("userid", StringUtil.formatString(map.get("openid")));
				data.put("usertype", loginType);
				data.put("showname", StringUtil.formatString(map.get("showname")));
				data.put("showtype", StringUtil.formatString(map.get("showtype")));
				data.put("uni_userid", StringUtil.formatString(map.get("userid")));
				if(map.containsKey("userData")){
					data.put("userData", StringUtil.formatString(map.get("userData")));
				}
				// 登录成功
				FennoLorSDK.getAccountInfo().saveAccountInfo(Integer.parseInt(loginType), data);
				FennoLorSDK.getAccountInfo().setIsLogined(true);
				mZlLoginWithTokenExtCallBack.onSuccess(data);

            }
			
		} catch (Exception e) {
			ZLLog.getInstance().d("LoginWithTokenExtResponse error " + e.getMessage());
			Log.e("", "", e);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("state", "-1");
			map.put("msg", respMsg);
			mZlLoginWithTokenExtCallBack.onFail(map);
		}
	}

	@Override
	public void onError(String errorMsg) {
		ZLLog.getInstance().d("LoginWithTokenExtResponse onError errorCode = " + errorMsg);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("state", "-1");
		// Unlike the other failure paths, msg here holds a text built from the error value rather
		// than a server response.
		map.put("msg", "LoginWithTokenExtResponse onError errorCode = " + errorMsg);
		mZlLoginWithTokenExtCallBack.onFail(map);
	}
}
