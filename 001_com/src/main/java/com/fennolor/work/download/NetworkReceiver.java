/*
 * Forwards every broadcast it receives, whatever its action, to the download manager singleton's
 * connectivity handler along with the receiving context.
 */
package com.fennolor.work.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AzureDownloadsManager.getInstance().onNetworkConnectivityActionReceive(context);
    }
}
