/*
 * Turns the authorization code and token returned by a third-party SDK into a request to the
 * server, either to bind that third-party account or to log in with it. onResponse shows a loading
 * dialog and then reads the shared FennoLorSDK.is_bind_account_flag to pick one of three paths:
 * guest bind, user center bind, or third-party login. Each path first calls
 * FennoLorSDK.checkSignature and builds its parameter table only inside that callback. It then
 * starts an async POST from the activity's UI thread and hands the result to a path-specific
 * response object.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.UserExtInfoConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.response.GuestBindThirdAccountResponse;
import com.fennolor.sdk.response.ThirdSDKLoginResponse;
import com.fennolor.sdk.response.UserCenterBindThirdAccountResponse;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

/**
 * 第三方SDK获取签名的回调接口
 *
 */
public class ThirdSDKGetSignCallbackListener implements ZLGetHttpInfoCallbackListener {
  /**
   * These four values are fixed at construction and feed every request: code and token go out as
   * third_authcode and third_token, and platform goes out as third_plat.
   */
  private Activity activity;
  private String code;
  private String token;
  private String platform;

  /**
   * The constructor is package-private, so only classes in com.fennolor.sdk.plugin can create this
   * listener.
   */
  ThirdSDKGetSignCallbackListener(Activity activity, String code, String token, String platform) {
    this.code = code;
    this.token = token;
    this.activity = activity;
    this.platform = platform;
  }

  @Override
  public void onResponse() {
    // The dialog is shown before the branch, so it appears on all three paths, bind or login.
    FennoLorSDK.showDailogLoading(activity, FennoLorSDK.getResourceMsg("info_msg_signing_in"));    // 显示“正在登录”进度条
    // 设备信息，作为登录时的ext_info
    final String extend_infoStr = JSONUtil.toJsonString(StringUtil.ofTable(
        "memory", DeviceUtil.getSystemMemory(FennoLorSDK.mContext),
        "network_access", DeviceUtil.getNetworkAccess(FennoLorSDK.mContext),
        "idfa", ""));

    // The flag is read and cleared in one step before any request is sent. A later callback
    // therefore takes the login path unless something sets the flag again.
    if (FennoLorSDK.is_bind_account_flag) {
      FennoLorSDK.is_bind_account_flag = false;
      // A guest binds with the openid and token of the current account. The user center path below
      // uses the openid and token saved in FennoLorSDK instead.
      if (FennoLorSDK.getAccountInfo().isCurGuest()) {
        // 游客绑定第三方账号
        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
          @Override
          public void onResponse() {
            final Hashtable paramTable = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "openid", FennoLorSDK.getAccountInfo().getCurAccount().getUserId(),
                "token", FennoLorSDK.getAccountInfo().getToken(FennoLorSDK.getAccountInfo().getCurAccount()),
                "third_plat", platform,
                "third_authcode", code, "third_token", token,
                "device_uuid", FennoLorSDK.getDeviceId(),
                "ext_info", UserExtInfoConstant.getUserAuanyExtInfoStr(),
                "sig", FennoLorSDK.getLocalSignature());
            // The bind result goes to GuestBindThirdAccountResponse, which is separate from the
            // user center and login handlers.
            final GuestBindThirdAccountResponse response = new GuestBindThirdAccountResponse(activity);
            // The POST is started on the activity's UI thread, whatever thread the checkSignature
            // callback runs on.
            activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								  HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/v2/bind_third_account",
			                paramTable, response);
							}						
            });
          }
        });
      } else {
        // 用户中心绑定第三方账号
        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
          @Override
          public void onResponse() {
            // Unlike the guest path, this request sends no device details and no extend_infoStr;
            // ext_info comes from UserExtInfoConstant.
            final Hashtable paramTable = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(), "openid", FennoLorSDK.saveBindAccountOpenid,
                "token", FennoLorSDK.saveBindAccountToken, "third_plat", platform,
                "third_authcode", code, "third_token", token,
                "device_uuid", FennoLorSDK.getDeviceId(),
                "ext_info", UserExtInfoConstant.getUserAuanyExtInfoStr(),
                "sig", FennoLorSDK.getLocalSignature());
            final UserCenterBindThirdAccountResponse response = new UserCenterBindThirdAccountResponse(activity);
            activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								  HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/v2/bind_third_account",
			                paramTable, response);
							}						
            });
          }
        });
      }
    } else {
      // This is the login path. It sends device type, model and OS version, and it uses the memory
      // and network info collected before the branch as ext_info.
      FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
        @Override
        public void onResponse() {
          // 若未获取extend_infoStr，则为""，防止后续参数的顺序错乱
          final Hashtable paramTable = StringUtil.ofTable(
              "appid", HttpConstant.getZlAppId(),
              "third_plat", platform,
              "third_authcode", code, "third_token", token,
              "device_uuid", FennoLorSDK.getDeviceId(),
              "device_type", DeviceUtil.getDeviceType(activity),
              "device_model", DeviceUtil.getDeviceModel(),
              "device_os", DeviceUtil.getAndroidSysVersion(),
              "ext_info", extend_infoStr == null ? "" : extend_infoStr,
              "sig", FennoLorSDK.getLocalSignature());

          // ThirdSDKLoginResponse handles the login result, while the bind paths use their own
          // response classes.
          final ThirdSDKLoginResponse response = new ThirdSDKLoginResponse(activity);
          activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							  // Login posts to third_account_login, while both bind paths post to
							  // bind_third_account on the same server URL.
							  HttpUtil.httpPostAsync(
			              HttpConstant.getZlSvrUrl() + "/v2/third_account_login", paramTable,
			              response);
						}						
          });
        }
      });
    }
  }
}
