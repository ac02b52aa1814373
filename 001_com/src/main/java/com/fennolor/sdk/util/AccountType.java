/*
 * Integer codes for account types as the server sends them in usertype and showtype, with the
 * guest test and the drawable name used to show each type.
 */
package com.fennolor.sdk.util;

/**
 * Account types (the server's usertype / showtype): below 4 a Fennolor account, 4 a guest, and
 * the third platforms as ZLUIConfig.getPlatformByUserType names them.
 */
public class AccountType {
    public static final int TYPE_GUEST = 4;
    public static final int TYPE_FACEBOOK = 6;
    public static final int TYPE_GOOGLE = 7;
    public static final int TYPE_VK = 8;
    public static final int TYPE_LINE = 12;
    public static final int TYPE_INSTAGRAM = 13;
    public static final int TYPE_TWITTER = 14;
    public static final int TYPE_KAKAO = 16;
    public static final int TYPE_GOOGLE_GAME = 17;

    /**
     * Only type 4 counts as guest; AccountSaveInfo.isCurGuest relies on this test.
     */
    public static boolean isGuestUser(int accountType) {
        return accountType == TYPE_GUEST;
    }

    /**
     * The name of the drawable that shows an account of this type.
     */
    public static String getShowTypeIcon(int showType) {
        // Unlisted types, including 0 from an unreadable usertype, fall to the default Fennolor
        // user icon.
        switch (showType) {
            case TYPE_GUEST:
                return "zl_sdk_switch_account_guest_icon";
            case TYPE_FACEBOOK:
                return "zl_sdk_switch_account_facebook_icon";
            case TYPE_GOOGLE:
                return "zl_sdk_switch_account_google_icon";
            case TYPE_VK:
                return "zl_sdk_switch_account_vk_icon";
            case TYPE_LINE:
                return "zl_sdk_switch_account_line_icon";
            case TYPE_INSTAGRAM:
                return "zl_sdk_switch_account_instagram_icon";
            case TYPE_TWITTER:
                return "zl_sdk_switch_account_twitter_icon";
            case TYPE_KAKAO:
                return "zl_sdk_switch_account_kakao_icon";
            case TYPE_GOOGLE_GAME:
                return "zl_sdk_switch_account_google_game_icon";
            default:
                return "zl_sdk_switch_fennolor_account_user_icon";
        }
    }
}
