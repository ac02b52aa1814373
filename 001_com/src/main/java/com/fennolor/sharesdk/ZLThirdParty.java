/*
 * Maps numeric platform ids to lowercase names and passes login and share requests under those
 * names to SignInPlatform, wrapping its callbacks so every answer carries the platform id again.
 * An id that platformName does not know is refused at once, through the listener or with false
 * from init. The single instance keeps the set of ids passed to init. login calls init first when
 * the id is not in that set, while share does not check it.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fennolor.sharesdk.platforms.SignInPlatform;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's door to the third platforms (by platform id: 1004 Facebook, 1005 Google, 1006 VK,
 * 1012 LINE, 1013 Instagram, 1014 Twitter, 1016 Kakao, 1018 Play Games): init, login and share.
 */
public class ZLThirdParty {
    /**
     * The ids every public method takes; platformName turns them into the names SignInPlatform
     * receives, and any other id counts as unknown.
     */
    public static final int PLATFORM_FACEBOOK = 1004;
    public static final int PLATFORM_GOOGLE = 1005;
    public static final int PLATFORM_VK = 1006;
    public static final int PLATFORM_LINE = 1012;
    public static final int PLATFORM_INSTAGRAM = 1013;
    public static final int PLATFORM_TWITTER = 1014;
    public static final int PLATFORM_KAKAO = 1016;
    public static final int PLATFORM_GOOGLE_GAME = 1018;

    public interface LoginListener {
        void onSuccess(int platformId, String authCode, String token);

        void onCancel(int platformId);

        void onFail(int platformId, int code, String msg);
    }

    public interface ShareListener {
        void onResult(int platformId, int state, String msg);
    }

    private static ZLThirdParty sInstance;
    /**
     * Ids accepted by init; nothing here removes them.
     */
    private final Set<Integer> mInited = new HashSet<Integer>();

    /**
     * Synchronized so concurrent first calls still create one instance.
     */
    public static synchronized ZLThirdParty getInstance() {
        if (sInstance == null) {
            sInstance = new ZLThirdParty();
        }
        return sInstance;
    }

    /**
     * The version of the platform's SDK, "" for an unknown platform.
     */
    public static String getVersion(Context context, int platformId) {
        // Every known platform reports the same SignInPlatform.VERSION; the context is not used.
        return platformName(platformId).isEmpty() ? "" : SignInPlatform.VERSION;
    }

    public boolean init(Activity activity, int platformId) {
        // An empty name means the id matched no case in platformName.
        if (platformName(platformId).isEmpty()) {
            ZLThirdLogUtil.d("init unknown platform " + platformId);
            return false;
        }
        ZLThirdLogUtil.d("init " + platformName(platformId));
        // Init here only records the id.
        mInited.add(platformId);
        return true;
    }

    public boolean isInited(int platformId) {
        return mInited.contains(platformId);
    }

    public void login(Activity activity, final int platformId, final LoginListener listener) {
        String name = platformName(platformId);
        if (name.isEmpty()) {
            // The failure goes through the listener with code -1, so callers get every outcome by
            // callback and the listener must not be null.
            listener.onFail(platformId, -1, "unknown platform " + platformId);
            return;
        }
        // A login without an earlier init still records the id.
        if (!isInited(platformId)) {
            init(activity, platformId);
        }
        ZLThirdLogUtil.d("login " + name);
        // Each of the three outcomes is answered with platformId added, since SignInPlatform's
        // callback does not carry it.
        SignInPlatform.login(activity, name, new SignInPlatform.LoginCallback() {
            @Override
            public void onSuccess(String authCode, String token) {
                listener.onSuccess(platformId, authCode, token);
            }

            @Override
            public void onCancel() {
                listener.onCancel(platformId);
            }

            @Override
            public void onError(int code, String message) {
                listener.onFail(platformId, code, message);
            }
        });
    }

    public void share(Activity activity, final int platformId, int shareType, Map<String, String> params, final ShareListener listener) {
        String name = platformName(platformId);
        if (name.isEmpty()) {
            // State -1 marks an unknown platform; other states come from SignInPlatform.
            listener.onResult(platformId, -1, "unknown platform " + platformId);
            return;
        }
        ZLThirdLogUtil.d("share " + name + " type " + shareType);
        // Unlike login, share does not call init first.
        SignInPlatform.share(name, shareType, params, new SignInPlatform.ShareCallback() {
            @Override
            public void onResult(int state, String message) {
                listener.onResult(platformId, state, message);
            }
        });
    }

    /**
     * The platforms answer by callback here, so a result of another screen has nothing to hand on.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The result is only logged, not passed on.
        ZLThirdLogUtil.d("onActivityResult " + requestCode + " " + resultCode);
    }

    /**
     * Each known id maps to one lowercase name; the default "" is what callers test with isEmpty
     * to reject an id.
     */
    private static String platformName(int platformId) {
        switch (platformId) {
            case PLATFORM_FACEBOOK:
                return "facebook";
            case PLATFORM_GOOGLE:
                return "google";
            case PLATFORM_VK:
                return "vk";
            case PLATFORM_LINE:
                return "line";
            case PLATFORM_INSTAGRAM:
                return "instagram";
            case PLATFORM_TWITTER:
                return "twitter";
            case PLATFORM_KAKAO:
                return "kakao";
            case PLATFORM_GOOGLE_GAME:
                return "googlegame";
            default:
                return "";
        }
    }
}
