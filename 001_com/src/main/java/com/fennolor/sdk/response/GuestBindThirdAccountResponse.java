/*
 * Handles the server reply to binding a third-party account while a guest account is current. On
 * retcode "0" the new account is saved and made current, and the guest account is removed. The
 * game listener then gets GUEST_BIND_ACCOUNT carrying the new credentials and the old guest openid
 * and token. Any other retcode goes to FennoLorSDK.checkErrorType first and otherwise to an error
 * dialog. The guest's openid and token must be read before the save, because saving changes the
 * current account and removing deletes the guest's stored fields.
 */
package com.fennolor.sdk.response;

import android.app.Activity;
import android.util.Log;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reply of /v2/bind_third_account for a guest: the bound account replaces the guest one and the
 * game hears GUEST_BIND_ACCOUNT with the new token and openid and the guest's.
 */
public class GuestBindThirdAccountResponse extends HttpResponseListener {
	protected Activity mContext;

	public GuestBindThirdAccountResponse(Activity context) {
		mContext = context;
	}

	@Override
	public void onResponse(String response) {
		ZLLog.getInstance().d("GuestBindThirdAccountResponse=" + response);
		Map<String, String> map = JSONUtil.getStringMap(response);
		// JSONUtil.getStringMap never returns null, so an unparsable reply only logs this warning;
		// retcode is then null and falls into the error branch below.
		if (map.size() <= 0) {
			ZLLog.getInstance().w("90000003", "{url=" + this.url + ",requestParam=" + this.requestParam + "}");
		}
		FennoLorSDK.closeDailog();
		String retcode = map.get("retcode");
		if (!"0".equals(retcode)) {
			ZLLog.getInstance().i("90000002", "{url=" + this.url + ",requestParam=" + this.requestParam + ",responseParam=" + response + "}");
			// A true result ends handling here without the generic error dialog.
			if (FennoLorSDK.checkErrorType(mContext, retcode, "bind", null)) {
				return;
			}
			String errormsg = map.containsKey("errormsg") ? map.get("errormsg") : "";
			FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(StringUtil.formatString(retcode), errormsg), "", null);
			return;
		}
		try {
			// Read before saveAccountInfo, which makes the new account current; read afterwards,
			// getCurAccount would return the new account instead of the guest.
			AccountKey guestKey = FennoLorSDK.getAccountInfo().getCurAccount();
			String guestOpenid = guestKey == null ? "" : guestKey.getUserId();
			String guestToken = guestKey == null ? "" : FennoLorSDK.getAccountInfo().getToken(guestKey);
			String userType = StringUtil.formatString(map.get("usertype"));
			Map<String, String> data = new HashMap<String, String>();
			data.put("token", StringUtil.formatString(map.get("token")));
			// The reply's openid becomes the saved userid, which AccountSaveInfo pairs with
			// usertype as the account key; the server's own userid is kept as uni_userid.
			data.put("userid", StringUtil.formatString(map.get("openid")));
			data.put("usertype", userType);
			data.put("showname", StringUtil.formatString(map.get("showname")));
			data.put("showtype", StringUtil.formatString(map.get("showtype")));
			data.put("uni_userid", StringUtil.formatString(map.get("userid")));
			// A usertype that is not a number throws here before anything is saved, and the catch
			// below shows parameter_error.
			FennoLorSDK.getAccountInfo().saveAccountInfo(Integer.parseInt(userType), data);
			// The guest is removed after the save, so the current account is already the new one
			// and stays current; a null guestKey makes this call do nothing.
			FennoLorSDK.getAccountInfo().removeAccountType(guestKey);
			FennoLorSDK.getAccountInfo().setIsLogined(true);
			FennoLorSDK.saveBindGuestOpenid = guestOpenid;
			FennoLorSDK.saveBindGuestToken = guestToken;
			FennoLorSDK.finishActivity(mContext);
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("bind_success"));
			JSONObject info = new JSONObject();
			info.put("token", data.get("token"));
			info.put("openid", data.get("userid"));
			info.put("guestOpenid", guestOpenid);
			info.put("guestToken", guestToken);
			if (FennoLorSDK.mListener != null) {
				FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.GUEST_BIND_ACCOUNT, info.toString());
			}
		} catch (Exception e) {
			Log.e("", "", e);
			FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
		}
	}

	@Override
	public void onError(String error_code) {
		// error_code is used as the name of the string resource shown.
		FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(error_code), "", null);
	}
}
