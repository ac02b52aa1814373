package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.URLFunAdd;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.response.GetCaptchaRandKeyResponse;
import com.fennolor.sdk.util.ButtonTimerUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

/**
 * Base of the SDK's screens: each joins the SDK's activity stack while it lives, and finishAll
 * closes them all. While it lives it is the SDK's current activity, so the requests it starts
 * answer on it; then the activity it replaced is current again.
 */
public class ZLSDKActivity extends Activity {
    private Activity mReplaced;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FennoLorSDK.addActivity(this);
        FennoLorSDK.setActivityScreenOrientation(this);
        mReplaced = FennoLorSDK.getCurContext();
        FennoLorSDK.setCurContext(this);
    }

    @Override
    protected void onDestroy() {
        FennoLorSDK.finishActivity(this);
        if (FennoLorSDK.getCurContext() == this) {
            FennoLorSDK.setCurContext(mReplaced);
        }
        super.onDestroy();
    }

    /**
     * Shows the screen's layout, named base + the SDK's layout suffix.
     */
    protected void setContentLayout(String base) {
        setContentView(FennoLorSDK.getResourceId(base + FennoLorSDK.getLayoutPostfix(), "layout"));
    }

    /**
     * The view with the id of that name, null when the layout has none.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(String idName) {
        return (T) findViewById(FennoLorSDK.getResourceId(idName));
    }

    /**
     * Runs action when the view of that name is clicked (nothing when the layout lacks it).
     */
    protected void onClick(String idName, View.OnClickListener action) {
        View v = view(idName);
        if (v != null) {
            v.setOnClickListener(action);
        }
    }

    /**
     * The trimmed text of the field of that name, "" when the layout has none.
     */
    protected String text(String idName) {
        EditText edit = view(idName);
        return edit == null ? "" : edit.getText().toString().trim();
    }

    /**
     * Closes this screen when a view of one of those names is clicked.
     */
    protected void backOn(String... idNames) {
        for (String idName : idNames) {
            onClick(idName, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Once the SDK holds a signature, shows the loading text of that name and posts the request of
     * keyValues (with the app id, device id and signature) to path of the SDK server; response
     * handles the reply.
     */
    protected void post(final String path, final HttpResponseListener response, final String loading, final String... keyValues) {
        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
            @Override
            public void onResponse() {
                final Hashtable<String, String> params = StringUtil.ofTable(keyValues);
                params.put("appid", HttpConstant.getZlAppId());
                params.put("device_uuid", FennoLorSDK.getDeviceId());
                params.put("sig", FennoLorSDK.getLocalSignature());
                FennoLorSDK.showDailogLoading(ZLSDKActivity.this, FennoLorSDK.getResourceMsg(loading));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + path, params, response);
                    }
                });
            }
        });
    }

    /**
     * Has the SDK server send a code to email for operation ("register", "findpasswd") through url; once it is
     * sent, button counts down to a resend.
     */
    protected void sendCaptcha(String email, String url, String operation, final Button button) {
        if (TextUtils.isEmpty(email)) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_username_null"));
            return;
        }
        ZLCallbackListener sent = new ZLCallbackListener() {
            @Override
            public void onResponse(ZLSDKStatusCode code, String param) {
                ButtonTimerUtil.startTimer(button, 30, FennoLorSDK.getResourceString("time_after_resend"),
                        FennoLorSDK.getResourceString("get_verification_code"));
            }
        };
        post(URLFunAdd.GetEmailVerifyRandKeyURL, new GetCaptchaRandKeyResponse(this, email, email, "email", url, operation, sent),
                "info_msg_get_captcha", "email", email, "operation_name", operation);
    }

    public static void finishAll() {
        FennoLorSDK.clearActivitys();
    }
}
