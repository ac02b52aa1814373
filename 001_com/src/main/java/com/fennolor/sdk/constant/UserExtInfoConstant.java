package com.fennolor.sdk.constant;

/**
 * The game's extra user information, sent as ext_info with the account requests.
 */
public class UserExtInfoConstant {
    private static String userAuanyExtInfoStr = "";

    public static String getUserAuanyExtInfoStr() {
        return userAuanyExtInfoStr;
    }

    public static void setUserAuanyExtInfoStr(String extInfoStr) {
        userAuanyExtInfoStr = extInfoStr == null ? "" : extInfoStr;
    }
}
