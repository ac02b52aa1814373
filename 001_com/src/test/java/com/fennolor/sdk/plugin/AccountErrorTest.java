/*
 * Puts the account or the saved login data into an error state on the stub SDK server, starts a
 * login, and checks three things: what the user is shown, what the server received, and what stays
 * saved. The tests share one server with the SdkGameTest helpers. server.last gives the parameters
 * of the latest request to a path, and results reach the game's listener through await.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.fennolor.sdk.constant.LoginType;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.AccountKey;

import org.junit.Test;

import java.util.Map;

/**
 * Account errors from the SDK server as FennoLorSDK.checkErrorType handles them during logins.
 */
public class AccountErrorTest extends SdkGameTest {

    @Test
    public void staleSignatureIsFetchedAgain() throws Exception {
        // The saved signature is overwritten with a value the server refuses, so the guest login
        // below meets the signature error first.
        FennoLorSDK.getAccountInfo().setSaveSignature("stale", "7200");
        ZLSDKSwitchAccountActivity screen = loginScreen();
        click(screen, "zl_sdk_switch_account_sign_guest");
        // The signature error brings an INIT_SUCCESS to the game, and the signature stored after
        // it is no longer the planted one.
        await(ZLSDKStatusCode.INIT_SUCCESS);
        assertEquals(string("sig_invalid"), toast());
        assertNotEquals("stale", FennoLorSDK.getLocalSignature());

        // The same row is pressed a second time to show that a login now succeeds with the fetched
        // signature.
        click(screen, "zl_sdk_switch_account_sign_guest");
        assertEquals("4", loggedIn().getString("usertype"));
    }

    @Test
    public void accountBeingDeletedIsKeptWhenTheUserSaysSo() throws Exception {
        String openid = guest().getString("userid");
        // This marks the guest account as awaiting deletion, so the next auto login shows the
        // cancel-deletion question instead of logging in.
        server.applyDelete(openid);
        FennoLorSDK.autoLogin(LoginType.GUEST);
        assertEquals(string("account_cancel_delete_tip"), awaitDialog("zl_sdk_dialog_content"));
        pressDialog("zl_sdk_dialog_confirm_btn");
        assertEquals(string("account_cancel_delete_success"), awaitDialog("zl_tip_dialog_content"));
        assertEquals(openid, server.last("/v2/cancelDeleteApply").params.get("openid"));
        pressDialog("zl_tip_dialog_confirm_btn");
        // Keeping the account still ends this attempt as LOGIN_FAIL with an empty message. Only
        // the next autoLogin logs the same openid in.
        assertEquals("", await(ZLSDKStatusCode.LOGIN_FAIL));

        FennoLorSDK.autoLogin(LoginType.GUEST);
        assertEquals(openid, loggedIn().getString("userid"));
    }

    @Test
    public void deletedAccountIsDroppedFromTheSavedOnes() throws Exception {
        server.delete(guest().getString("userid"));
        ZLSDKSwitchAccountActivity screen = loginScreen();
        ListView list = screen.findViewById(id("zl_sdk_switch_account_user_list"));
        // The first row is built with a null convertView and clicked, which logs in the saved
        // guest that the server has already deleted.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(string("account_already_delete"), awaitDialog("zl_tip_dialog_content"));
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(FennoLorSDK.getAccountInfo().getAccountKeyList().isEmpty());
    }

    @Test
    public void savedAccountWithAnEndedTokenIsDroppedAndTheUserLogsInAgain() throws Exception {
        guest();
        AccountKey key = FennoLorSDK.getAccountInfo().getCurAccount();
        Map<String, String> saved = FennoLorSDK.getAccountInfo().getAccountMap(key);
        // Only the token in the saved map is replaced, and saveAccountInfo writes it back under
        // the same account type so that autoLogin sends it.
        saved.put("token", "ended");
        FennoLorSDK.getAccountInfo().saveAccountInfo(key.getAccountType(), saved);

        FennoLorSDK.autoLogin(LoginType.GUEST);
        opened(ZLSDKBindFennolorAccountActivity.class);
        assertEquals(string("token_invalid"), toast());
        assertEquals("ended", server.last("/v2/login_with_token").params.get("token"));
        assertNull(FennoLorSDK.getAccountInfo().getCurAccount());
    }
}
