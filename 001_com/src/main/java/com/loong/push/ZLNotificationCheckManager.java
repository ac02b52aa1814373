/*
 * Schedules local notifications for the game and reports each step to a listener.
 * checkAndShowNotification stores a record in ZLNotificationDB and sets an alarm whose broadcast,
 * one per id, goes to ZLNotificationReceiver; deleting cancels the alarm, any shown notification
 * and the record. Permission and settings checks answer through a separate static listener with
 * the SET_ codes. The activity callbacks must be forwarded here for those answers and for click
 * reports. The database opens lazily and shutdownResource closes it, after which db() opens a new
 * one.
 */
package com.loong.push;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.loong.push.listeners.ZLNotificationCheckListener;
import com.loong.push.listeners.ZLNotificationSetListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Local notifications at a time the game gives (an exact alarm when allowed), kept in a small
 * database until they fire; notification and exact-alarm permissions and their settings pages.
 */
public class ZLNotificationCheckManager {
    private static final String TAG = "ZLNotificationCheck";
    /**
     * Type values handed to the check listener; checkAndShowNotification reports whatever type it
     * was given.
     */
    public static final int TYPE_ADD = 1000;
    public static final int TYPE_SQL = 1001;
    public static final int TYPE_UPDATE = 1002;
    public static final int TYPE_CLICK = 1003;
    public static final int TYPE_DELETE = 1004;
    /**
     * States sent to the static set listener; they share values with the TYPE_ codes but go to a
     * different listener.
     */
    public static final int SET_NOTIFICATION_OFF = 1001;
    public static final int SET_NOTIFICATION_ON = 1002;
    public static final int SET_ALARM_ALLOWED = 1003;
    public static final int SET_ALARM_DENIED = 1004;
    /**
     * Action and extra of the alarm broadcast; reportClick looks for EXTRA_ID on the activity's
     * intent.
     */
    static final String ACTION_SHOW = "com.loong.push.SHOW_NOTIFICATION";
    static final String EXTRA_ID = "zl_notification_id";
    /**
     * Request codes that onActivityResult and onRequestPermissionsResult use to tell their answers
     * apart.
     */
    private static final int REQUEST_PERMISSION = 20001;
    private static final int REQUEST_NOTIFICATION_SETTINGS = 20002;
    private static final int REQUEST_ALARM_SETTINGS = 20003;

    /**
     * Volatile for the double-checked locking in getInstance and for the unlocked reads in
     * onNotificationShown and openDb.
     */
    private static volatile ZLNotificationCheckManager single;
    /**
     * Static, so it can be set before any instance exists and used from the static setState.
     */
    private static ZLNotificationSetListener sSetListener;
    private final Context mContext;
    private ZLNotificationDB mDb;
    private ZLNotificationCheckListener mListener;

    private ZLNotificationCheckManager(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the activity.
        mContext = context.getApplicationContext();
    }

    /**
     * The activity matters only on the first call; later calls return the same instance whatever
     * they pass.
     */
    public static ZLNotificationCheckManager getInstance(Activity activity) {
        if (single == null) {
            synchronized (ZLNotificationCheckManager.class) {
                if (single == null) {
                    single = new ZLNotificationCheckManager(activity);
                }
            }
        }
        return single;
    }

    public static void setZLNotificationSetListener(ZLNotificationSetListener listener) {
        sSetListener = listener;
    }

    public void setZLNotificationCheckListener(ZLNotificationCheckListener listener) {
        mListener = listener;
    }

    /**
     * Synchronized with shutdownResource so a close cannot race a lazy open.
     */
    private synchronized ZLNotificationDB db() {
        if (mDb == null) {
            mDb = new ZLNotificationDB(mContext);
        }
        return mDb;
    }

