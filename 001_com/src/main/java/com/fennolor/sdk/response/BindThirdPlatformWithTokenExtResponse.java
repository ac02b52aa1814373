/*
 * Handles the reply to binding a third-party platform by token, saving the resulting session and
 * reporting to the bind callback. Success needs rescode equal to "0". Selected fields are then
 * copied into an info map and saved under the numeric usertype, the account is marked logged in,
 * and onSuccess gets the same map. A non-zero code, an exception while handling the reply, or a
 * transport error all end in onFail with state "-1" and a text msg.
 */
package com.fennolor.sdk.response;

import android.app.Activity;
import android.util.Log;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.callback.ZLBindThirdPlatformWithTokenExtCallBack;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class BindThirdPlatformWithTokenExtResponse extends HttpResponseListener
{
	private static final String TAG = "BindThirdPlatformWithTokenExtResponse";
	/**
	 * Must be non-null, because every path calls it without a check.
	 */
	protected ZLBindThirdPlatformWithTokenExtCallBack mZLBindThirdPlatformWithTokenExtCallBack;
	protected Activity mContext;

	public BindThirdPlatformWithTokenExtResponse(Activity context, ZLBindThirdPlatformWithTokenExtCallBack listener)
	{
		this.mContext = context;
		this.mZLBindThirdPlatformWithTokenExtCallBack = listener;
	}

	@Override
	public void onResponse(String response)
	{

		try
		{
			ZLLog.getInstance().d(TAG+" = " + response);

			Map<String, String> map = JSONUtil.getStringMap(response);
			
			if(map.size() <= 0){
				ZLLog.getInstance().w("90000003", "{url=" + this.url + ",requestParam=" + this.requestParam + "}");
			}
			// This reads rescode, not retcode, and a missing field yields null, which takes the
			// fail branch.
			String retcode = map.get("rescode");
			if ("0".equals(retcode))
			{
				String usertype = StringUtil.formatString(map.get("usertype"));
				HashMap<String, String> info = new HashMap<String, String>();
				info.put("token", StringUtil.formatString(map.get("token")));
				// Keys are renamed here: the server's openid is stored as userid, and the server's
				// userid is kept as uni_userid.
				info.put("userid", StringUtil.formatString(map.get("openid")));
				info.put("usertype", usertype);
				info.put("showname", StringUtil.formatString(map.get("showname")));

				info.put("showtype", StringUtil.formatString(map.get("showtype")));
				info.put("uni_userid", StringUtil.formatString(map.get("userid")));//通用userid

				if (map.containsKey("userData"))
				{
					info.put("userData", StringUtil.formatString(map.get("userData")));
				}
				// If usertype is not a decimal integer, parseInt throws before anything is saved,
				// and the catch below reports onFail.
				FennoLorSDK.getAccountInfo().saveAccountInfo(Integer.parseInt(usertype), info);
				FennoLorSDK.getAccountInfo().setIsLogined(true);
				mZLBindThirdPlatformWithTokenExtCallBack.onSuccess(info);
			}
			else
			{
				ZLLog.getInstance().i("90000002", "{url=" + this.url + ",requestParam=" + this.requestParam + ",responseParam=" + response + "}");

				HashMap<String, String> failInfo = new HashMap<String, String>();
				failInfo.put("state", "-1");
				failInfo.put("msg", response);
				mZLBindThirdPlatformWithTokenExtCallBack.onFail(failInfo);
				ZLLog.getInstance().d(TAG + " error = " + response);
			}
		}
		catch (Exception e)
		{
			ZLLog.getInstance().d(TAG + " http back error!");
			Log.e("", "", e);


			// This matches the non-zero branch, so callers get one failure shape whether the
			// server refused or the reply could not be handled.
			HashMap<String, String> info = new HashMap<>();
			info.put("state", "-1");
			info.put("msg", response);

			mZLBindThirdPlatformWithTokenExtCallBack.onFail(info);

		}
		ZLLog.getInstance().d(TAG + " end!");
	}

	@Override
	public void onError(String error_code)
	{
		ZLLog.getInstance().d(TAG + " errorCode = " + error_code);

		HashMap<String, String> info = new HashMap<>();
		info.put("state", "-1");
		// Here msg holds the tagged transport error code rather than a server reply.
		info.put("msg", TAG + " errorCode = " + error_code);
		mZLBindThirdPlatformWithTokenExtCallBack.onFail(info);
	}

}
