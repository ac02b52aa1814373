/*
 * Handles the reply to a login request made for a PC session and changes no saved account state. A
 * retcode of "0" only shows the win_login_success toast. Any other value is logged, offered to
 * FennoLorSDK.checkErrorType, and otherwise shown in the error dialog with the server's errormsg.
 */
package com.fennolor.sdk.response;

import android.app.Activity;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

/**
 * Reply of the PC login (the QR code's URL): success is shown as a toast, a refusal in the error
 * dialog.
 */
public class WinStartLoginResponse extends HttpResponseListener {
	protected Activity mContext;
	/**
	 * Used only in the log line for the reply.
	 */
	protected String mUuid;

	public WinStartLoginResponse(Activity context, String uuid) {
		mContext = context;
		mUuid = uuid;
	}

	@Override
	public void onResponse(String response) {
		ZLLog.getInstance().d("WinStartLoginResponse uuid=" + mUuid + " response=" + response);
		Map<String, String> map = JSONUtil.getStringMap(response);
		if (map.size() <= 0) {
			ZLLog.getInstance().w("90000003", "{url=" + this.url + ",requestParam=" + this.requestParam + "}");
		}
		FennoLorSDK.closeDailog();
		String retcode = map.get("retcode");
		if (!"0".equals(retcode)) {
			ZLLog.getInstance().i("90000002", "{url=" + this.url + ",requestParam=" + this.requestParam + ",responseParam=" + response + "}");
			// This is the checkErrorType overload without the Activity or the "bind" tag; a true
			// result skips the dialog.
			if (FennoLorSDK.checkErrorType(retcode, null)) {
				return;
			}
			String errormsg = map.containsKey("errormsg") ? map.get("errormsg") : "";
			FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(StringUtil.formatString(retcode), errormsg), "", null);
			return;
		}
		FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("win_login_success"));
	}

	@Override
	public void onError(String error_code) {
		// error_code names the string resource that is shown.
		FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(error_code), "", null);
	}
}
