// Stand-in for the sign-in and share platforms' SDKs behind com.fennolor.sharesdk (Facebook, Google, Play
// Games, VK, LINE, Twitter, Instagram, Kakao): sign-in services are not rebuilt here. A login answers with
// an auth code and a token made from the platform and the account signed in (the app's package),
// or with a cancel when told so; a share answers with its result. Answers arrive on the main thread.
package com.fennolor.sharesdk.platforms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

public class SignInPlatform {
    public static final String VERSION = "1.0-standin";

    public interface LoginCallback {
        void onSuccess(String authCode, String token);

        void onCancel();

        void onError(int code, String message);
    }

    public interface ShareCallback {
        void onResult(int state, String message);
    }

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static boolean sCancelNext;

    /**
     * Makes the next login end with the user cancelling.
     */
    public static void cancelNextLogin() {
        sCancelNext = true;
    }

    public static void login(Context context, final String platform, final LoginCallback callback) {
        final boolean cancel = sCancelNext;
        sCancelNext = false;
        final String account = context.getPackageName();
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cancel) {
                    callback.onCancel();
                    return;
                }
                String id = digest(platform + "|" + account);
                callback.onSuccess(platform + "-code-" + id.substring(0, 16), platform + "-token-" + id);
            }
        });
    }

    /**
     * A share succeeds (state 0) when it has something to share, else fails (state -1).
     */
    public static void share(final String platform, final int shareType, final Map<String, String> params, final ShareCallback callback) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (params == null || params.isEmpty()) {
                    callback.onResult(-1, platform + " share " + shareType + ": nothing to share");
                } else {
                    callback.onResult(0, platform + " share " + shareType + ": " + params.keySet());
                }
            }
        });
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return Integer.toHexString(text.hashCode());
        }
    }
}
