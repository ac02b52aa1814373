/*
 * Opens an in-app web screen for the url in a params map and passes its open and close events back
 * to the caller. pushBuiltInBrowserWebview stores the callback in a static field before starting
 * ZLBrowserActivity; the activity then calls report, which reads that field, so only the most
 * recently stored callback hears events. The singleton keeps the activity last passed to
 * getInstance, and that activity launches the screen.
 */
package com.fennolor.browser;

import android.app.Activity;
import android.content.Intent;

import com.fennolor.log.ZLLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The in-app browser: a WebView screen for params "url". States to the callback: 0 opened, 1
 * closed, -1 no url.
 */
public class ZLBrowser {
    public static final int STATE_OPENED = 0;
    public static final int STATE_CLOSED = 1;
    public static final int STATE_NO_URL = -1;
    private static volatile ZLBrowser single;
    private static ZLBrowserCallback sCallback;
    private Activity mActivity;

    public interface ZLBrowserCallback {
        void onListener(int state, Map<String, String> map);
    }

    private ZLBrowser() {
    }

    public static ZLBrowser getInstance(Activity activity) {
        if (single == null) {
            synchronized (ZLBrowser.class) {
                if (single == null) {
                    single = new ZLBrowser();
                }
            }
        }
        // Rebound on every call, so the launch uses the activity from the latest getInstance.
        single.mActivity = activity;
        return single;
    }

    public void pushBuiltInBrowserWebview(Map<String, String> params, ZLBrowserCallback callback) {
        String url = params.get("url");
        ZLLog.getInstance().d("40000009", "{url=" + url + "}");
        if (url == null || url.isEmpty()) {
            // The callback gets a copy of params, not the map the caller passed.
            callback.onListener(STATE_NO_URL, new HashMap<>(params));
            return;
        }
        sCallback = callback;
        Intent intent = new Intent(mActivity, ZLBrowserActivity.class);
        intent.putExtra("url", url);
        mActivity.startActivity(intent);
    }

    static void report(int state, String url) {
        ZLBrowserCallback callback = sCallback;
        if (callback != null) {
            Map<String, String> map = new HashMap<>();
            map.put("url", url);
            callback.onListener(state, map);
        }
    }
}
