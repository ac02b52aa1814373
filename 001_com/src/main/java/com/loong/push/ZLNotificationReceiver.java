/*
 * Handles the alarm broadcast for one local notification. It reads the id from the intent, loads
 * that record from ZLNotificationDB and deletes it, then posts a notification that launches the
 * app with the id, title and content as extras. Because the record is removed first, a repeated
 * broadcast for the same id finds nothing and only logs. Last,
 * ZLNotificationCheckManager.onNotificationShown gets the record map.
 */
package com.loong.push;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Map;

/**
 * A local notification's alarm: shows the stored notification, which opens the game when clicked,
 * and removes its record.
 */
public class ZLNotificationReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "zl_local_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action, including a null one, are ignored.
        if (!ZLNotificationCheckManager.ACTION_SHOW.equals(intent.getAction())) {
            return;
        }
        // A missing id extra reads as 0, which then looks up row 0.
        int id = intent.getIntExtra(ZLNotificationCheckManager.EXTRA_ID, 0);
        ZLNotificationDB db = ZLNotificationCheckManager.openDb(context);
        Map<String, String> record = db.get(id);
        if (record == null) {
            Log.w("ZLNotificationReceiver", "no notification " + id);
            return;
        }
        // Deleting before posting means the record is gone even if notify below fails.
        db.delete(id);
        ZLNotificationCheckManager.createChannel(context, CHANNEL_ID);

        // Null when the package has no launcher activity; the fallback intent then names only the
        // package.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            launch = new Intent();
            launch.setPackage(context.getPackageName());
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launch.putExtra(ZLNotificationCheckManager.EXTRA_ID, id);
        launch.putExtra(ZLNotificationDB.KEY_TITLE, record.get(ZLNotificationDB.KEY_TITLE));
        launch.putExtra(ZLNotificationDB.KEY_CONTENT, record.get(ZLNotificationDB.KEY_CONTENT));
        // The notification id is also the request code, so each id gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT puts the new extras into an existing one for that id.
        PendingIntent content = PendingIntent.getActivity(context, id, launch,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // An icon of 0 means the app sets none, so the platform's info icon is used.
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(record.get(ZLNotificationDB.KEY_TITLE))
                .setContentText(record.get(ZLNotificationDB.KEY_CONTENT))
                .setContentIntent(content)
                .setAutoCancel(true);
        try {
            // Posting under the same id replaces a notification already shown with it; a
            // SecurityException from missing permission is logged, and the shown callback still
            // runs.
            NotificationManagerCompat.from(context).notify(id, builder.build());
        } catch (SecurityException e) {
            Log.w("ZLNotificationReceiver", "notification permission missing", e);
        }
        ZLNotificationCheckManager.onNotificationShown(record);
    }
}
