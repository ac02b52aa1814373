/*
 * Registers an account by email with two buttons: one asks the server to mail a code, the other
 * sends email, code and password to the register address. sendCaptcha gets the email as it reads
 * at the moment of the tap, the code-request address, the purpose "register" and the tapped
 * button. The register reply goes to the same LoginWithPwdResponse type the login form uses, so it
 * is handled like a password login.
 */
package com.fennolor.sdk.plugin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.fennolor.sdk.constant.URLFunAdd;
import com.fennolor.sdk.response.LoginWithPwdResponse;
import com.fennolor.sdk.util.DeviceUtil;

/**
 * Registers a Fennolor account with an email, the code sent to it and a password; the new account
 * is logged in.
 */
public class ZLSDKRegisterFennolorAccountActivity extends ZLSDKActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout("zl_sdk_register_fennolor_account_layout");
        backOn("zl_sdk_register_fennolor_account_back_btn", "zl_sdk_register_fennolor_account_close_btn");
        onClick("zl_sdk_register_fennolor_account_email_code_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view is cast to Button so sendCaptcha can act on the button itself.
                sendCaptcha(text("zl_sdk_register_fennolor_account_email_name_edit"), URLFunAdd.RegisterGetCaptchaURL,
                        "register", (Button) v);
            }
        });
        onClick("zl_sdk_register_fennolor_account_user_register_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void register() {
        String email = text("zl_sdk_register_fennolor_account_email_name_edit");
        String captcha = text("zl_sdk_register_fennolor_account_email_code_edit");
        String passwd = text("zl_sdk_register_fennolor_account_email_password_edit");
        // The email is checked before the password, so with both empty only the username message
        // shows; the same message keys as the login form are used.
        if (TextUtils.isEmpty(email)) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_username_null"));
            return;
        }
        if (TextUtils.isEmpty(passwd)) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_password_null"));
            return;
        }
        post(URLFunAdd.USER_REGISTER_URL, new LoginWithPwdResponse(this), "info_msg_registering",
                "username", email,
                "passwd", passwd,
                "captcha", captcha,
                "device_type", DeviceUtil.getDeviceType(this),
                "device_model", DeviceUtil.getDeviceModel(),
                "device_os", DeviceUtil.getAndroidSysVersion());
    }
}
