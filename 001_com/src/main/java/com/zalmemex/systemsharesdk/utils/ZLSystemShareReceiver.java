/*
 * Receives the broadcast sent once the user picks a target in the share chooser, logs the chosen
 * component and reports flag 0 to the listener that ZLSystemShareManager currently holds.
 */
package com.zalmemex.systemsharesdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalmemex.systemsharesdk.ZLSystemShareManager;
import com.zalmemex.systemsharesdk.listeners.ZLSystemShareListener;

/**
 * The share chooser's result: the user picked an app to share to (flag 0).
 */
public class ZLSystemShareReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(ZLSystemShareManager.TAG, "share target chosen: " + intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT));
        ZLSystemShareListener listener = ZLSystemShareManager.getListener();
        // With no listener registered, the choice is only logged and nothing is reported.
        if (listener != null) {
            listener.onListener(0);
        }
    }
}
