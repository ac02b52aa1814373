/*
 * Each test drives the SDK only through custom actions via call(). It checks the synchronous
 * return string, then waits with await() for the named map the SDK posts to what the game hears.
 * Where the SDK hands work to Android, the test plays the system's part through Robolectric
 * shadows: it fires scheduled alarms, clicks dialog buttons, builds the activities that were
 * started and sends PendingIntents. await() removes the earliest matching entry, so repeated
 * awaits for one name read successive callbacks in order. Where the SDK reports only to the log,
 * logged() checks ShadowLog instead.
 */
package com.fennolor.unisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dravovik.crashsight.CrashReporter;
import com.fennolor.browser.ZLBrowserActivity;
import com.fennolor.unisdk.configs.FennolorAbroadThirdPlatformConfig;
import com.google.firebase.messaging.RemoteMessage;
import com.zalmemex.firebaseplugin.services.ZLFirebase;
import com.zalmemex.systemsharesdk.utils.ZLSystemShareReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * FennolorAboardSDK's custom actions, one group a test, as the game calls them after init.
 */
public class PluginActionsTest extends AboardGameTest {

    @Test
    public void initHandsOnTheHttpStatesAndTheFirebaseMessages() throws Exception {
        // This state was posted during init in setUp, so it is already waiting in the heard list.
        HashMap<String, String> state = await("onHttpConnectState");
        assertTrue(state.get("url"), state.get("url").startsWith("https://localhost:3443/"));
        assertEquals("0", state.get("state"));

        // Builds the messaging service directly and calls its callbacks, as the system would on a
        // new token or message.
        ZLFirebase service = Robolectric.buildService(ZLFirebase.class).create().get();
        service.onNewToken("token-1");
        assertEquals("token-1", await("onRefreshFirebaseToken").get("token"));
        // Each data entry of the message shows up as a key in the callback map, here gift=7.
        service.onMessageReceived(new RemoteMessage.Builder("1234567890@fcm.googleapis.com").addData("gift", "7").build());
        assertEquals("7", await("onFirebaseNotification").get("gift"));
    }

    @Test
    public void appsFlyerIdAndInviteLink() throws Exception {
        // The id is both returned at once and posted as onGetAppsFlyerId, and the two must agree.
        String id = call("getAppsFlyerId");
        assertFalse(id.isEmpty());
        assertEquals(id, await("onGetAppsFlyerId").get("appsFlyerId"));

        // no OneLink id: answered flag 3 without a request
        call("generateAppsFlyerInviteLink", "channel", "mail");
        assertEquals("3", await("onGenerateAppsFlyerInviteLink").get("flag"));
    }

    @Test
    public void appsFlyerOffDoesNothing() throws Exception {
        // Reflection reaches the singleton's private JSONObject to switch the platform off in
        // place; newProcess does not reset this singleton, so the finally block has to restore it
        // for later tests.
        Field support = FennolorAbroadThirdPlatformConfig.class.getDeclaredField("mSupport");
        support.setAccessible(true);
        JSONObject platforms = (JSONObject) support.get(FennolorAbroadThirdPlatformConfig.getInstance(game));
        platforms.put("AppsFlyer", false);
        try {
            // With the platform off, both actions return an empty string and post no callback.
            assertEquals("", call("getAppsFlyerId"));
            assertEquals("", call("sendAppsFlyerEvent", "eventName", "purchase"));
            assertFalse(names().toString(), names().contains("onGetAppsFlyerId"));
        } finally {
            platforms.put("AppsFlyer", true);
        }
    }

    @Test
    public void firebaseTopicTokenAndPrediction() throws Exception {
        call("firebaseSubscribeToTopic");
        // The callback's result value is itself a JSON string carrying isSuccess.
        assertFalse(new JSONObject(await("onFirebaseSubscribeToTopic").get("result")).getBoolean("isSuccess"));

        // no Google Play services on this device: the token request fails
        call("refreshFirebaseToken");
        HashMap<String, String> token = await("onRefreshFirebaseToken");
        assertEquals("", token.get("token"));
        assertTrue(token.get("result"), token.get("result").contains("MISSING_INSTANCEID_SERVICE"));

        // the defaults say predict_churn is false: no event; an unknown prediction sends its event
        assertEquals("1", call("checkPrediction", "checkPredictionName", "predict_churn"));
        assertEquals("0", call("checkPrediction", "checkPredictionName", "predict_churn", "sendEventName", "churn_offer"));
        assertTrue(logged("checkPrediction checkPredictionName failed!"));
        assertFalse(logged("eventName=churn_offer"));
        assertEquals("0", call("checkPrediction", "checkPredictionName", "predict_spend", "sendEventName", "spend_offer"));
        assertTrue(logged("eventName=spend_offer"));
    }

