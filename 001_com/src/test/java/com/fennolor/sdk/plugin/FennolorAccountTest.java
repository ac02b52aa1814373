/*
 * Covers the Fennolor email account flows reached from the Fennolor login screen: registering with
 * the code sent to an email, and resetting a forgotten password. Both go through sendCode, which
 * types the address, presses the code button, waits for its countdown and then reads the code from
 * the stub server. The tests then check the request parameters and the account that ends up logged
 * in.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.fennolor.stub.server.SdkServer;

import org.json.JSONObject;
import org.junit.Test;

/**
 * A Fennolor account: registering one with the code sent to its email, and resetting its forgotten password.
 */
public class FennolorAccountTest extends SdkGameTest {
    /**
     * Accounts and codes on the stub server are kept per app, so every call here uses this id.
     */
    private static final String APP = SdkServer.EXAMPLE_APP_ID;

    /** Types the email and presses the code button: the code the server sent. */
    private String sendCode(ZLSDKActivity screen, String emailEdit, String codeButton, String email) throws Exception {
        type(screen, emailEdit, email);
        final Button code = screen.findViewById(id(codeButton));
        code.performClick();
        // The button is disabled once the code request is answered, and its label then shows the
        // resend text formatted with 30.
        waitUntil("countdown", () -> !code.isEnabled());
        assertEquals(String.format(string("time_after_resend"), 30), code.getText().toString());
        // The code is read from the stub server, standing where the user would read the email.
        return server.captcha(APP, email);
    }

    @Test
    public void registersWithTheCodeSentToTheEmail() throws Exception {
        click(fennolorLogin(), "zl_sdk_bind_fennolor_account_register_btn");
        ZLSDKRegisterFennolorAccountActivity register = opened(ZLSDKRegisterFennolorAccountActivity.class);
        String captcha = sendCode(register, "zl_sdk_register_fennolor_account_email_name_edit",
                "zl_sdk_register_fennolor_account_email_code_btn", "bo@example.com");
        // Registration requests its code from /api/get_sms_captcha with operation_name register,
        // while the reset below uses /api/get_email_captcha with findpasswd.
        assertEquals("register", server.last("/api/get_sms_captcha").params.get("operation_name"));
        type(register, "zl_sdk_register_fennolor_account_email_code_edit", captcha);
        type(register, "zl_sdk_register_fennolor_account_email_password_edit", "pass-word");
        click(register, "zl_sdk_register_fennolor_account_user_register_btn");
        JSONObject account = loggedIn();
        assertEquals("1", account.getString("usertype"));
        assertEquals("bo@example.com", account.getString("showname"));
        // The typed password reaches the server as passwd.
        assertEquals("pass-word", server.last("/v2/user_register").params.get("passwd"));
    }

    @Test
    public void usedEmailGetsTheServersRefusalInItsDialog() throws Exception {
        server.addAccount(APP, "bo@example.com", "pass-word");
        click(fennolorLogin(), "zl_sdk_bind_fennolor_account_register_btn");
        ZLSDKRegisterFennolorAccountActivity register = opened(ZLSDKRegisterFennolorAccountActivity.class);
        type(register, "zl_sdk_register_fennolor_account_email_name_edit", "bo@example.com");
        click(register, "zl_sdk_register_fennolor_account_email_code_btn");
        assertEquals(string("error_guest_bind_email_used"), awaitDialog("zl_tip_dialog_content"));
        // The refusal comes before any code is made for the address.
        assertNull(server.captcha(APP, "bo@example.com"));
    }

    @Test
    public void forgottenPasswordIsResetThenLogsIn() throws Exception {
        String openid = server.addAccount(APP, "cy@example.com", "old-pass");
        click(fennolorLogin(), "zl_sdk_bind_fennolor_account_forget_password");
        ZLSDKRetrieveFennolorAccountPasswordActivity reset = opened(ZLSDKRetrieveFennolorAccountPasswordActivity.class);
        String captcha = sendCode(reset, "zl_sdk_retrieve_fennolor_account_password_email_edit",
                "zl_sdk_retrieve_fennolor_account_password_code_btn", "cy@example.com");
        assertEquals("findpasswd", server.last("/api/get_email_captcha").params.get("operation_name"));
        type(reset, "zl_sdk_retrieve_fennolor_account_password_code_edit", captcha);
        type(reset, "zl_sdk_retrieve_fennolor_account_password_password_edit", "new-pass");
        click(reset, "zl_sdk_retrieve_fennolor_account_password_confirm_btn");

        // After the reset the Fennolor login screen opens with a success toast and the reset
        // screen finishes. The new password then logs the same openid in.
        ZLSDKBindFennolorAccountActivity login = opened(ZLSDKBindFennolorAccountActivity.class);
        assertEquals(string("info_msg_change_succeed"), toast());
        assertTrue(reset.isFinishing());
        type(login, "zl_sdk_bind_fennolor_account_account_edit", "cy@example.com");
        type(login, "zl_sdk_bind_fennolor_account_password_edit", "new-pass");
        click(login, "zl_sdk_bind_fennolor_account_login_btn");
        assertEquals(openid, loggedIn().getString("userid"));
    }
}
