package com.fennolor.sdk.callback;

import java.util.HashMap;

/**
 * Result of a third-platform login that the SDK runs on its own (no login screen).
 */
public interface ZLThirdLoginCallBack {
    void onSuccess(HashMap<String, String> accountInfo);

    void onFail(String code, String msg);
}