    @Test
    public void crashlyticsKeysAndLog() {
        assertEquals("0", call("setUserIdentifier", "userId", "u-1"));
        assertEquals("0", call("setCrashObjectValue", "stage", "3"));
        assertEquals("0", call("setCustomCrashLog", "message", "boss fight"));
        // Leaving out message makes the action fail with "1".
        assertEquals("1", call("setCustomCrashLog"));
    }

    @Test
    public void crashSightRecordsWhatTheGameSends() {
        call("setCrashSightUserId", "userId", "u-1");
        call("crashSightException", "category", "3", "type", "LuaError", "message", "nil value", "stack", "main.lua:7", "scene", "boss");
        call("crashSightLog", "level", "2", "tag", "net", "message", "timeout");
        call("crashSightTestCrash", "crashType", "anr");
        // The init record comes from setUp's SDK init, not from anything this test calls.
        assertTrue(CrashReporter.getRecords().contains("init:crashsight-test debug=true"));
        assertTrue(CrashReporter.getRecords().contains("userId:u-1"));
        // The recorded category (4) and level (5) in the next check differ from the ones sent (3
        // and 2), so the SDK converts them before reporting.
        assertTrue(CrashReporter.getRecords().contains("exception:4 LuaError nil value main.lua:7 {scene=boss}"));
        assertTrue(CrashReporter.getRecords().contains("log:5 net timeout"));
        assertTrue(CrashReporter.getRecords().contains("testCrash:anr"));
    }

