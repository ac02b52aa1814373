/*
 * Opens one of two server pages in a WebView with JavaScript on, chosen by the boolean extra
 * "agreement". With the extra set, the agreement layout, its WebView and
 * HttpConstant.getAgreementUrl are used. Without it, the user center layout is used with the URL
 * that userCenterUrl builds from the intent extras.
 */
package com.fennolor.sdk.plugin;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.URLFunAdd;

/**
 * A web page of the SDK server in the game: the user center (or the page urlfunadd names) for the
 * account given by token and userid, or the user agreement.
 */
public class ZLUserCenterWebActivity extends ZLSDKActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean agreement = getIntent().getBooleanExtra("agreement", false);
        setContentLayout(agreement ? "sdk_agreement_webview" : "sdk_usercenter_webview");
        onClick("button_close", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = view(agreement ? "webview_sdk_agreement" : "webview_sdk_usercenter");
        // A plain WebViewClient keeps pages opened by links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(agreement ? HttpConstant.getAgreementUrl() : userCenterUrl());
    }

    String userCenterUrl() {
        String path = getIntent().getStringExtra("urlfunadd");
        String token = getIntent().getStringExtra("token");
        // With no "token" extra, the "weburl" extra is sent as the token.
        if (token == null) {
            token = getIntent().getStringExtra("weburl");
        }
        // The path is appended to the server address, and an empty or absent "urlfunadd" falls
        // back to USER_CENTER_URL. The four query values are added through Uri's builder, which
        // encodes them.
        return Uri.parse(HttpConstant.getZlSvrUrl() + (TextUtils.isEmpty(path) ? URLFunAdd.USER_CENTER_URL : path)).buildUpon()
                .appendQueryParameter("appid", HttpConstant.getZlAppId())
                .appendQueryParameter("userid", getIntent().getStringExtra("userid"))
                .appendQueryParameter("token", token)
                .appendQueryParameter("device_uuid", FennoLorSDK.getDeviceId())
                .build().toString();
    }
}
