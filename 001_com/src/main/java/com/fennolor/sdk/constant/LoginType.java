package com.fennolor.sdk.constant;

/**
 * How autoLogin logs in when no account is saved: as guest, or through Google Play Games.
 */
public enum LoginType {
    GUEST,
    GOOGLE_GAME
}
