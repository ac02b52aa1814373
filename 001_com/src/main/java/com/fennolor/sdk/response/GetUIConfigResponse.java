/*
 * Parses the last init reply into ZLUIConfig and reports through the SDK listener how init ended.
 * On success, the hide list is set from hide_plat, removeHidePlatformList is given the show_plat
 * names, and an optional register_type is stored. Then is_get_show_plat and INITED are set, and
 * INIT_SUCCESS is sent. Any refusal or request error sets UNINITED and sends
 * INIT_GET_THIRD_PLATFORM_ERROR.
 */
package com.fennolor.sdk.response;

import android.app.Activity;
import android.text.TextUtils;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.sdk.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Reply of /api/get_thirdplat_hide, the last step of init: the platforms to hide ("hide_plat")
 * and to show ("show_plat") on the login screens and the register type go to ZLUIConfig, and init
 * ends with INIT_SUCCESS; a failure ends it with INIT_GET_THIRD_PLATFORM_ERROR.
 */
public class GetUIConfigResponse extends HttpResponseListener {
	protected Activity mContext;

	public GetUIConfigResponse(Activity context) {
		mContext = context;
	}

	@Override
	public void onResponse(String response) {
		ZLLog.getInstance().d("GetUIConfigResponse=" + response);
		Map<String, String> map = JSONUtil.getStringMap(response);
		if (map.size() <= 0) {
			ZLLog.getInstance().w("90000003", "{url=" + this.url + ",requestParam=" + this.requestParam + "}");
		}
		// The dialog is closed before the retcode check, so it is gone on both success and
		// refusal; onError closes it too.
		FennoLorSDK.closeDailog();
		String retcode = map.get("retcode");
		if (!"0".equals(retcode)) {
			ZLLog.getInstance().i("90000002", "{url=" + this.url + ",requestParam=" + this.requestParam + ",responseParam=" + response + "}");
			ZLLog.getInstance().e("10000023", "{retcode=" + retcode + "}");
			initFail(map.containsKey("errormsg") ? map.get("errormsg") : String.valueOf(retcode));
			return;
		}
		ZLUIConfig.getInstance().setHidePlatformList(platforms(map.get("hide_plat")));
		// This call runs after the hide list is set, so for a name in both fields it is applied
		// last.
		ZLUIConfig.getInstance().removeHidePlatformList(platforms(map.get("show_plat")));
		if (map.containsKey("register_type")) {
			ZLUIConfig.getInstance().setRegisterType(map.get("register_type"));
		}
		ZLLog.getInstance().i("10000022", "{hide=" + ZLUIConfig.getInstance().getSdkCheckHidePlatformList() + "}");
		FennoLorSDK.is_get_show_plat = true;
		FennoLorSDK.mInitStatus = InitStatus.INITED;
		if (FennoLorSDK.mListener != null) {
			// The message is the server index in use, for example "1" after the signature step
			// switched to the backup server.
			FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.INIT_SUCCESS, String.valueOf(HttpConstant.getZlSvrIndex()));
		}
	}

	@Override
	public void onError(String error_code) {
		ZLLog.getInstance().e("10000023", "{error=" + error_code + "}");
		FennoLorSDK.closeDailog();
		initFail(FennoLorSDK.getResourceString(error_code));
	}

	private void initFail(String msg) {
		FennoLorSDK.mInitStatus = InitStatus.UNINITED;
		if (FennoLorSDK.mListener != null) {
			FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.INIT_GET_THIRD_PLATFORM_ERROR, msg);
		}
	}

	/**
	 * A JSON array of names or a comma-separated list; empty when absent.
	 */
	static List<String> platforms(String value) {
		List<String> list = new ArrayList<String>();
		// Null or empty input gives an empty list, never null.
		if (TextUtils.isEmpty(value)) {
			return list;
		}
		try {
			// Only text that starts with "[" after trimming is parsed as JSON; for example ["a",
			// "b"] gives a and b, each trimmed.
			if (value.trim().startsWith("[")) {
				JSONArray array = new JSONArray(value);
				for (int i = 0; i < array.length(); i++) {
					list.add(array.getString(i).trim());
				}
				return list;
			}
		} catch (Exception e) {
			// Bad JSON such as "[a" is only logged, and the text then goes through the comma split
			// below, giving the single entry "[a".
			ZLLog.getInstance().d("GetUIConfigResponse platforms " + e.getMessage());
		}
		for (String one : value.split(",")) {
			// Blank pieces are dropped, so "a, ,b" gives a and b.
			if (!one.trim().isEmpty()) {
				list.add(one.trim());
			}
		}
		return list;
	}
}
