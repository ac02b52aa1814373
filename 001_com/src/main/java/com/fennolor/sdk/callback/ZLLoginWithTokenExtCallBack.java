package com.fennolor.sdk.callback;

import java.util.HashMap;

/**
 * Result of a token login that reports to its caller instead of showing dialogs.
 */
public interface ZLLoginWithTokenExtCallBack {
    void onSuccess(HashMap<String, String> accountInfo);

    void onFail(HashMap<String, String> error);
}
