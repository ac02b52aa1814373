package com.fennolor.sdk.core.open;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.fennolor.sdk.core.param.OrderParams;

import java.util.HashMap;

/**
 * What a game calls on a channel's SDK, and the callbacks through which the results come back.
 */
public interface SDKInterface {

    /**
     * The game's callback: every result of the SDK, named ("onInit", "onLogin", "onLogout", "onPay", or the name of
     * an unprompted result such as "onBind" or "onRefreshAccountInfo") with its map.
     */
    interface ResultCallBack {
        void onResult(String functionName, HashMap<String, String> params);
    }

    /**
     * The answer of a custom action, named by the action (e.g. "onGetAppId"), with its map.
     */
    interface CustomActionCallBack {
        void onAction(String functionName, HashMap<String, String> params);
    }

    /**
     * Told when the SDK has handled a lifecycle call (e.g. "onPause").
     */
    interface CompleteCallBack {
        void onComplete(String functionName);
    }

    void init(Activity activity, ResultCallBack callBack);

    void login();

    void logout();

    void pay(OrderParams orderParams);

    String customAction(String functionName, HashMap<String, String> params, CustomActionCallBack customActionCallback);

    void onPause(CompleteCallBack callBack);

    void onResume(CompleteCallBack callBack);

    void onNewIntent(Intent intent, CompleteCallBack callBack);

    void onDestroy(CompleteCallBack callBack);

    void onActivityResult(int requestCode, int resultCode, Intent data, CompleteCallBack callBack);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, CompleteCallBack callBack);

    /**
     * @return whether the SDK handled the key
     */
    boolean onKeyDown(int keyCode, KeyEvent event, CompleteCallBack callBack);
}
