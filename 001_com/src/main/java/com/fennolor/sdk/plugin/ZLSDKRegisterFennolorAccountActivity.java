package com.fennolor.sdk.plugin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.URLFunAdd;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.response.GetCaptchaRandKeyResponse;
import com.fennolor.sdk.response.LoginWithPwdResponse;
import com.fennolor.sdk.util.ButtonTimerUtil;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

/**
 * Registers a Fennolor account with an email, the code sent to it and a password; the new account
 * is logged in.
 */
public class ZLSDKRegisterFennolorAccountActivity extends ZLSDKActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout("zl_sdk_register_fennolor_account_layout");
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        onClick("zl_sdk_register_fennolor_account_back_btn", back);
        onClick("zl_sdk_register_fennolor_account_close_btn", back);
        onClick("zl_sdk_register_fennolor_account_email_code_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCaptcha();
            }
        });
        onClick("zl_sdk_register_fennolor_account_user_register_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private String text(String idName) {
        EditText edit = view(idName);
        return edit == null ? "" : edit.getText().toString().trim();
    }

    private void getCaptcha() {
        final String email = text("zl_sdk_register_fennolor_account_email_name_edit");
        if (TextUtils.isEmpty(email)) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_username_null"));
            return;
        }
        final Button codeButton = view("zl_sdk_register_fennolor_account_email_code_btn");
        final ZLCallbackListener sent = new ZLCallbackListener() {
            @Override
            public void onResponse(ZLSDKStatusCode code, String param) {
                ButtonTimerUtil.startTimer(codeButton, 30, FennoLorSDK.getResourceString("time_after_resend"),
                        FennoLorSDK.getResourceString("get_verification_code"));
            }
        };
        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
            @Override
            public void onResponse() {
                final Hashtable<String, String> params = StringUtil.ofTable(
                        "appid", HttpConstant.getZlAppId(),
                        "email", email,
                        "device_uuid", FennoLorSDK.getDeviceId(),
                        "sig", FennoLorSDK.getLocalSignature());
                final GetCaptchaRandKeyResponse response = new GetCaptchaRandKeyResponse(ZLSDKRegisterFennolorAccountActivity.this,
                        email, email, "email", URLFunAdd.GetEmailVerifyCodeURL, "register", sent);
                FennoLorSDK.showDailogLoading(ZLSDKRegisterFennolorAccountActivity.this, FennoLorSDK.getResourceMsg("info_msg_get_captcha"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + URLFunAdd.GetEmailVerifyRandKeyURL, params, response);
                    }
                });
            }
        });
    }

    private void register() {
        final String email = text("zl_sdk_register_fennolor_account_email_name_edit");
        final String captcha = text("zl_sdk_register_fennolor_account_email_code_edit");
        final String passwd = text("zl_sdk_register_fennolor_account_email_password_edit");
        if (TextUtils.isEmpty(email)) {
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
                        "username", email,
                        "passwd", passwd,
                        "captcha", captcha,
                        "device_uuid", FennoLorSDK.getDeviceId(),
                        "device_type", DeviceUtil.getDeviceType(ZLSDKRegisterFennolorAccountActivity.this),
                        "device_model", DeviceUtil.getDeviceModel(),
                        "device_os", DeviceUtil.getAndroidSysVersion(),
                        "sig", FennoLorSDK.getLocalSignature());
                final LoginWithPwdResponse response = new LoginWithPwdResponse(ZLSDKRegisterFennolorAccountActivity.this);
                FennoLorSDK.showDailogLoading(ZLSDKRegisterFennolorAccountActivity.this, FennoLorSDK.getResourceMsg("info_msg_registering"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + URLFunAdd.USER_REGISTER_URL, params, response);
                    }
                });
            }
        });
    }
}
