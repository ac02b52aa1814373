package com.fennolor.sdk.callback;

import java.util.HashMap;

/**
 * Result of binding a third platform to an account by token.
 */
public interface ZLBindThirdPlatformWithTokenExtCallBack {
    void onSuccess(HashMap<String, String> accountInfo);

    void onFail(HashMap<String, String> error);
}