    @Test
    public void consentIsAskedOnceAndAppliedToFirebase() {
        call("usercentricsInit");
        AlertDialog banner = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("consent banner", banner);
        // Clicking the positive button accepts consent, which the SDK applies to Firebase and
        // reports only in the log.
        banner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(logged("google analytics set consent status : true"));

        // the stored decision is applied without asking again
        ShadowAlertDialog.reset();
        call("usercentricsInit");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void adShownWithItsEvents() throws Exception {
        // Showing an ad before ironSourceInit returns null.
        assertNull(call("ironSourceAdsShow", "adsType", "ironSourceRewardedVideo", "adsId", "Main"));
        call("ironSourceInit");
        assertEquals("loaded", await("onIronSourceRewardedVideo").get("event"));
        call("ironSourceAddImpressionDataListener");
        assertEquals("true", call("ironSourceCustomAction", "methodName", "isRewardedVideoAvailable"));

        call("ironSourceAdsShow", "adsType", "ironSourceRewardedVideo", "adsId", "Main");
        // Showing the ad posts opened with the placement, then an impression event for the
        // rewarded-video unit.
        HashMap<String, String> opened = await("onIronSourceRewardedVideo");
        assertEquals("opened", opened.get("event"));
        assertEquals("Main", opened.get("placement"));
        assertEquals("REWARDED_VIDEO", await("onIronSourceAddImpressionDataListener").get("adUnit"));
        Dialog ad = ShadowDialog.getLatestDialog();
        // Pressing the ad dialog's Close button produces rewarded and then closed, in that order.
        close(ad.getWindow().getDecorView());
        assertEquals("rewarded", await("onIronSourceRewardedVideo").get("event"));
        assertEquals("closed", await("onIronSourceRewardedVideo").get("event"));

        call("ironSourceAdvancedSettings", "methodName", "setSegment", "level", "5");
        HashMap<String, String> segment = await("onIronSourceAdvancedSettings");
        assertEquals("onSetSegment", segment.get("methodBackName"));
        assertEquals("5", segment.get("level"));
    }

    /**
     * Walks the view tree depth-first and clicks every Button whose text is "Close", idling after
     * each click.
     */
    private static void close(View view) {
        if (view instanceof Button && "Close".contentEquals(((Button) view).getText())) {
            view.performClick();
            idle();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) close(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void notificationScheduledFiredClickedAndDeleted() throws Exception {
        // One minute ahead; the alarm must be scheduled at exactly this time.
        long at = System.currentTimeMillis() + 60000;
        call("checkAndShowNotification", "notificationType", "addNotification", "notificationId", "7",
                "title", "Energy full", "content", "Come back", "triggerTime", String.valueOf(at));
        assertEquals("addNotification", await("ZLLocalNotification").get("notificationType"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(at, alarm.getTriggerAtMs());
        // Sends the alarm's PendingIntent as the system would at trigger time, which shows the
        // notification and reports sqlNotification.
        alarm.operation.send();
        idle();
        HashMap<String, String> fired = await("ZLLocalNotification");
        assertEquals("sqlNotification", fired.get("notificationType"));
        assertEquals("Energy full", fired.get("title"));

        // The notification id given to the action, 7, is the id it is posted under.
        Notification shown = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertNotNull(shown);
        // Hands the notification's content intent back through onNewIntent, the way a tap would
        // reopen the game.
        sdk.onNewIntent(shadowOf(shown.contentIntent).getSavedIntent(), null);
        HashMap<String, String> clicked = await("ZLLocalNotification");
        assertEquals("clickNotification", clicked.get("notificationType"));
        assertEquals("Come back", clicked.get("content"));

        // A malformed id like "7a" returns null, and no delete is reported for it.
        assertNull(call("deleteNotificationOrAlarmByNotificationId", "notificationId", "7a"));
        call("deleteNotificationOrAlarmByNotificationId", "notificationId", "7");
        assertEquals("deleteNotification", await("ZLLocalNotification").get("notificationType"));
        assertNull(shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7));

        call("areNotificationsEnabled");
        // The enabled check answers under a separate name, ZLLocalNotificationSet.
        assertEquals("true", await("ZLLocalNotificationSet").get("isAllowed"));
    }

    @Test
    public void browserOpensTheUrlAndReportsItsClose() throws Exception {
        // With no url the action answers flag -1 and opens nothing.
        call("openUrl");
        assertEquals("-1", await("onOpenUrl").get("flag"));

        call("openUrl", "url", "https://localhost:3443/notice");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ZLBrowserActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the started intent, so the browser activity is built from it
        // here to run its lifecycle.
        ActivityController<ZLBrowserActivity> browser = Robolectric.buildActivity(ZLBrowserActivity.class, started).setup();
        HashMap<String, String> opened = await("onOpenUrl");
        assertEquals("0", opened.get("flag"));
        assertEquals("https://localhost:3443/notice", opened.get("url"));
        // Destroying the browser reports flag 1.
        browser.pause().stop().destroy();
        assertEquals("1", await("onOpenUrl").get("flag"));
    }

    @Test
    public void systemShareSendsTheFileAndReportsTheChoice() throws Exception {
        // A path with no file answers flag 2.
        call("shareSystemSDK", "shareType", "shareImage", "shareImagePath", "/nowhere.png");
        assertEquals("2", await("onShareSystemSDK").get("flag"));

        File picture = new File(game.getExternalFilesDir("shots"), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Clears earlier starts so the next started activity is the share chooser.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        call("shareSystemSDK", "shareType", "shareImage", "shareImagePath", picture.getPath());
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser wraps the actual send intent under EXTRA_INTENT, and that intent carries the
        // content URI from the file provider.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.fennolor.unisdk.test.zlsystemshare.fileprovider", stream.getAuthority());

        // the user picks an app: the chooser calls the share receiver back
        PendingIntent.getBroadcast(game, 100001, new Intent(game, ZLSystemShareReceiver.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).send();
        // Idling lets the broadcast reach the share receiver, which then reports flag 0.
        idle();
        assertEquals("0", await("onShareSystemSDK").get("flag"));
    }

    @Test
    public void reviewFlowIsAnswered() throws Exception {
        call("googleReviewInApp");
        long end = System.currentTimeMillis() + 30000;
        // The review flow answers asynchronously and only to the log, so the test polls for up to
        // 30 s.
        while (!logged("google review") && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        // no Play Store on this device: the review request fails
        assertTrue(logged("google review error : "));
    }
}
