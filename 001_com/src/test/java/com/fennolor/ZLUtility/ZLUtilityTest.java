/*
 * Drives the utility through the inherited action helper, which passes an action name with
 * key/value arguments and returns its string answer, and through direct calls on utility. Each
 * test first arranges Robolectric shadows: battery broadcasts, network and telephony state, app-op
 * modes, package data or display rotation. It then checks the answers, the activity's started
 * intents, the log and the engine callbacks that EngineCalls records. Results that arrive later
 * are awaited either by idling the looper or by polling EngineCalls with short sleeps.
 */
package com.fennolor.ZLUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.Surface;

import com.epicgames.ue4.EngineCalls;
import com.fennolor.sdk.http.TencenHttpDnsMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZLUtilityTest extends EngineTest {

    @Test
    public void openUrlOpensTheInAppBrowser() {
        // The in-app browser must be the next activity started, and it must carry the URL
        // unchanged in its url extra.
        action("openUrl", "url", "https://localhost/news");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.fennolor.browser.ZLBrowserActivity", intent.getComponent().getClassName());
        assertEquals("https://localhost/news", intent.getStringExtra("url"));
    }

    @Test
    public void httpDnsResolvesThroughTheSdkResolver() throws Exception {
        assertEquals("true", action("startHttpDns", "qqAppKey", "key"));
        assertEquals("127.0.0.1", action("getHostByName", "domain", "localhost"));
        // a literal IP is not looked up: the failure marker comes back
        assertEquals("0", action("getHostByName", "domain", "127.0.0.1"));

        // The async lookup answers "true" at once and reports later through a single engine call.
        // The loop polls at most 100 times, 50 ms apart, so it waits up to 5 seconds for that call
        // before asserting.
        assertEquals("true", action("getHostByNameAsync", "domain", "localhost"));
        for (int i = 0; i < 100 && EngineCalls.all().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(Collections.singletonList("ZLUtility.onGetHostByNameAsync(0, 127.0.0.1, 0)"), EngineCalls.all());

        // two names looked up at once: each lookup hears its own answer
        List<String> answers = Collections.synchronizedList(new ArrayList<String>());
        TencenHttpDnsMgr.getTencenHttpDnsIpWithSdk("localhost", ip -> answers.add("localhost " + ip));
        TencenHttpDnsMgr.getTencenHttpDnsIpWithSdk("LOCALHOST", ip -> answers.add("LOCALHOST " + ip));
        for (int i = 0; i < 100 && answers.size() < 2; i++) {
            Thread.sleep(50);
        }
        // The answers are compared as sets because the two callbacks may arrive in either order.
        // The synchronized list lets them be added from whichever thread delivers them.
        assertEquals(new HashSet<>(Arrays.asList("localhost 127.0.0.1", "LOCALHOST 127.0.0.1")), new HashSet<>(answers));
    }

    @Test
    public void unknownActionAnswersEmpty() {
        assertEquals("", action("noSuchAction"));
        assertEquals(Collections.emptyList(), EngineCalls.all());
    }

    @Test
    public void batteryLevelIsReportedAndWatched() {
        // Level 37 on a scale of 50 is expected as 74 percent in the first report. The temperature
        // 310 passes through unchanged, and the last figure is the status constant: 2 for
        // charging, 1 for unknown.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 310)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        // Sent sticky so that a receiver registered afterwards, as by getBattery, still receives
        // it. getBattery itself answers empty, and the level only arrives through the engine
        // callback.
        activity.sendStickyBroadcast(battery);
        assertEquals("", action("getBattery"));
        // an unknown charging status reports no level
        activity.sendBroadcast(battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN));
        // Idling the main looper delivers the second broadcast to the receiver before the
        // callbacks are read.
        idle();
        assertEquals(Arrays.asList("ZLUtility.onBattery(74, 310, 2)", "ZLUtility.onBattery(-1, 310, 1)"), EngineCalls.all());
    }

    @Test
    public void brightnessIsSetAndReadBack() {
        // setBrightness takes its value under the key "1", and 0.25 must land unchanged in the
        // window's screenBrightness attribute.
        action("setBrightness", "1", "0.25");
        assertEquals(0.25f, activity.getWindow().getAttributes().screenBrightness, 0f);
        // getBrightness reports completion through onAsyncActionEnd rather than returning a value,
        // so the value is checked through getOldBrightness.
        action("getBrightness");
        assertEquals(Collections.singletonList("ZLUtility.onAsyncActionEnd(getBrightness)"), EngineCalls.all());
        assertEquals("0.25", action("getOldBrightness"));
    }

    @Test
    public void networkStateProviderAndWatch() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is a connected mobile LTE network with Wi-Fi disconnected. The state
        // code expected for this setup is 204; with no active network it is -1.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals("204", action("getNetworkState"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("-1", action("getNetworkState"));

        // The provider ID is expected to be the first five digits of the subscriber ID, here 46001
        // from 460011234567890.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460011234567890");
        assertEquals("46001", action("getNetworkProviderID"));

        // initNetworkCheck registers callbacks with the connectivity manager, and each one is then
        // fired by hand. The Wi-Fi capabilities are registered before the callbacks fire, and
        // onAvailable for this Wi-Fi network is expected to report 1.
        action("initNetworkCheck");
        Network wifi = ShadowNetwork.newInstance(5);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(wifi, capabilities);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(wifi);
            callback.onLost(wifi);
        }
        assertEquals(Arrays.asList("ZLUtility.onNetworkAvailable(1)", "ZLUtility.onNetworkLost()"), EngineCalls.all());
    }

    @Test
    public void cpuNameModelAndMaxFrequency() throws Exception {
        // The SoC model property is overridden so that getCpuModel's answer is fixed. The CPU name
        // depends on the host's /proc/cpuinfo, so the test only checks that the name is "$" plus
        // Build.HARDWARE exactly when no line mentions Hardware.
        ShadowSystemProperties.override("ro.soc.model", "SM8550");
        assertEquals("SM8550", action("getCpuModel"));
        String name = action("getCpuName");
        boolean hardwareLine = Files.readAllLines(new File("/proc/cpuinfo").toPath()).stream().anyMatch(line -> line.contains("Hardware"));
        assertEquals(name, !hardwareLine, name.equals("$" + Build.HARDWARE));
        // The maximum frequency must be positive exactly when the host has cpu0's cpuinfo_max_freq
        // file.
        int frequency = Integer.parseInt(action("getCpuMaxFrequency"));
        assertEquals(new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").isFile(), frequency > 0);
    }

    @Test
    public void totalPssIsANumber() {
        // Only the form is checked: the answer must parse as a non-negative integer.
        assertTrue(Integer.parseInt(action("getTotalPss")) >= 0);
    }

    @Test
    public void proxyUseFollowsTheProxyProperties() {
        // Without the http.proxyHost and http.proxyPort properties, no proxy is reported. The
        // finally block clears both properties so later tests in the same JVM see no proxy.
        assertEquals("false", action("isUseHTTPProxy"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8080");
        try {
            assertEquals("true", action("isUseHTTPProxy"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void rotationInDegrees() {
        // Surface.ROTATION_270 is a rotation constant, not an angle; the method must turn it into
        // 270 degrees.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        assertEquals(270, utility.getDisplayRotationAngle());
    }

    @Test
    public void androidTargetAndOsVersions() {
        // The version code is written straight into the package manager's stored package info, so
        // a lookup of the app's own package returns 42.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 42;
        assertEquals(42, utility.getAndroidVersionCode());
        assertEquals(34, utility.getTargetSdkVersion());
        assertEquals(Build.VERSION.SDK_INT, utility.getOSSdkVersion());
    }

    @Test
    public void safeAreaInTwoSteps() {
        // With the device feature flag set, the first call (begin=true) answers all zeros and
        // signals async completion. The second call (begin=false) answers the five comma-separated
        // values expected for that feature.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals("0,0,0,0,0", action("getSafeArea", "begin", "true"));
        assertEquals(Collections.singletonList("ZLUtility.onAsyncActionEnd(getSafeArea)"), EngineCalls.all());
        assertEquals("2,0,0,0,0", action("getSafeArea", "begin", "false"));
    }

    @Test
    public void messageBoxesReportTheClickedButton() {
        // Each click is reported with the clicked button's position among the labels passed, then
        // the box's id. With two labels the negative button is 2; with three labels the neutral
        // button is 2 and the negative button is 3.
        utility.showMessageBox("text", "title", 7, "ok");
        // Idling the looper before each click lets the dialog's creation run first.
        idle();
        click(AlertDialog.BUTTON_POSITIVE);
        utility.showMessageBox("text", "title", 8, "ok", "cancel");
        idle();
        click(AlertDialog.BUTTON_NEGATIVE);
        utility.showMessageBox("text", "title", 9, "ok", "cancel", "later");
        idle();
        click(AlertDialog.BUTTON_NEUTRAL);
        utility.showMessageBox("text", "title", 10, "ok", "cancel", "later");
        idle();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("ZLUtility.onMessageBoxClick(1, 7)", "ZLUtility.onMessageBoxClick(2, 8)",
                "ZLUtility.onMessageBoxClick(2, 9)", "ZLUtility.onMessageBoxClick(3, 10)"), EngineCalls.all());
    }

    @Test
    public void restartSchedulesTheLauncherBeforeExiting() {
        // The launcher activity is registered with a MAIN/LAUNCHER filter so that restart can
        // resolve it and set an alarm that relaunches it.
        ComponentName launcher = new ComponentName(activity, ForwardingGameActivity.class);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // the process ends after the alarm is set: the test refuses the exit
        System.setSecurityManager(new SecurityManager() {
            // checkPermission allows everything, so installing and later removing this manager is
            // not itself refused; only checkExit throws.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action("restart");
        } finally {
            // The manager is removed even when restart throws, so no later test runs under it.
            System.setSecurityManager(null);
        }
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm's PendingIntent holds the intent saved when it was created, and
        // that intent's component must be the launcher.
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(launcher, relaunch.getComponent());
    }

    @Test
    public void finishEndsTheActivity() {
        utility.finishActivity();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void googlePlayOpensTheStorePage() {
        action("openGooglePlay");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void appOpCheck() {
        int op = 26; // OP_CAMERA
        // With no mode set, the op is allowed. After MODE_IGNORED is set for this uid and package
        // it is refused, and without an op argument the answer is empty.
        assertEquals("true", action("isAllowed", "op", Integer.toString(op)));
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(op, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals("false", action("isAllowed", "op", Integer.toString(op)));
        assertEquals("", action("isAllowed"));
    }

    @Test
    public void shaderCacheAndReferenceTableDumps() throws Exception {
        // A one-byte file is placed under the cache's shader directory, and the dump must log its
        // absolute path under the zlutility tag.
        File shader = new File(activity.getCacheDir(), "com.android.opengl.shaders_cache/program/0.bin");
        shader.getParentFile().mkdirs();
        Files.write(shader.toPath(), new byte[]{1});
        action("dumpShaderCacheDirInfo");
        assertTrue(ShadowLog.getLogsForTag("zlutility").stream()
                .anyMatch(log -> log.msg.equals("MainActivity.dumpDirFiles|file_path=" + shader.getAbsolutePath())));
        // dumpRefTables is only called, so the test checks only that it completes without
        // throwing.
        ZLUtility.dumpRefTables();
    }
}
