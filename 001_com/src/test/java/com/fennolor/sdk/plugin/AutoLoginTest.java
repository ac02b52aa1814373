/*
 * Checks logins that a game starts without showing the login screen. It confirms that a saved
 * account is logged in with its token, and that without one the requested login type is used. The
 * stub server's recorded requests show which login path each case took.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fennolor.sdk.constant.LoginType;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sharesdk.platforms.SignInPlatform;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Logins that the game starts without the login screen: autoLogin, quickStart and guestQuickLogin.
 */
public class AutoLoginTest extends SdkGameTest {

    @Test
    public void autoLoginLogsInTheSavedAccount() throws Exception {
        JSONObject guest = guest();
        assertEquals("4", guest.getString("usertype"));
        // A guest login sends the SDK's device id as device_uuid.
        assertEquals(FennoLorSDK.getDeviceId(), server.last("/v2/guest_login").params.get("device_uuid"));
        // A saved account takes precedence over the requested Play Games login: its token is sent
        // and no third-party login is made.
        FennoLorSDK.autoLogin(LoginType.GOOGLE_GAME);
        assertEquals(guest.getString("userid"), loggedIn().getString("userid"));
        assertEquals(guest.getString("token"), server.last("/v2/login_with_token").params.get("token"));
        assertNull(server.last("/v2/third_account_login"));
    }

    @Test
    public void autoLoginWithoutASavedAccountUsesPlayGames() throws Exception {
        FennoLorSDK.autoLogin(LoginType.GOOGLE_GAME);
        assertEquals("17", loggedIn().getString("usertype"));
        assertEquals("gpg", server.last("/v2/third_account_login").params.get("third_plat"));
    }

    @Test
    public void playGamesCancelledFailsTheLogin() throws Exception {
        // Cancelling the next Play Games sign-in fails the login with its message, before any
        // request reaches the server.
        SignInPlatform.cancelNextLogin();
        FennoLorSDK.autoLogin(LoginType.GOOGLE_GAME);
        assertEquals("login cancel", await(ZLSDKStatusCode.LOGIN_FAIL));
        assertNull(server.last("/v2/third_account_login"));
    }

    @Test
    public void autoLoginWithoutASavedAccountLogsInAsGuest() throws Exception {
        FennoLorSDK.autoLogin(LoginType.GUEST);
        assertEquals("4", loggedIn().getString("usertype"));
        assertEquals(FennoLorSDK.getDeviceId(), server.last("/v2/guest_login").params.get("device_uuid"));
    }

    @Test
    public void quickStartOpensTheLoginScreenThenLogsInTheSavedAccount() throws Exception {
        // quickStart shows the login screen only while nothing is saved. After a guest login it
        // logs the saved account in by openid and token.
        FennoLorSDK.quickStart(game);
        opened(ZLSDKSwitchAccountActivity.class);

        JSONObject guest = guest();
        FennoLorSDK.quickStart(game);
        assertEquals(guest.getString("userid"), loggedIn().getString("userid"));
        assertEquals(guest.getString("userid"), server.last("/v2/login_with_token").params.get("openid"));
    }
}
