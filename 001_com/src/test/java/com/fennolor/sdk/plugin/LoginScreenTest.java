/*
 * Covers the login screen that FennoLorSDK.start shows: the saved-account list, the guest row, the
 * Fennolor email login, third-party rows, and closing the screen. Each test acts through views
 * looked up by resource name. It then checks three things: the account reported to the game, the
 * request the stub server recorded, and whether the screen finishes.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.stub.server.SdkServer;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The login screen (FennoLorSDK.start): saved accounts, guest, Fennolor account, third platforms, closing it.
 */
public class LoginScreenTest extends SdkGameTest {

    @Test
    public void guestRowLogsInAsTheDevicesGuest() throws Exception {
        ZLSDKSwitchAccountActivity screen = loginScreen();
        // The guest row logs in with the device id and closes the screen.
        click(screen, "zl_sdk_switch_account_sign_guest");
        JSONObject account = loggedIn();
        assertEquals("4", account.getString("usertype"));
        assertEquals(FennoLorSDK.getDeviceId(), server.last("/v2/guest_login").params.get("device_uuid"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savedAccountIsListedAndLogsInWithItsToken() throws Exception {
        JSONObject guest = guest();

        ZLSDKSwitchAccountActivity screen = loginScreen();
        ListView list = screen.findViewById(id("zl_sdk_switch_account_user_list"));
        ListAdapter accounts = list.getAdapter();
        assertEquals(1, accounts.getCount());
        // The row is built from the adapter with a null convertView, just as the list would first
        // show it.
        View row = accounts.getView(0, null, list);
        assertEquals(guest.getString("showname"),
                ((TextView) row.findViewById(id("zl_sdk_switch_fennolor_account_account_item_user_name"))).getText().toString());
        row.performClick();
        JSONObject account = loggedIn();
        assertEquals(guest.getString("userid"), account.getString("userid"));
        SdkServer.Request login = server.last("/v2/login_with_token");
        // A saved account logs in by its openid and token, without a third-party login.
        assertEquals(guest.getString("userid"), login.params.get("openid"));
        assertEquals(guest.getString("token"), login.params.get("token"));
    }

    @Test
    public void savedAccountIsDeletedAfterTheQuestion() throws Exception {
        guest();

        ZLSDKSwitchAccountActivity screen = loginScreen();
        ListView list = screen.findViewById(id("zl_sdk_switch_account_user_list"));
        // The delete button sits inside the row, and the account is only removed after the
        // question dialog is confirmed.
        list.getAdapter().getView(0, null, list).findViewById(id("zl_sdk_switch_fennolor_account_account_item_delete_user")).performClick();
        pressDialog("zl_sdk_dialog_confirm_btn");
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(FennoLorSDK.getAccountInfo().getAccountKeyList().isEmpty());
        // Once the only saved account is deleted, getUserId returns an empty string.
        assertEquals("", FennoLorSDK.getUserId());
    }

    @Test
    public void fennolorAccountLogsInWithEmailAndPassword() throws Exception {
        String openid = server.addAccount(SdkServer.EXAMPLE_APP_ID, "ann@example.com", "secret-1");
        ZLSDKBindFennolorAccountActivity login = fennolorLogin();
        type(login, "zl_sdk_bind_fennolor_account_account_edit", "ann@example.com");
        type(login, "zl_sdk_bind_fennolor_account_password_edit", "secret-1");
        click(login, "zl_sdk_bind_fennolor_account_login_btn");
        JSONObject account = loggedIn();
        assertEquals(openid, account.getString("userid"));
        assertEquals("1", account.getString("usertype"));
        assertEquals("ann@example.com", account.getString("showname"));
        // The typed password is sent to /v2/login_with_passwd as passwd.
        assertEquals("secret-1", server.last("/v2/login_with_passwd").params.get("passwd"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsItsDialog() throws Exception {
        server.addAccount(SdkServer.EXAMPLE_APP_ID, "ann@example.com", "secret-1");
        ZLSDKBindFennolorAccountActivity login = fennolorLogin();
        type(login, "zl_sdk_bind_fennolor_account_account_edit", "ann@example.com");
        type(login, "zl_sdk_bind_fennolor_account_password_edit", "secret-2");
        click(login, "zl_sdk_bind_fennolor_account_login_btn");
        assertEquals(string("password_error"), awaitDialog("zl_tip_dialog_content"));
        // A wrong password only shows a dialog: no result reaches the game and no account becomes
        // current.
        assertEquals("[]", names().toString());
        assertNull(FennoLorSDK.getAccountInfo().getCurAccount());
    }

    @Test
    public void thirdPlatformRowLogsInWithThePlatformsToken() throws Exception {
        ZLSDKSwitchAccountActivity screen = loginScreen();
        click(screen, "zl_sdk_switch_account_sign_facebook");
        JSONObject account = loggedIn();
        assertEquals("6", account.getString("usertype"));
        SdkServer.Request login = server.last("/v2/third_account_login");
        assertEquals("facebook", login.params.get("third_plat"));
        // The third-party token comes from the platform and is sent as third_token, here beginning
        // with facebook-token-.
        assertTrue(login.params.get("third_token").startsWith("facebook-token-"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closingTheScreenCancelsTheLogin() throws Exception {
        ZLSDKSwitchAccountActivity screen = loginScreen();
        click(screen, "zl_sdk_switch_account_close_btn");
        // Closing reports LOGIN_CANCEL with an empty message and finishes the screen.
        assertEquals("", await(ZLSDKStatusCode.LOGIN_CANCEL));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forbiddenAccountShowsItsMessage() throws Exception {
        String openid = guest().getString("userid");
        // The server's own forbid message is shown to the user. Earlier results are cleared so the
        // final check only sees this login.
        server.forbid(openid, "closed until the review ends");
        results.clear();

        ZLSDKSwitchAccountActivity screen = loginScreen();
        ListView list = screen.findViewById(id("zl_sdk_switch_account_user_list"));
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("closed until the review ends", awaitDialog("zl_tip_dialog_content"));
        assertEquals("[]", names().toString());
    }
}
