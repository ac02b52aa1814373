/*
 * Each platform row maps a platform name to the id of its button. Tapping a row stores the current
 * account's user id and token in FennoLorSDK's static bind fields, sets the bind flag and starts
 * that platform's login, which ThirdSDKUtils then turns into a bind. The Fennolor entry opens the
 * register screen instead. The close button and the back key share one path that finishes the
 * screen and notifies the SDK listener.
 */
package com.fennolor.sdk.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.AccountKey;

/**
 * The bind screen: binds a third platform (or, for a guest, a new Fennolor account) to the
 * current account. Closing it reports CLOSE_BIND_PAGE.
 */
public class ZLSDKBindAccountActivity extends ZLSDKActivity {
    /**
     * One row per platform, holding its name and view id; a layout without a given id has no
     * button for that platform, since onClick skips missing views.
     */
    private static final String[][] PLATFORM_ROWS = {
            {ThirdSDKUtils.PLATFORM_FB, "zl_sdk_bind_account_facebook"},
            {ThirdSDKUtils.PLATFORM_GP, "zl_sdk_bind_account_google"},
            {ThirdSDKUtils.PLATFORM_GPG, "zl_sdk_bind_account_google_game"},
            {ThirdSDKUtils.PLATFORM_VK, "zl_sdk_bind_account_vk"},
            {ThirdSDKUtils.PLATFORM_LINE, "zl_sdk_bind_account_line"},
            {ThirdSDKUtils.PLATFORM_TWITTER, "zl_sdk_bind_account_twitter"},
            {ThirdSDKUtils.PLATFORM_INSTAGRAM, "zl_sdk_bind_account_instagram"},
            {ThirdSDKUtils.PLATFORM_KAKAO, "zl_sdk_bind_account_kakao"},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout("zl_sdk_bind_account_layout");
        onClick("zl_sdk_bind_account_close_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        for (final String[] row : PLATFORM_ROWS) {
            onClick(row[1], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no current account there is nothing to bind to, so the tap ends with a
                    // toast and sets no state.
                    AccountKey key = FennoLorSDK.getAccountInfo().getCurAccount();
                    if (key == null) {
                        FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_bind_nouser"));
                        return;
                    }
                    // All three statics must be set before thirdLogin, since its success path
                    // reads the flag to choose a bind over a login.
                    FennoLorSDK.saveBindAccountOpenid = key.getUserId();
                    FennoLorSDK.saveBindAccountToken = FennoLorSDK.getAccountInfo().getToken(key);
                    FennoLorSDK.is_bind_account_flag = true;
                    ThirdSDKUtils.thirdLogin(ZLSDKBindAccountActivity.this, row[0]);
                }
            });
        }
        onClick("zl_sdk_bind_account_fennolor", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ZLSDKBindAccountActivity.this, ZLSDKRegisterFennolorAccountActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key reports the same close result as the close button instead of finishing
        // silently.
        close();
    }

    private void close() {
        finish();
        // The listener is optional; when it is null, closing only finishes the screen.
        if (FennoLorSDK.mListener != null) {
            FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.CLOSE_BIND_PAGE, "");
        }
    }
}
