/*
 * Handles the server reply to binding a third-party account to the account already logged in. A
 * non-"0" retcode takes the same error path as a guest bind. On success, the current account's
 * saved fields are overlaid with those the reply carries. The merged fields are passed to
 * refreshAccountInfoCallBcak after the bind screen closes. They are not written back to
 * AccountSaveInfo in this method.
 */
package com.fennolor.sdk.response;

import android.app.Activity;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Reply of /v2/bind_third_account for a logged-in account: on success the bind screen closes and
 * the game hears REFRESH_ACCOUNTINFO with the account.
 */
public class UserCenterBindThirdAccountResponse extends HttpResponseListener {
	protected Activity mContext;

	public UserCenterBindThirdAccountResponse(Activity context) {
		mContext = context;
	}

	@Override
	public void onResponse(String response) {
		ZLLog.getInstance().d("UserCenterBindThirdAccountResponse=" + response);
		Map<String, String> map = JSONUtil.getStringMap(response);
		if (map.size() <= 0) {
			ZLLog.getInstance().w("90000003", "{url=" + this.url + ",requestParam=" + this.requestParam + "}");
		}
		FennoLorSDK.closeDailog();
		String retcode = map.get("retcode");
		if (!"0".equals(retcode)) {
			ZLLog.getInstance().i("90000002", "{url=" + this.url + ",requestParam=" + this.requestParam + ",responseParam=" + response + "}");
			if (FennoLorSDK.checkErrorType(mContext, retcode, "bind", null)) {
				return;
			}
			String errormsg = map.containsKey("errormsg") ? map.get("errormsg") : "";
			FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(StringUtil.formatString(retcode), errormsg), "", null);
			return;
		}
		// Starting from the saved fields keeps those the reply omits: a reply carrying only token
		// yields the saved showname, showtype and userid with the new token. With no current
		// account the map holds only the reply's fields.
		Map<String, String> info = new HashMap<String, String>();
		AccountKey key = FennoLorSDK.getAccountInfo().getCurAccount();
		if (key != null) {
			info.putAll(FennoLorSDK.getAccountInfo().getAccountMap(key));
		}
		for (String name : new String[]{"token", "usertype", "showname", "showtype", "userData"}) {
			if (map.containsKey(name)) {
				info.put(name, map.get(name));
			}
		}
		// Keys are renamed to the saved layout: the reply's openid goes to userid and the reply's
		// userid goes to uni_userid.
		if (map.containsKey("openid")) {
			info.put("userid", map.get("openid"));
		}
		if (map.containsKey("userid")) {
			info.put("uni_userid", map.get("userid"));
		}
		FennoLorSDK.finishActivity(mContext);
		FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("bind_success"));
		FennoLorSDK.refreshAccountInfoCallBcak(info);
	}

	@Override
	public void onError(String error_code) {
		FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(error_code), "", null);
	}
}
