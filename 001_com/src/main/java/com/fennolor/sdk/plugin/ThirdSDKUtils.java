package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sharesdk.ZLThirdParty;

import java.util.Map;

/**
 * The third platforms by the names the SDK and its server use, and the SDK's steps around their
 * login (then the SDK server's third-account login or bind) and share.
 */
public class ThirdSDKUtils {
    public static final String PLATFORM_ZL = "fennolor";
    public static final String PLATFORM_FB = "facebook";
    public static final String PLATFORM_GP = "googleplay";
    public static final String PLATFORM_GPG = "gpg";
    public static final String PLATFORM_VK = "vk";
    public static final String PLATFORM_LINE = "line";
    public static final String PLATFORM_INSTAGRAM = "instagram";
    public static final String PLATFORM_KAKAO = "kakao";
    public static final String PLATFORM_TWITTER = "twitter";

    /**
     * The ZLThirdParty id of the platform, -1 for Fennolor or an unknown name.
     */
    public static int getPlatformId(String platform) {
        if (PLATFORM_FB.equals(platform)) return ZLThirdParty.PLATFORM_FACEBOOK;
        if (PLATFORM_GP.equals(platform)) return ZLThirdParty.PLATFORM_GOOGLE;
        if (PLATFORM_GPG.equals(platform)) return ZLThirdParty.PLATFORM_GOOGLE_GAME;
        if (PLATFORM_VK.equals(platform)) return ZLThirdParty.PLATFORM_VK;
        if (PLATFORM_LINE.equals(platform)) return ZLThirdParty.PLATFORM_LINE;
        if (PLATFORM_INSTAGRAM.equals(platform)) return ZLThirdParty.PLATFORM_INSTAGRAM;
        if (PLATFORM_KAKAO.equals(platform)) return ZLThirdParty.PLATFORM_KAKAO;
        if (PLATFORM_TWITTER.equals(platform)) return ZLThirdParty.PLATFORM_TWITTER;
        return -1;
    }

    public static void initThirdSDK(Activity activity, String platform) {
        boolean inited = ZLThirdParty.getInstance().init(activity, getPlatformId(platform));
        ZLLog.getInstance().d("ThirdSDKUtils initThirdSDK " + platform + " " + inited);
    }

    /**
     * Signs in on the platform; its code and token then log in (or bind, when
     * FennoLorSDK.is_bind_account_flag is set) at the SDK server. A cancel or failure goes to the
     * SDK's own third-login callback when one waits, else to the user.
     */
    public static void thirdLogin(final Activity activity, final String platform) {
        ZLLog.getInstance().i("40000008", "{platform=" + platform + "}");
        ZLThirdParty.getInstance().login(activity, getPlatformId(platform), new ZLThirdParty.LoginListener() {
            @Override
            public void onSuccess(int platformId, String authCode, String token) {
                ZLLog.getInstance().d("ThirdSDKUtils thirdLogin success " + platform);
                FennoLorSDK.checkSignature(new ThirdSDKGetSignCallbackListener(activity, authCode, token, platform));
            }

            @Override
            public void onCancel(int platformId) {
                ZLLog.getInstance().d("ThirdSDKUtils thirdLogin cancel " + platform);
                if (FennoLorSDK.mZLThirdLoginCallBack != null) {
                    FennoLorSDK.mZLThirdLoginCallBack.onFail(String.valueOf(ZLSDKStatusCode.LOGIN_CANCEL.getCode()), "login cancel");
                } else {
                    FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_login_cancel"));
                }
            }

            @Override
            public void onFail(int platformId, int code, String msg) {
                ZLLog.getInstance().w("40000009", "{platform=" + platform + ",code=" + code + ",msg=" + msg + "}");
                if (FennoLorSDK.mZLThirdLoginCallBack != null) {
                    FennoLorSDK.mZLThirdLoginCallBack.onFail(String.valueOf(code), msg);
                } else {
                    FennoLorSDK.showDailogError(activity, FennoLorSDK.getResourceString("error_msg_login_error"), "", null);
                }
            }
        });
    }

    /**
     * Shares on the platform; the result goes to the share listener given to the SDK.
     */
    public static void shareGameWithType(Activity activity, Map<String, String> shareParams, final String platform, int shareType) {
        ZLThirdParty.getInstance().share(activity, getPlatformId(platform), shareType, shareParams, new ZLThirdParty.ShareListener() {
            @Override
            public void onResult(int platformId, int state, String msg) {
                ZLLog.getInstance().i("11000002", "{platform=" + platform + ",state=" + state + "}");
                if (FennoLorSDK.mShareListener != null) {
                    FennoLorSDK.mShareListener.onResponse(state, platform, msg);
                }
            }
        });
    }
}
