package com.fennolor.sdk.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.URLFunAdd;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.response.LoginWithPwdResponse;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

/**
 * Login with a Fennolor account: email and password, or on to registering one.
 */
public class ZLSDKBindFennolorAccountActivity extends ZLSDKActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout("zl_sdk_bind_fennolor_account_layout");
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        onClick("zl_sdk_bind_fennolor_account_back_btn", back);
        onClick("zl_sdk_bind_fennolor_account_close_btn", back);
        onClick("zl_sdk_bind_fennolor_account_register_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ZLSDKBindFennolorAccountActivity.this, ZLSDKRegisterFennolorAccountActivity.class));
            }
        });
        onClick("zl_sdk_bind_fennolor_account_login_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        EditText account = view("zl_sdk_bind_fennolor_account_account_edit");
        EditText password = view("zl_sdk_bind_fennolor_account_password_edit");
        final String username = account.getText().toString().trim();
        final String passwd = password.getText().toString();
        if (TextUtils.isEmpty(username)) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_username_null"));
            return;
        }
        if (TextUtils.isEmpty(passwd)) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_password_null"));
            return;
        }
        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
            @Override
            public void onResponse() {
                final Hashtable<String, String> params = StringUtil.ofTable(
                        "appid", HttpConstant.getZlAppId(),
                        "username", username,
                        "passwd", passwd,
                        "device_uuid", FennoLorSDK.getDeviceId(),
                        "device_type", DeviceUtil.getDeviceType(ZLSDKBindFennolorAccountActivity.this),
                        "device_model", DeviceUtil.getDeviceModel(),
                        "device_os", DeviceUtil.getAndroidSysVersion(),
                        "ext_info", StringUtil.formatString(JSONUtil.toJsonString(StringUtil.ofTable(
                                "memory", DeviceUtil.getSystemMemory(ZLSDKBindFennolorAccountActivity.this),
                                "network_access", DeviceUtil.getNetworkAccess(ZLSDKBindFennolorAccountActivity.this),
                                "idfa", ""))),
                        "sig", FennoLorSDK.getLocalSignature());
                final LoginWithPwdResponse response = new LoginWithPwdResponse(ZLSDKBindFennolorAccountActivity.this);
                FennoLorSDK.showDailogLoading(ZLSDKBindFennolorAccountActivity.this, FennoLorSDK.getResourceMsg("info_msg_signing_in"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + URLFunAdd.LOGIN_WITH_PASSWORD_URL, params, response);
                    }
                });
            }
        });
    }
}
