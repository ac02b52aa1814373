/*
 * Resets a forgotten password with two taps: one asks the server to mail a code to the typed
 * email, the other posts email, code and new password to the reset address. The code request
 * reuses sendCaptcha with the purpose "findpasswd". The reply goes to a ReSetPasswordNewResponse
 * that is also given the email and new password, so it holds them once the server accepts the
 * reset.
 */
package com.fennolor.sdk.plugin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.fennolor.sdk.constant.URLFunAdd;
import com.fennolor.sdk.response.ReSetPasswordNewResponse;

/**
 * Resets a forgotten Fennolor account password with the email, the code sent to it and a new
 * password; then the account logs in again with it.
 */
public class ZLSDKRetrieveFennolorAccountPasswordActivity extends ZLSDKActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout("zl_sdk_retrieve_fennolor_account_password_layout");
        backOn("zl_sdk_retrieve_fennolor_account_password_back_btn", "zl_sdk_retrieve_fennolor_account_password_close_btn");
        onClick("zl_sdk_retrieve_fennolor_account_password_code_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCaptcha(text("zl_sdk_retrieve_fennolor_account_password_email_edit"), URLFunAdd.GetEmailVerifyCodeURL,
                        "findpasswd", (Button) v);
            }
        });
        onClick("zl_sdk_retrieve_fennolor_account_password_confirm_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
    }

    private void reset() {
        String email = text("zl_sdk_retrieve_fennolor_account_password_email_edit");
        String captcha = text("zl_sdk_retrieve_fennolor_account_password_code_edit");
        String passwd = text("zl_sdk_retrieve_fennolor_account_password_password_edit");
        // All three fields are required and share one toast. For example, an empty code with email
        // and password filled in still stops here with error_retrieve_pwd_input_invalid.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(captcha) || TextUtils.isEmpty(passwd)) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_retrieve_pwd_input_invalid"));
            return;
        }
        post(URLFunAdd.RetrieveEmailAccountURL, new ReSetPasswordNewResponse(this, email, passwd), "info_msg_resetpassword",
                "username", email, "captcha", captcha, "passwd", passwd);
    }
}
