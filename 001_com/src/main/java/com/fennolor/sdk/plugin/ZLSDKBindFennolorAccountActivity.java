/*
 * Shows the email-and-password login form and sends its fields, plus a description of the device,
 * to the password-login address. onCreate wires the back and close buttons and three more: two
 * open the register and reset-password screens on top of this one, and the third calls login.
 * login checks the fields in order and stops at the first empty one with a toast. Otherwise it
 * hands the request to post with a LoginWithPwdResponse bound to this activity, which handles the
 * reply.
 */
package com.fennolor.sdk.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fennolor.sdk.constant.URLFunAdd;
import com.fennolor.sdk.response.LoginWithPwdResponse;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.StringUtil;

/**
 * Login with a Fennolor account: email and password, or on to registering one or resetting its
 * password.
 */
public class ZLSDKBindFennolorAccountActivity extends ZLSDKActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout("zl_sdk_bind_fennolor_account_layout");
        backOn("zl_sdk_bind_fennolor_account_back_btn", "zl_sdk_bind_fennolor_account_close_btn");
        onClick("zl_sdk_bind_fennolor_account_register_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ZLSDKBindFennolorAccountActivity.this, ZLSDKRegisterFennolorAccountActivity.class));
            }
        });
        onClick("zl_sdk_bind_fennolor_account_forget_password", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ZLSDKBindFennolorAccountActivity.this, ZLSDKRetrieveFennolorAccountPasswordActivity.class));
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
        String username = text("zl_sdk_bind_fennolor_account_account_edit");
        // The password is read straight from its EditText, while the username goes through text().
        String passwd = ((EditText) view("zl_sdk_bind_fennolor_account_password_edit")).getText().toString();
        // The username is checked first, so with both fields empty only the username message
        // shows.
        if (TextUtils.isEmpty(username)) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_username_null"));
            return;
        }
        if (TextUtils.isEmpty(passwd)) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_password_null"));
            return;
        }
        // After the address, the reply handler and a message resource name, post takes alternating
        // key and value strings. ext_info is one such value: a JSON string built from a key-value
        // table of memory and network access.
        post(URLFunAdd.LOGIN_WITH_PASSWORD_URL, new LoginWithPwdResponse(this), "info_msg_signing_in",
                "username", username,
                "passwd", passwd,
                "device_type", DeviceUtil.getDeviceType(this),
                "device_model", DeviceUtil.getDeviceModel(),
                "device_os", DeviceUtil.getAndroidSysVersion(),
                "ext_info", JSONUtil.toJsonString(StringUtil.ofTable(
                        "memory", DeviceUtil.getSystemMemory(this),
                        "network_access", DeviceUtil.getNetworkAccess(this),
                        "idfa", "")));
    }
}
