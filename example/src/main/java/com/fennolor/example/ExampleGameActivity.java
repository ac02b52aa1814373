package com.fennolor.example;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.epicgames.ue4.EngineCalls;
import com.fennolor.ZLUtility.ZLUtility;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.unisdk.FennolorAboardSDK;
import com.fennolor.work.download.SimpleClass;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The example game's activity, the game's part (here Robolectric is the Android host): it loads the engine (the
 * engine stand-in), initialises WorkManager, Firebase and Facebook as their start providers do, creates the channel SDK
 * (FennolorAboardSDK) and the engine utility (ZLUtility), inits the SDK, forwards its lifecycle and results to them,
 * and prints every result that comes back: the SDK's callbacks, custom action answers, lifecycle completions and key
 * answers (the engine stand-in prints the engine callbacks).
 */
public class ExampleGameActivity extends SimpleClass implements SDKInterface.ResultCallBack,
        SDKInterface.CustomActionCallBack, SDKInterface.CompleteCallBack {

    /** One result that came back: its name ("onInit", "onGetAppId", "onPause", ...) and its map. */
    public static final class Result {
        public final String name;
        public final HashMap<String, String> params;

        Result(String name, HashMap<String, String> params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    private static boolean engineLoaded = false;

    /** Every result, in the order it came. */
    public final List<Result> results = Collections.synchronizedList(new ArrayList<Result>());
    public final FennolorAboardSDK sdk = new FennolorAboardSDK();
    public ZLUtility utility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (ExampleGameActivity.class) {
            if (!engineLoaded) {
                EngineCalls.load();
                engineLoaded = true;
            }
        }
        try {
            // named: the Facebook meta-data leaves the host's processName unset, and WorkManager would take the game for
            // a secondary process and run no worker
            WorkManager.initialize(getApplicationContext(),
                    new Configuration.Builder().setDefaultProcessName(getPackageName()).build());
        } catch (IllegalStateException e) {
            // this process has it already
        }
        FirebaseApp.initializeApp(getApplicationContext());
        FacebookSdk.sdkInitialize(getApplicationContext());
        ZLUtility.onActivityCreate(this);
        utility = new ZLUtility(this);
        sdk.init(this, this);
    }

    /** Runs one of the SDK's custom actions; its return value comes back as a result named after the action. */
    public String customAction(String functionName, HashMap<String, String> params) {
        String value = sdk.customAction(functionName, params, this);
        HashMap<String, String> answer = new HashMap<>();
        answer.put("return", String.valueOf(value));
        record(functionName, answer);
        return value;
    }

    @Override
    public void onResult(String functionName, HashMap<String, String> params) {
        record(functionName, params);
    }

    @Override
    public void onAction(String functionName, HashMap<String, String> params) {
        record(functionName, params);
    }

    @Override
    public void onComplete(String functionName) {
        record(functionName, new HashMap<String, String>());
    }

    private void record(String functionName, HashMap<String, String> params) {
        Result result = new Result(functionName, params == null ? new HashMap<String, String>() : new HashMap<>(params));
        System.out.println("[game] " + result);
        results.add(result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(intent, this);
    }

    @Override
    protected void onDestroy() {
        sdk.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(requestCode, resultCode, data, this);
        ZLUtility.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        ZLUtility.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** The SDK answers a key first; what it leaves is the game's. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = sdk.onKeyDown(keyCode, event, this);
        HashMap<String, String> answer = new HashMap<>();
        answer.put("keyCode", KeyEvent.keyCodeToString(keyCode));
        answer.put("handled", String.valueOf(handled));
        record("onKeyDown", answer);
        return handled || super.onKeyDown(keyCode, event);
    }
}
