/*
 * Opens the bind screen over a logged-in account, presses a platform, and checks four things: the
 * status the game receives, the bind request the stub server recorded, the saved accounts, and how
 * the screen ends. A guest bind keeps the guest's openid, while binding to a platform account
 * reports the refreshed account.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennolor.sdk.constant.LoginType;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.stub.server.SdkServer;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The bind screen (FennoLorSDK.bind): binding a third platform to the account that is logged in.
 */
public class BindTest extends SdkGameTest {

    /**
     * Opens the bind screen and returns it, so that a test can press its buttons.
     */
    private ZLSDKBindAccountActivity bind() {
        FennoLorSDK.bind(game);
        return opened(ZLSDKBindAccountActivity.class);
    }

    @Test
    public void guestBindsAPlatformAndKeepsItsAccount() throws Exception {
        // Extra info set before the login is sent with the bind request as ext_info.
        assertTrue(FennoLorSDK.setUserAuanyExtInfo("{\"server\":\"s1\"}"));
        JSONObject guest = guest();
        click(bind(), "zl_sdk_bind_account_facebook");
        // The guestOpenid and openid in the result are both the guest's userid, so the account
        // keeps its id after binding.
        JSONObject bound = new JSONObject(await(ZLSDKStatusCode.GUEST_BIND_ACCOUNT));
        assertEquals(guest.getString("userid"), bound.getString("guestOpenid"));
        assertEquals(guest.getString("userid"), bound.getString("openid"));
        SdkServer.Request request = server.last("/v2/bind_third_account");
        assertEquals("facebook", request.params.get("third_plat"));
        assertEquals(guest.getString("token"), request.params.get("token"));
        assertEquals("{\"server\":\"s1\"}", request.params.get("ext_info"));
        // The saved account is updated in place: its type becomes 6 and no second account is
        // added.
        assertEquals(6, FennoLorSDK.getAccountInfo().getCurAccount().getAccountType());
        assertEquals(1, FennoLorSDK.getAccountInfo().getAccountKeyList().size());
    }

    @Test
    public void accountBindsAPlatformAndTheGameHearsTheAccount() throws Exception {
        FennoLorSDK.autoLogin(LoginType.GOOGLE_GAME);
        JSONObject account = loggedIn();
        ZLSDKBindAccountActivity screen = bind();
        click(screen, "zl_sdk_bind_account_google");
        JSONObject refreshed = new JSONObject(await(ZLSDKStatusCode.REFRESH_ACCOUNTINFO));
        assertEquals(account.getString("userid"), refreshed.getString("userid"));
        assertEquals(account.getString("token"), refreshed.getString("token"));
        SdkServer.Request request = server.last("/v2/bind_third_account");
        assertEquals("googleplay", request.params.get("third_plat"));
        assertEquals(account.getString("userid"), request.params.get("openid"));
        assertEquals(string("bind_success"), toast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void platformUserWithAnAccountOfItsOwnIsRefused() throws Exception {
        // A Facebook login first gives that Facebook user an account of its own. A guest then logs
        // in, and earlier results are cleared so only the bind's results are counted.
        click(loginScreen(), "zl_sdk_switch_account_sign_facebook");
        loggedIn();
        guest();
        results.clear();

        click(bind(), "zl_sdk_bind_account_facebook");
        assertEquals(string("bind_account_already_existed"), awaitDialog("zl_tip_dialog_content"));
        // The refusal sends nothing to the game.
        assertEquals("[]", names().toString());
    }

    @Test
    public void closingTheBindScreenTellsTheGame() throws Exception {
        guest();
        ZLSDKBindAccountActivity screen = bind();
        click(screen, "zl_sdk_bind_account_close_btn");
        assertEquals("", await(ZLSDKStatusCode.CLOSE_BIND_PAGE));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bindNeedsALogin() throws Exception {
        // Without a login the game gets NOT_LOGIN_ERROR with an empty message.
        FennoLorSDK.bind(game);
        assertEquals("", await(ZLSDKStatusCode.NOT_LOGIN_ERROR));
    }
}