    /**
     * type 1000 adds, 1002 updates (both store and schedule). params: notificationId (an integer),
     * title, content, triggerTime (ms since 1970; missing or past shows it at once). The answer
     * carries "state" "0", or "-1" with no valid id.
     */
    public void checkAndShowNotification(int type, HashMap<String, String> params) {
        // The answer echoes every parameter, with state added.
        Map<String, String> result = new HashMap<>(params);
        int id;
        long triggerTime;
        try {
            // A missing id gives parseInt(null), which also throws NumberFormatException and so
            // takes the -1 path.
            id = Integer.parseInt(params.get(ZLNotificationDB.KEY_ID));
            String time = params.get(ZLNotificationDB.KEY_TIME);
            // A missing or empty time becomes 0, which the clamp below turns into now.
            triggerTime = time == null || time.isEmpty() ? 0 : Long.parseLong(time);
        } catch (NumberFormatException e) {
            Log.w(TAG, "checkAndShowNotification " + params, e);
            result.put("state", "-1");
            report(type, result);
            return;
        }
        db().save(id, params.get(ZLNotificationDB.KEY_TITLE), params.get(ZLNotificationDB.KEY_CONTENT), triggerTime);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // A past time fires at once: a triggerTime of 0 or one in the past becomes the current
        // time.
        long at = Math.max(triggerTime, System.currentTimeMillis());
        // Without the exact-alarm permission on Android 12+, set lets the system defer the alarm.
        // A repeated id replaces its earlier alarm, since alarmIntent builds a matching
        // PendingIntent.
        if (canScheduleExactAlarms(alarmManager)) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, alarmIntent(id));
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, at, alarmIntent(id));
        }
        result.put("state", "0");
        report(type, result);
    }

    public void deleteAllNotificationOrAlarm() {
        // Each id in the database is cancelled with its own delete report; cancelAll then also
        // clears shown notifications that have no record.
        for (int id : db().ids()) {
            deleteNotificationOrAlarmByNotificationId(id);
        }
        NotificationManagerCompat.from(mContext).cancelAll();
    }

    /** Cancels the alarm and the notification shown for this id. */
    public void deleteNotificationOrAlarmByNotificationId(int notificationId) {
        // Read before the delete so the report can carry the stored values.
        Map<String, String> record = db().get(notificationId);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // alarmIntent rebuilds a PendingIntent with the same request code, action and component,
        // so cancel matches the scheduled alarm.
        alarmManager.cancel(alarmIntent(notificationId));
        NotificationManagerCompat.from(mContext).cancel(notificationId);
        db().delete(notificationId);
        Map<String, String> result = record != null ? record : new HashMap<>();
        result.put(ZLNotificationDB.KEY_ID, String.valueOf(notificationId));
        // State 1 means no record was stored for this id; the cancels still ran.
        result.put("state", record != null ? "0" : "1");
        report(TYPE_DELETE, result);
    }

    /** Asks for the notification permission (Android 13+), else opens the app's notification settings. */
    public void openNotificationsPermission(Activity activity) {
        // On Android 13+ without the permission, the system dialog answers in
        // onRequestPermissionsResult; otherwise the settings page opens and onActivityResult
        // checks again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_PERMISSION);
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivityForResult(intent, REQUEST_NOTIFICATION_SETTINGS);
    }

    /**
     * Returns nothing; the answer goes to the set listener as SET_NOTIFICATION_ON or
     * SET_NOTIFICATION_OFF.
     */
    public void areNotificationsEnabled() {
        boolean enabled = NotificationManagerCompat.from(mContext).areNotificationsEnabled();
        setState(enabled ? SET_NOTIFICATION_ON : SET_NOTIFICATION_OFF);
    }

    public void getIsAlarmAccurateReminderPermission(Activity activity) {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        setState(canScheduleExactAlarms(alarmManager) ? SET_ALARM_ALLOWED : SET_ALARM_DENIED);
    }

    /** The exact-alarm settings page (Android 12+); below that exact alarms are always allowed. */
    public void openAlarmSettingPage(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, REQUEST_ALARM_SETTINGS);
        } else {
            // There is no page to open, so the state is reported at once.
            setState(SET_ALARM_ALLOWED);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not used; each state is read again from the system.
        if (requestCode == REQUEST_NOTIFICATION_SETTINGS) {
            areNotificationsEnabled();
        } else if (requestCode == REQUEST_ALARM_SETTINGS) {
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            setState(canScheduleExactAlarms(alarmManager) ? SET_ALARM_ALLOWED : SET_ALARM_DENIED);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            // An empty grantResults, as for an interrupted request, counts as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            setState(granted ? SET_NOTIFICATION_ON : SET_NOTIFICATION_OFF);
        }
    }

    /**
     * A new intent and a resume both check the intent for a click mark; the mark is removed after
     * the first report, so the same intent is not reported twice.
     */
    public void onNewIntent(Intent intent) {
        reportClick(intent);
    }

    public void onResume(Activity activity, Intent intent) {
        reportClick(intent);
    }

    /**
     * After closing, the next db() call opens a fresh database.
     */
    public synchronized void shutdownResource() {
        if (mDb != null) {
            mDb.close();
            mDb = null;
        }
    }

    /** The game was opened from one of its notifications: reported once, then the mark is removed. */
    private void reportClick(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_ID)) {
            return;
        }
        Map<String, String> result = new HashMap<>();
        // hasExtra above ensured the extra exists, so 0 appears only when it is not an int.
        result.put(ZLNotificationDB.KEY_ID, String.valueOf(intent.getIntExtra(EXTRA_ID, 0)));
        result.put(ZLNotificationDB.KEY_TITLE, intent.getStringExtra(ZLNotificationDB.KEY_TITLE));
        result.put(ZLNotificationDB.KEY_CONTENT, intent.getStringExtra(ZLNotificationDB.KEY_CONTENT));
        // Removing the mark keeps a later onResume with the same intent from reporting the click
        // again.
        intent.removeExtra(EXTRA_ID);
        report(TYPE_CLICK, result);
    }

    /** Called by the receiver when an alarm has shown its notification. */
    static void onNotificationShown(Map<String, String> record) {
        // Read once into a local; before any getInstance call the report is dropped.
        ZLNotificationCheckManager manager = single;
        if (manager != null) {
            manager.report(TYPE_SQL, record);
        }
    }

    static ZLNotificationDB openDb(Context context) {
        ZLNotificationCheckManager manager = single;
        // Without an instance, a new database object is returned and not kept here.
        return manager != null ? manager.db() : new ZLNotificationDB(context);
    }

    private PendingIntent alarmIntent(int id) {
        Intent intent = new Intent(mContext, ZLNotificationReceiver.class);
        intent.setAction(ACTION_SHOW);
        intent.putExtra(EXTRA_ID, id);
        // Request code id keeps one PendingIntent per notification; FLAG_UPDATE_CURRENT refreshes
        // the extras of an existing one, and Android 12+ requires a mutability flag.
        return PendingIntent.getBroadcast(mContext, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static boolean canScheduleExactAlarms(AlarmManager alarmManager) {
        // Before Android 12, exact alarms need no permission, so this is true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms();
    }

    private void report(int type, Map<String, String> result) {
        Log.i(TAG, "report " + type + " " + result);
        // Without a listener, the result is only logged.
        if (mListener != null) {
            mListener.onListener(type, result);
        }
    }

    private static void setState(int state) {
        Log.i(TAG, "setState " + state);
        if (sSetListener != null) {
            sSetListener.onListener(state);
        }
    }

    /**
     * Channels exist from Android 8; the app's label names this one, and creating an existing id
     * again does not add a second channel.
     */
    static void createChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new android.app.NotificationChannel(channelId,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
