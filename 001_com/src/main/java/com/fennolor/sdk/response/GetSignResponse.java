/*
 * Handles the signature reply for requests made outside init. On retcode "0" the sig and sig_life
 * values are saved to the account info, and then the listener runs on the thread of this callback.
 * Unlike the init variant, a failure makes no retry on the backup server and leaves the init
 * status unchanged.
 */
package com.fennolor.sdk.response;

import android.app.Activity;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.JSONUtil;

import java.util.Map;

/**
 * Reply of /api/sig outside init: stores the signature and its lifetime, then runs the listener.
 * A failure shows its error dialog and the listener is not called.
 */
public class GetSignResponse extends HttpResponseListener {
	protected Activity mContext;
	protected ZLGetHttpInfoCallbackListener mListener;

	public GetSignResponse(Activity context, ZLGetHttpInfoCallbackListener listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	public void onResponse(String response) {
		ZLLog.getInstance().d("GetSignResponse=" + response);
		Map<String, String> map = JSONUtil.getStringMap(response);
		// An empty map is only logged and then fails the retcode check.
		if (map.size() <= 0) {
			ZLLog.getInstance().w("90000003", "{url=" + this.url + ",requestParam=" + this.requestParam + "}");
		}
		String retcode = map.get("retcode");
		if (!"0".equals(retcode)) {
			ZLLog.getInstance().i("90000002", "{url=" + this.url + ",requestParam=" + this.requestParam + ",responseParam=" + response + "}");
			FennoLorSDK.closeDailog();
			String errormsg = map.containsKey("errormsg") ? map.get("errormsg") : "";
			// A missing retcode is passed on as an empty string.
			FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode == null ? "" : retcode, errormsg), "", null);
			return;
		}
		// The signature is saved before the listener runs, so the listener's work sees the new
		// value.
		FennoLorSDK.getAccountInfo().setSaveSignature(map.get("sig"), map.get("sig_life"));
		if (mListener != null) {
			mListener.onResponse();
		}
	}

	@Override
	public void onError(String error_code) {
		FennoLorSDK.closeDailog();
		FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(error_code), "", null);
	}
}
