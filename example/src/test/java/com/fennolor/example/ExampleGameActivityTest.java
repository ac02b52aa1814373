package com.fennolor.example;

import static com.fennolor.example.ExampleGame.allowGallery;
import static com.fennolor.example.ExampleGame.await;
import static com.fennolor.example.ExampleGame.click;
import static com.fennolor.example.ExampleGame.idle;
import static com.fennolor.example.ExampleGame.opened;
import static com.fennolor.example.ExampleGame.order;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Log;
import android.view.KeyEvent;

import androidx.work.impl.WorkManagerImpl;

import com.epicgames.ue4.EngineCalls;
import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.stub.server.SdkServer;
import com.google.firebase.FirebaseApp;
import com.loong.push.ZLNotificationCheckManager;
import com.sun.net.httpserver.HttpServer;
import com.zalmemex.ads.ZLIronSourceAdsManager;
import com.zalmemex.crashsight.CrashSightManager;
import com.zalmemex.firebaseplugin.FirebaseAnalyticsManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * The jobs of FennolorAboardSDK, run from the example game's activity against the SDK server stand-in on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameActivityTest {

    /** The example game whose server settings point at the test's server. */
    public static class TestGame extends ExampleGameActivity {
        /**
         * It is static because setUp sets it before the activity exists. The wrapper reads it at
         * each lookup, so a test can change it before start.
         */
        static String serverUrl;
        /**
         * The wrapper is built once per activity on first use, so every getResources call returns
         * the same one.
         */
        private Resources settings;

        @Override
        public Resources getResources() {
            final Resources resources = super.getResources();
            if (settings == null) {
                // The wrapper shares the real assets, metrics and configuration. Only
                // getString(int) is overridden, so other ways of reading a string are not
                // redirected.
                settings = new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // getResourceEntryName would throw for id 0, so id 0 maps to an empty
                        // name, which never matches, and super handles it. Any entry whose name
                        // starts with Archosaur_server answers with serverUrl.
                        String name = id == 0 ? "" : resources.getResourceEntryName(id);
                        return name.startsWith("Archosaur_server") ? serverUrl : super.getString(id);
                    }
                };
            }
            return settings;
        }
    }

    private final SdkServer server = new SdkServer();
    private ActivityController<TestGame> controller;
    private TestGame game;

    @Before
    public void setUp() throws Exception {
        // Android's default handler: Crashlytics hands uncaught exceptions on to it
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> Log.w("game", "uncaught in " + thread.getName(), e));
        // Port 0 lets the system pick a free port, and url() is read only after the server has
        // started.
        server.start(0);
        TestGame.serverUrl = server.url();
        newProcess();
    }

    /** A new app process: the SDK's and the plugins' singletons made for the last test's app are gone. */
    private static void newProcess() throws Exception {
        FennoLorSDK.mInitStatus = InitStatus.UNINITED;
        FennoLorSDK.is_get_show_plat = false;
        FirebaseApp.clearInstancesForTest();
        for (Class<?> type : new Class<?>[]{ZLNotificationCheckManager.class, ZLIronSourceAdsManager.class,
                CrashSightManager.class, FirebaseAnalyticsManager.class, DeviceUtil.class}) {
            // DeviceUtil keeps its instance in sInstance and the other four types in single. A
            // renamed field makes getDeclaredField throw NoSuchFieldException, which fails setUp.
            Field field = type.getDeclaredField(type == DeviceUtil.class ? "sInstance" : "single");
            // The fields are private, so access must be opened before null is written into the
            // static field.
            field.setAccessible(true);
            field.set(null, null);
        }
        // WorkManager's too, so that the game's start initialises it
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void tearDown() {
        FennoLorSDK.clearActivitys();
        // The looper is drained before the server stops, so main-looper work still pending runs
        // while the server can answer.
        idle();
        server.stop();
    }

    private TestGame start() {
        // setup takes the activity through create, start, resume and visible, and its onCreate
        // calls sdk.init. allowGallery then answers the prompt that init shows.
        controller = Robolectric.buildActivity(TestGame.class).setup();
        game = controller.get();
        allowGallery(game);
        return game;
    }

    private TestGame inited() throws Exception {
        // Fails unless onInit reports flag 0, so every test built on inited starts from a
        // successful init.
        assertEquals("0", await(start(), "onInit").params.get("flag"));
        return game;
    }

    private HashMap<String, String> loggedIn() throws Exception {
        inited().sdk.login();
        ExampleGame.loginAsGuest();
        return await(game, "onLogin").params;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Iterating a synchronizedList needs its lock held by hand, because callbacks may add
        // results meanwhile.
        synchronized (game.results) {
            for (ExampleGameActivity.Result result : game.results) {
                names.add(result.name);
            }
        }
        return names;
    }

    @Test
    public void initReportsFlag0() throws Exception {
        inited();
        assertTrue(game.sdk.isInit());
        // The signature request must carry the example app key.
        assertEquals(SdkServer.EXAMPLE_APP_KEY, server.last("/api/sig").params.get("appkey"));
    }

    @Test
    public void initReportsTheSignatureErrorWhenTheServerIsDown() throws Exception {
        // A loopback port is bound and then closed, so the URL points at a port where nothing is
        // likely to listen. Init then reports flag 3 and isInit stays false.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            TestGame.serverUrl = "https://localhost:" + socket.getLocalPort();
        }
        assertEquals("3", await(start(), "onInit").params.get("flag"));
        assertFalse(game.sdk.isInit());
    }

    @Test
    public void guestLoginReportsTheAccount() throws Exception {
        HashMap<String, String> login = loggedIn();
        assertEquals("0", login.get("flag"));
        assertEquals(FennoLorSDK.getUserId(), login.get("openId"));
        // The token is the SDK access token plus $sdk$1.0$ and the app id. The user id must be
        // word characters followed by $fennolor.
        assertEquals(FennoLorSDK.getAccessToken() + "$sdk$1.0$" + SdkServer.EXAMPLE_APP_ID, login.get("token"));
        assertTrue(login.get("userId"), login.get("userId").matches("\\w+\\$fennolor"));
    }

    @Test
    public void closingTheLoginScreenReportsFlagMinus2() throws Exception {
        inited().sdk.login();
        // The close button on the login screen ends the login with flag -2.
        click(opened(), "zl_sdk_switch_account_close_btn");
        assertEquals("-2", await(game, "onLogin").params.get("flag"));
    }

    @Test
    public void logoutReportsFlag0() throws Exception {
        loggedIn();
        game.sdk.logout();
        assertEquals("0", await(game, "onLogout").params.get("flag"));
    }

    @Test
    public void payReportsTheServersBill() throws Exception {
        loggedIn();
        game.sdk.pay(order("{\"NotifyUrl\":\"https://game.invalid/deliver\"}"));
        HashMap<String, String> pay = await(game, "onPay").params;
        SdkServer.Request bill = server.last("/account2/get_googleplay_billid_with_openid");
        // The NotifyUrl in the order's ext is sent to the server as callback_url with the bill
        // request.
        assertEquals("https://game.invalid/deliver", bill.params.get("callback_url"));
        // no Play Store here: the bill stays unpaid
        assertEquals("3", pay.get("flag"));
        // msg holds JSON: its orderid must equal the order_id sent to the server, and its billid
        // the billId in the callback map.
        JSONObject msg = new JSONObject(pay.get("msg"));
        assertEquals(bill.params.get("order_id"), msg.getString("orderid"));
        assertEquals(pay.get("billId"), msg.getString("billid"));
    }

    @Test
    public void payWithoutNotifyUrlReportsFlag3AndOrdersNothing() throws Exception {
        loggedIn();
        game.sdk.pay(order("{}"));
        HashMap<String, String> pay = await(game, "onPay").params;
        assertEquals("3", pay.get("flag"));
        assertEquals("3", pay.get("errorCode"));
        // Without a NotifyUrl the pay fails with flag and errorCode 3 and no bill is requested, so
        // server.last finds nothing.
        assertNull(server.last("/account2/get_googleplay_billid_with_openid"));
    }

    @Test
    public void lifecycleAndResultsAreForwarded() throws Exception {
        inited();
        // Both records are emptied so only the calls below are counted.
        EngineCalls.clear();
        game.results.clear();
        controller.pause().resume().newIntent(new Intent(Intent.ACTION_VIEW));
        // the user left the album without a picture, and refused the camera
        game.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        game.onRequestPermissionsResult(7, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_DENIED});
        // This is true although the SDK leaves BACK unhandled: the activity returns handled or its
        // own super.onKeyDown answer, and the latter is true here.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // stop records nothing, so the names end with the second onPause and then onDestroy.
        controller.pause().stop().destroy();

        // Counting from zero, the names run onPause 0, onResume 1, onNewIntent 2, onActivityResult
        // 3, onRequestPermissionsResult 4 and onKeyDown 5, so index 5 below is the key answer.
        assertEquals("[onPause, onResume, onNewIntent, onActivityResult, onRequestPermissionsResult, onKeyDown, onPause, onDestroy]",
                names().toString());
        // the SDK leaves BACK to the game
        assertEquals("false", game.results.get(5).params.get("handled"));
        assertTrue(EngineCalls.all().contains("ZLUtility.onGetImage(1, failed)"));
        assertTrue(EngineCalls.all().contains("ZLUtility.onPermissionResult(7, android.permission.CAMERA, 0)"));
    }

    @Test
    public void unpromptedCallbacksReachTheGame() throws Exception {
        loggedIn();
        // the bind page, closed
        game.customAction("bind", new HashMap<String, String>());
        // Pressing back on the bind screen closes it, and onBind reports CLOSE_BIND_PAGE.
        opened().onBackPressed();
        assertEquals("CLOSE_BIND_PAGE", await(game, "onBind").params.get("flag"));

        // the account changed in the user center
        HashMap<String, String> account = new HashMap<>();
        account.put("token", "t2");
        account.put("userid", "o2");
        account.put("uni_userid", "u2");
        account.put("usertype", "6");
        account.put("showname", "Ann");
        account.put("showtype", "6");
        // The raw account map comes back reshaped. token gains the $sdk$1.0$ suffix and the app
        // id, uni_userid becomes userId with $fennolor, and userid becomes openId.
        FennoLorSDK.refreshAccountInfoCallBcak(account);
        HashMap<String, String> refreshed = await(game, "onRefreshAccountInfo").params;
        assertEquals("t2$sdk$1.0$" + SdkServer.EXAMPLE_APP_ID, refreshed.get("token"));
        assertEquals("u2$fennolor", refreshed.get("userId"));
        assertEquals("o2", refreshed.get("openId"));
    }

    @Test
    public void aQueuedFileArrivesWholeAndTheEngineHearsOfIt() throws Exception {
        byte[] pak = new byte[32 * 1024];
        // The 32 KiB come from a Random seeded with 7 and are compared byte for byte with the file
        // after the download.
        new Random(7).nextBytes(pak);
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/a.pak", exchange -> {
            // The whole payload is sent with its exact length as Content-Length.
            exchange.sendResponseHeaders(200, pak.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(pak);
            }
        });
        files.start();
        try {
            start();
            // a validated network, which WorkManager's CONNECTED constraint asks for
            ConnectivityManager connectivity = game.getSystemService(ConnectivityManager.class);
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
            String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/a.pak";
            File file = new File(game.getFilesDir(), "a.pak");
            game.AndroidThunkJava_Init();
            // The total length is the single file's 32768 bytes. The speed limit is 4L * 1024 *
            // 1024 = 4194304, computed as a long.
            game.AndroidThunkJava_SetDownloadTotalLengthAndLimitSpeed(pak.length, 4L * 1024 * 1024);
            // AddDownloadTask must accept the task, with the expected size given again.
            assertTrue(game.AndroidThunkJava_AddDownloadTask(url, file.getPath(), pak.length));

            // The engine call that reports this URL and file as done, with status 0.
            String done = "AzureDownloadsManager.nativeOnDownloadCallBack(" + url + ", " + file + ", 0)";
            long end = System.currentTimeMillis() + 20000;
            // Polls for up to 20 seconds, idling the main looper each turn so posted work can run.
            // On timeout the message lists every engine call seen.
            while (!EngineCalls.all().contains(done)) {
                assertTrue("engine calls: " + EngineCalls.all(), System.currentTimeMillis() < end);
                idle();
                Thread.sleep(20);
            }
            assertArrayEquals(pak, Files.readAllBytes(file.toPath()));
        } finally {
            // stop(0) shuts the file server without waiting for open exchanges.
            files.stop(0);
        }
    }
}
