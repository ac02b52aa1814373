package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Base of the SDK's screens: each joins the SDK's activity stack while it lives, and finishAll
 * closes them all.
 */
public class ZLSDKActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FennoLorSDK.addActivity(this);
        FennoLorSDK.setActivityScreenOrientation(this);
    }

    @Override
    protected void onDestroy() {
        FennoLorSDK.finishActivity(this);
        super.onDestroy();
    }

    /**
     * Shows the screen's layout, named base + the SDK's layout suffix.
     */
    protected void setContentLayout(String base) {
        setContentView(FennoLorSDK.getResourceId(base + FennoLorSDK.getLayoutPostfix(), "layout"));
    }

    /**
     * The view with the id of that name, null when the layout has none.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(String idName) {
        return (T) findViewById(FennoLorSDK.getResourceId(idName));
    }

    /**
     * Runs action when the view of that name is clicked (nothing when the layout lacks it).
     */
    protected void onClick(String idName, View.OnClickListener action) {
        View v = view(idName);
        if (v != null) {
            v.setOnClickListener(action);
        }
    }

    public static void finishAll() {
        FennoLorSDK.clearActivitys();
    }
}
