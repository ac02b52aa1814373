/*
 * Builds the login chooser from views found by name in its layout and runs every login tap through
 * agreed first. The saved-account list, guest login and each third platform row start a login;
 * guest and saved-account logins first go through FennoLorSDK.checkSignature and only log in from
 * its callback. Third platform rows come from THIRD_ROWS, and the rows that exist in the layout
 * are handed to ZLUIConfig together with the screen orientation. The close button and the back key
 * share close.
 */
package com.fennolor.sdk.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.sdk.plugin.adapters.ZLSDKSwitchFennolorAccountListAdapter;
import com.fennolor.sdk.plugin.floatView.ZLSDKDialog;
import com.fennolor.sdk.util.AccountKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The login screen: the saved accounts (a tap logs in with one, the cross deletes it), guest
 * login, a Fennolor account, and the third platforms that are not hidden. Closing it reports
 * LOGIN_CANCEL.
 */
public class ZLSDKSwitchAccountActivity extends ZLSDKActivity {
    /**
     * Each row pairs a platform id, passed to ThirdSDKUtils.thirdLogin, with the name of its view
     * in the layout; adding a platform takes a row here and a view of that name.
     */
    private static final String[][] THIRD_ROWS = {
            {ThirdSDKUtils.PLATFORM_FB, "zl_sdk_switch_account_sign_facebook"},
            {ThirdSDKUtils.PLATFORM_GP, "zl_sdk_switch_account_sign_google"},
            {ThirdSDKUtils.PLATFORM_GPG, "zl_sdk_switch_account_sign_google_game"},
            {ThirdSDKUtils.PLATFORM_VK, "zl_sdk_switch_account_sign_vk"},
            {ThirdSDKUtils.PLATFORM_LINE, "zl_sdk_switch_account_sign_line"},
            {ThirdSDKUtils.PLATFORM_TWITTER, "zl_sdk_switch_account_sign_twitter"},
            {ThirdSDKUtils.PLATFORM_INSTAGRAM, "zl_sdk_switch_account_sign_instagram"},
            {ThirdSDKUtils.PLATFORM_KAKAO, "zl_sdk_switch_account_sign_kakao"},
    };

    /**
     * Stays null when the layout has no account list, which removeAccount checks for.
     */
    private ZLSDKSwitchFennolorAccountListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout("zl_sdk_switch_account_layout");

        onClick("zl_sdk_switch_account_close_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Returns early without wiring anything when the list view is missing.
        showSavedAccounts();
        onClick("zl_sdk_switch_account_sign_guest", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreed()) return;
                FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
                    @Override
                    public void onResponse() {
                        FennoLorSDK.guestQuickLoginNew();
                    }
                });
            }
        });
        onClick("zl_sdk_switch_account_sign_fennolor", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreed()) return;
                startActivity(new Intent(ZLSDKSwitchAccountActivity.this, ZLSDKBindFennolorAccountActivity.class));
            }
        });
        HashMap<String, View> thirdViews = new HashMap<String, View>();
        // A row whose view the layout lacks is skipped, so it gets no listener and does not go
        // into thirdViews.
        for (final String[] row : THIRD_ROWS) {
            View rowView = view(row[1]);
            if (rowView == null) continue;
            thirdViews.put(row[0], rowView);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!agreed()) return;
                        // The flag is cleared before each third-party login started from this
                        // screen.
                        FennoLorSDK.is_bind_account_flag = false;
                    ThirdSDKUtils.thirdLogin(ZLSDKSwitchAccountActivity.this, row[0]);
                }
            });
        }
        // Only the platforms whose views were found are passed in, along with the orientation
        // flag.
        ZLUIConfig.getInstance().checkHideThirdLogin(FennoLorSDK.isScreenLandscape(), thirdViews);
        onClick("zl_sdk_switch_account_user_protocol", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ZLSDKSwitchAccountActivity.this, ZLUserCenterWebActivity.class);
                // The agreement extra makes ZLUserCenterWebActivity load the agreement page
                // instead of the user center.
                intent.putExtra("agreement", true);
                startActivity(intent);
            }
        });
    }

    private void showSavedAccounts() {
        ListView list = view("zl_sdk_switch_account_user_list");
        if (list == null) return;
        // names and keys are filled in the same loop, so position i in both lists belongs to the
        // same saved account.
        List<String> names = new ArrayList<String>();
        List<Object> keys = new ArrayList<Object>();
        for (AccountKey key : FennoLorSDK.getAccountInfo().getAccountKeyList()) {
            names.add(FennoLorSDK.getAccountInfo().getShowName(key));
            keys.add(key);
        }
        mAdapter = new ZLSDKSwitchFennolorAccountListAdapter(this, names, keys);
        mAdapter.setItemClickListener(new ZLSDKSwitchFennolorAccountListAdapter.ItemClickListener() {
            @Override
            public void itemClick(final Object key) {
                if (!agreed()) return;
                FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
                    @Override
                    public void onResponse() {
                        FennoLorSDK.loginWithSaveAccount((AccountKey) key);
                    }
                });
            }
        });
        mAdapter.setItemDeleteClickListener(new ZLSDKSwitchFennolorAccountListAdapter.ItemDeleteClickListener() {
            @Override
            public void itemDeleteClick(int position, final Object key) {
                final ZLSDKDialog dialog = new ZLSDKDialog(ZLSDKSwitchAccountActivity.this);
                // The message is the left text, the account's show name and the right text, joined
                // in that order.
                dialog.setContent(FennoLorSDK.getResourceString("plugin_tip_delete_left")
                        + FennoLorSDK.getAccountInfo().getShowName((AccountKey) key)
                        + FennoLorSDK.getResourceString("plugin_tip_delete_right"));
                dialog.setOnYesClickListener(new ZLSDKDialog.OnYesClickListener() {
                    @Override
                    public void onYesClick() {
                        // The account is dropped only when the user confirms; cancel just closes
                        // the dialog.
                        removeAccount((AccountKey) key);
                    }
                });
                dialog.show();
            }
        });
        list.setAdapter(mAdapter);
    }

    /**
     * The user agreed to the terms (no check box: agreed).
     */
    private boolean agreed() {
        CheckBox box = view("zl_sdk_switch_account_protocol_checkbox");
        // An unchecked box shows error_need_agree_service and returns false, so the caller skips
        // its login step.
        if (box == null || box.isChecked()) {
            return true;
        }
        FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_need_agree_service"));
        return false;
    }

    /**
     * Drops the saved account, from the list too.
     */
    public void removeAccount(AccountKey key) {
        ZLLog.getInstance().d("ZLSDKSwitchAccountActivity removeAccount " + key);
        if (mAdapter != null) {
            // The list entry is removed before the stored account, and only when the list exists.
            mAdapter.deleteAccountData(key);
        }
        FennoLorSDK.getAccountInfo().removeAccountType(key);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * The user closes the screen without logging in.
     */
    private void close() {
        // The screen is finished before the listener hears LOGIN_CANCEL; with no listener set,
        // closing only finishes.
        finish();
        if (FennoLorSDK.mListener != null) {
            FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.LOGIN_CANCEL, "");
        }
    }
}
