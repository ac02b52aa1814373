package com.fennolor.unisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.stub.server.SdkServer;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.loong.push.ZLNotificationCheckManager;
import com.zalmemex.ads.ZLIronSourceAdsManager;
import com.zalmemex.crashsight.CrashSightManager;
import com.zalmemex.firebaseplugin.FirebaseAnalyticsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A game on Robolectric that has inited FennolorAboardSDK against the SDK server stand-in (the game's settings in
 * src/test/res and assets point it at https://localhost:3443), and hears what the SDK hands back: the game's result
 * callback and the custom actions' callback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AboardGameTest {
    protected SdkServer server;
    protected Activity game;
    protected FennolorAboardSDK sdk;
    /** What the game heard: name and map. */
    protected final List<Object[]> heard = Collections.synchronizedList(new ArrayList<Object[]>());
    protected final SDKInterface.CustomActionCallBack action = (name, params) -> heard.add(new Object[]{name, params});

    @Before
    public void initSdk() throws Exception {
        // Android's default handler: Crashlytics hands uncaught exceptions on to it
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> Log.w("game", "uncaught in " + thread.getName(), e));
        server = new SdkServer().start(SdkServer.PORT);
        FennoLorSDK.mInitStatus = InitStatus.UNINITED;
        FennoLorSDK.is_get_show_plat = false;
        newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // what Firebase's and Facebook's start providers do as the app starts
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new FennolorAboardSDK();
        sdk.init(game, (name, params) -> heard.add(new Object[]{name, params}));
        assertEquals("0", await("onInit").get("flag"));
    }

    @After
    public void stopGame() {
        sdk.onDestroy(null);
        FennoLorSDK.clearActivitys();
        idle();
        server.stop();
    }

    /** A new app process: the plugins' singletons made for the last test's app are gone. */
    private static void newProcess() throws Exception {
        clear(DeviceUtil.class, "sInstance");
        clear(ZLNotificationCheckManager.class, "single");
        clear(ZLIronSourceAdsManager.class, "single");
        clear(CrashSightManager.class, "single");
        clear(FirebaseAnalyticsManager.class, "single");
        FirebaseApp.clearInstancesForTest();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    protected static HashMap<String, String> map(String... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** The custom action's answer, its callback going to what the game hears. */
    protected String call(String functionName, String... keyValues) {
        String result = sdk.customAction(functionName, map(keyValues), action);
        idle();
        return result;
    }

    /** Runs the game until it hears name: that map (taken off what was heard). */
    @SuppressWarnings("unchecked")
    protected HashMap<String, String> await(String name) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            synchronized (heard) {
                for (Object[] one : heard) {
                    if (one[0].equals(name)) {
                        heard.remove(one);
                        return (HashMap<String, String>) one[1];
                    }
                }
            }
            idle();
            Thread.sleep(10);
        }
        fail("no " + name + " in " + names());
        return null;
    }

    protected List<String> names() {
        List<String> names = new ArrayList<>();
        synchronized (heard) {
            for (Object[] one : heard) names.add((String) one[0]);
        }
        return names;
    }

    /** Whether the SDK's log (ZLLog, LogUtil) has a line containing text. */
    protected static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) return true;
        }
        return false;
    }
}
