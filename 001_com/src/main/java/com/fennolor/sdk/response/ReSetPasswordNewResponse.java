/*
 * Handles the reply to a password reset request. The JSON body becomes a string map and the
 * progress dialog is closed. A non-zero or missing retcode goes to FennoLorSDK.checkErrorType and
 * otherwise to an error dialog. On success from a ZLSDKActivity, the SDK screens are finished, a
 * success toast appears, and ZLSDKBindFennolorAccountActivity is started from the SDK's current
 * context.
 */
package com.fennolor.sdk.response;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.plugin.ZLSDKActivity;
import com.fennolor.sdk.plugin.ZLSDKBindFennolorAccountActivity;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.JSONUtil;

import java.util.Map;

/**
 * 重置密码
 */
public class ReSetPasswordNewResponse extends HttpResponseListener {
	
	protected Activity mContext;
	protected String username;
	protected String password;
	
	public ReSetPasswordNewResponse(Activity cxt, String username,String password) {
		this.password=password;
		this.username=username;
		mContext = cxt;
	}

	@Override
	public void onResponse(String respMsg) {
		ZLLog.getInstance().d("ReSetPasswordResponse=" + respMsg);
		Map<String, String> map = JSONUtil.getStringMap(respMsg);
		if(map.size() <= 0) {
			ZLLog.getInstance().w("90000003", "{url=" + url + ",requestParam=" + requestParam + "}");
		}
		FennoLorSDK.closeDailog();
		String retCode = map.get("retcode");
		// A missing retcode also takes this branch, because "0".equals(null) is false.
		if (!"0".equals(retCode)) {//返回状态错误
			ZLLog.getInstance().i("90000002", "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + respMsg + "}");
			if (FennoLorSDK.checkErrorType(retCode, null)) {
				return;
			}
			String errorMsg = "";
			if (map.containsKey("errormsg")) {
				errorMsg = map.get("errormsg");
			}
			FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retCode, errorMsg), "", null);
			ZLLog.getInstance().d("ReSetPasswordNewResponse error: " + retCode);
		}else{
			try {
				// A success reported to any other kind of activity does nothing beyond closing the
				// progress dialog.
				if(mContext instanceof ZLSDKActivity) {
				ZLSDKActivity act = (ZLSDKActivity) mContext;
				act.finishAll();
				FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_change_succeed"));
				// When checkCurContext returns false, the flow stops after the toast and no new
				// screen is opened.
				if(!FennoLorSDK.checkCurContext()){
					return;
				}
				Intent data = new Intent(FennoLorSDK.getCurContext(), ZLSDKBindFennolorAccountActivity.class);
				FennoLorSDK.getCurContext().startActivity(data);
			}
			} catch (Exception e) {
				Log.e("", "", e);
				FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
			}
		}	
	}
	
	@Override
	public void onError(String errorMsg) {
		// errorMsg is a resource key for the dialog text.
		String msg = FennoLorSDK.getResourceString(errorMsg);
        FennoLorSDK.showDailogError(mContext, msg, "", null);
	}
}
