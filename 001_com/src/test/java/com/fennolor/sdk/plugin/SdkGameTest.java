package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.stub.server.SdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A game on Robolectric that has inited the SDK against the SDK server stand-in (on a free port), with what a
 * user does on the SDK's screens: open the screen the SDK started, click, type, answer its dialogs.
 * The base of the login, account, pay (PayGameTest) and init tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkGameTest {
    protected SdkServer server;
    protected Activity game;
    /** What the game's listener heard: code and payload. */
    protected final List<String[]> results = Collections.synchronizedList(new ArrayList<String[]>());

    protected final ZLCallbackListener listener = new ZLCallbackListener() {
        @Override
        public void onResponse(ZLSDKStatusCode code, String param) {
            if (code != ZLSDKStatusCode.HTTP_CONNECT_STATE) {
                results.add(new String[]{code.name(), param});
            }
        }
    };

    @Before
    public void startGame() throws Exception {
        server = new SdkServer().start(0);
        FennoLorSDK.mInitStatus = InitStatus.UNINITED;
        FennoLorSDK.is_get_show_plat = false;
        newProcess();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        initSdk();
    }

    /** The game inits the SDK on the server as it starts; the user allowed the gallery before. */
    protected void initSdk() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        init(SdkServer.EXAMPLE_APP_KEY, server.url());
        await(ZLSDKStatusCode.INIT_SUCCESS);
        results.clear();
    }

    /** The game's FennoLorSDK.init of the example app with appKey on the SDK servers at urls (their hosts beside). */
    protected void init(String appKey, String... urls) {
        ArrayList<String> hosts = new ArrayList<String>();
        for (String url : urls) {
            hosts.add(url.replace("https://", "").replaceAll(":\\d+$", ""));
        }
        FennoLorSDK.init(game, listener, SdkServer.EXAMPLE_APP_ID, appKey, new ArrayList<String>(Arrays.asList(urls)), hosts, true);
    }

    @After
    public void stopGame() {
        FennoLorSDK.clearActivitys();
        idle();
        server.stop();
    }

    /** The device id the SDK worked out is kept for the process, as on a device until the game starts again. */
    protected static void newProcess() throws Exception {
        Field instance = DeviceUtil.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the game until its listener hears code: that result's payload (taken off the results). */
    protected String await(ZLSDKStatusCode code) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            synchronized (results) {
                for (String[] result : results) {
                    if (result[0].equals(code.name())) {
                        results.remove(result);
                        return result[1];
                    }
                }
            }
            idle();
            Thread.sleep(10);
        }
        fail("no " + code + " in " + names());
        return null;
    }

    /** Runs the game until condition holds (the SDK's requests run on their own threads). */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("no " + what);
            idle();
            Thread.sleep(10);
        }
    }

    /** Runs the game until a dialog with a view named idName shows: that view's text. */
    protected static String awaitDialog(final String idName) throws Exception {
        waitUntil("dialog with " + idName, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(id(idName)) != null;
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id(idName))).getText().toString();
    }

    /** The device's guest, logged in by FennoLorSDK.guestQuickLogin (what the listener heard is cleared). */
    protected JSONObject guest() throws Exception {
        FennoLorSDK.guestQuickLogin(game);
        JSONObject guest = loggedIn();
        results.clear();
        return guest;
    }

    /** The account that LOGIN_SUCCESS carries, once the welcome banner named it. */
    protected JSONObject loggedIn() throws Exception {
        JSONObject account = new JSONObject(await(ZLSDKStatusCode.LOGIN_SUCCESS)).getJSONObject("accountinfo");
        String banner = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View name = dialog.findViewById(id("text_username"));
            if (name != null) banner = ((TextView) name).getText().toString();
        }
        assertEquals(account.getString("showname"), banner);
        assertEquals(account.getString("userid"), FennoLorSDK.getUserId());
        assertEquals(account.getString("token"), FennoLorSDK.getAccessToken());
        return account;
    }

    /** Presses the button named idName on the latest dialog. */
    protected void pressDialog(String idName) {
        ShadowDialog.getLatestDialog().findViewById(id(idName)).performClick();
        idle();
    }

    protected List<String> names() {
        List<String> names = new ArrayList<String>();
        synchronized (results) {
            for (String[] result : results) names.add(result[0]);
        }
        return names;
    }

    /** The SDK screen that was started last, opened. */
    protected <T extends Activity> T opened(Class<T> screen) {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The login screen, as FennoLorSDK.start opens it. */
    protected ZLSDKSwitchAccountActivity loginScreen() {
        FennoLorSDK.start(game);
        return opened(ZLSDKSwitchAccountActivity.class);
    }

    /** The Fennolor account login, opened from the login screen. */
    protected ZLSDKBindFennolorAccountActivity fennolorLogin() {
        click(loginScreen(), "zl_sdk_switch_account_sign_fennolor");
        return opened(ZLSDKBindFennolorAccountActivity.class);
    }

    protected static int id(String name) {
        Activity context = FennoLorSDK.getCurContext();
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    protected static String string(String name) {
        return FennoLorSDK.getResourceString(name);
    }

    protected static void click(Activity screen, String idName) {
        View view = screen.findViewById(id(idName));
        assertNotNull(idName, view);
        view.performClick();
        idle();
    }

    protected static void type(Activity screen, String idName, String text) {
        ((TextView) screen.findViewById(id(idName))).setText(text);
    }

    /** The text of the SDK's latest toast (its own view). */
    protected static String toast() {
        idle();
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }
}
