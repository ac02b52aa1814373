package com.fennolor.sdk.response;

import android.app.Activity;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.JSONUtil;

import java.util.Map;

/**
 * Reply of /api/cancel_billid_with_openid. A cancelled bill is dropped from the current pay info;
 * the cancel runs unseen, so a failure is only logged.
 */
public class CancelBillResponse extends HttpResponseListener {
	protected Activity mContext;

	public CancelBillResponse(Activity context) {
		mContext = context;
	}

	@Override
	public void onResponse(String response) {
		ZLLog.getInstance().d("CancelBillResponse=" + response);
		Map<String, String> map = JSONUtil.getStringMap(response);
		String retcode = map.get("retcode");
		if (!"0".equals(retcode)) {
			ZLLog.getInstance().i("90000002", "{url=" + this.url + ",requestParam=" + this.requestParam + ",responseParam=" + response + "}");
			return;
		}
		if (FennoLorSDK.get_curPayInfo() != null) {
			FennoLorSDK.get_curPayInfo().remove("bill_id");
		}
		ZLLog.getInstance().i("30000034", "");
	}

	@Override
	public void onError(String error_code) {
		ZLLog.getInstance().w("30000035", "{error=" + error_code + "}");
	}
}
