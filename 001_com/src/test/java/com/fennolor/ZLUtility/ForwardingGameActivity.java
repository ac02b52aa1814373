package com.fennolor.ZLUtility;

import android.content.Intent;

import com.epicgames.ue4.GameActivity;

/**
 * The game's part in the tests: the engine's activity, forwarding activity and permission results to ZLUtility.
 */
public class ForwardingGameActivity extends GameActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZLUtility.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ZLUtility.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
