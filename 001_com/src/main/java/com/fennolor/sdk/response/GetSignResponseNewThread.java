/*
 * Handles the signature reply during init, where a failure ends init through the SDK listener
 * instead of showing a dialog. On retcode "0" the signature is saved, then the listener runs on a
 * fresh thread, so its work does not block this callback's thread. A refusal goes straight to
 * initFail, while a request error may first retry on the backup server. initFail closes the SDK
 * dialog, sets the init status back to UNINITED and reports INIT_GET_SIG_ERROR with a message.
 */
package com.fennolor.sdk.response;

import android.app.Activity;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.JSONUtil;

import java.util.Map;

/**
 * Reply of /api/sig during init: stores the signature and its lifetime and runs the listener on a
 * new thread. When the main server can't be reached the backup server is asked; a failure there,
 * or a refusal, ends init with INIT_GET_SIG_ERROR.
 */
public class GetSignResponseNewThread extends HttpResponseListener {
	protected Activity mContext;
	protected ZLGetHttpInfoCallbackListener mListener;

	public GetSignResponseNewThread(Activity context, ZLGetHttpInfoCallbackListener listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	public void onResponse(String response) {
		ZLLog.getInstance().d("GetSignResponseNewThread=" + response);
		Map<String, String> map = JSONUtil.getStringMap(response);
		if (map.size() <= 0) {
			ZLLog.getInstance().w("90000003", "{url=" + this.url + ",requestParam=" + this.requestParam + "}");
		}
		String retcode = map.get("retcode");
		if (!"0".equals(retcode)) {
			ZLLog.getInstance().i("90000002", "{url=" + this.url + ",requestParam=" + this.requestParam + ",responseParam=" + response + "}");
			ZLLog.getInstance().e("10000018", "{retcode=" + retcode + "}");
			// The message is errormsg when present, otherwise the retcode as text; a reply with
			// neither gives "null".
			initFail(map.containsKey("errormsg") ? map.get("errormsg") : String.valueOf(retcode));
			return;
		}
		ZLLog.getInstance().i("10000019", "");
		FennoLorSDK.getAccountInfo().setSaveSignature(map.get("sig"), map.get("sig_life"));
		if (mListener != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					mListener.onResponse();
				}
			}).start();
		}
	}

	@Override
	public void onError(String error_code) {
		// A retry runs only when the index is 0 and setZlSvrIndex(1) reports success; it calls
		// FennoLorSDK.getSignInfo again at the new index. A failure seen at index 1 falls through
		// to initFail.
		ZLLog.getInstance().e("10000018", "{error=" + error_code + "}");
		// 主服务器连接失败，尝试备用服务器
		if (HttpConstant.getZlSvrIndex() == 0 && HttpConstant.setZlSvrIndex(1)) {
			ZLLog.getInstance().d("GetSignResponseNewThread try backup server " + HttpConstant.getZlSvrUrl());
			FennoLorSDK.getSignInfo();
			return;
		}
		initFail(FennoLorSDK.getResourceString(error_code));
	}

	private void initFail(String msg) {
		FennoLorSDK.closeDailog();
		FennoLorSDK.mInitStatus = InitStatus.UNINITED;
		if (FennoLorSDK.mListener != null) {
			FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.INIT_GET_SIG_ERROR, msg);
		}
	}
}
