/*
 * Builds its layout in code: a cancel-labelled button above a WebView that fills the remaining
 * height and loads the url from the launching intent. It reports opened right after the load
 * starts and closed when destroyed, both through ZLBrowser.report with the same url.
 */
package com.fennolor.browser;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * ZLBrowser's screen: a close button over a WebView showing the url.
 */
public class ZLBrowserActivity extends Activity {
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrl = getIntent().getStringExtra("url");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(this);
        close.setText(android.R.string.cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // Height 0 with weight 1 makes the WebView take all the space the button leaves.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        webView.loadUrl(mUrl);
        ZLBrowser.report(ZLBrowser.STATE_OPENED, mUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZLBrowser.report(ZLBrowser.STATE_CLOSED, mUrl);
    }
}
