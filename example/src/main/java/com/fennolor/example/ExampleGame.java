package com.fennolor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.stub.server.SdkServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The example game run under Robolectric, with the SDK server stand-in started in this process on
 * https://localhost:3443 (where the game's settings point): the game starts and inits the SDK, the user allows the
 * gallery, logs in as a guest on the login screen, pays, and logs out. Each custom action named in the arguments
 * ("name" or "name:key=value,key=value") runs after the login. Everything that comes back is printed.
 * The static methods are the user's part (answering the SDK's dialogs and screens) and waiting for a result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ExampleGame {

    public static void main(String[] args) {
        System.setProperty("example.calls", String.join(" ", args));
        Result result = JUnitCore.runClasses(ExampleGame.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // as Android's runtime does: an uncaught exception is logged (Crashlytics hands it on to this handler)
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> Log.e("ExampleGame", "uncaught in " + thread.getName(), e));
        SdkServer server = new SdkServer().start(SdkServer.PORT);
        try {
            ExampleGameActivity game = start(ExampleGameActivity.class);
            allowGallery(game);
            await(game, "onInit");

            game.sdk.login();
            loginAsGuest();
            await(game, "onLogin");

            for (String call : System.getProperty("example.calls", "").trim().split("\\s+")) {
                if (!call.isEmpty()) {
                    String[] nameAndParams = call.split(":", 2);
                    HashMap<String, String> params = new HashMap<>();
                    if (nameAndParams.length > 1) {
                        for (String pair : nameAndParams[1].split(",")) {
                            String[] keyAndValue = pair.split("=", 2);
                            params.put(keyAndValue[0], keyAndValue.length > 1 ? keyAndValue[1] : "");
                        }
                    }
                    game.customAction(nameAndParams[0], params);
                    idle();
                }
            }

            game.sdk.pay(order("{\"NotifyUrl\":\"https://localhost:3443/deliver\"}"));
            await(game, "onPay");

            game.sdk.logout();
            await(game, "onLogout");
        } finally {
            server.stop();
        }
    }

    /** An order of 600 for the game's 60 gems, by role 7 on server 1, with the game's extra data. */
    public static OrderParams order(String ext) {
        OrderParams order = new OrderParams();
        order.setProductId("com.fennolor.example.gems60");
        order.setOrderNum("order-" + System.nanoTime());
        order.setPrice(600);
        order.setServerId(1);
        order.setRoleId("role7");
        order.setExt(ext);
        return order;
    }

    /** Starts the game's activity (created, started, resumed, shown). */
    public static <T extends ExampleGameActivity> T start(Class<T> game) {
        return Robolectric.buildActivity(game).setup().get();
    }

    /**
     * The user's part of init: confirms the SDK's explanation and allows the gallery, which Android reports to the
     * game's activity.
     */
    public static void allowGallery(ExampleGameActivity game) {
        idle();
        pressDialog(game, "zl_tip_dialog_confirm_btn");
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /** The user's part of a login: the guest row of the login screen. */
    public static Activity loginAsGuest() {
        Activity screen = opened();
        click(screen, "zl_sdk_switch_account_sign_guest");
        return screen;
    }

    /** The SDK screen that was started last, opened as Android would. */
    public static Activity opened() {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void click(Activity screen, String idName) {
        screen.findViewById(screen.getResources().getIdentifier(idName, "id", screen.getPackageName())).performClick();
        idle();
    }

    public static void pressDialog(Activity game, String idName) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(game.getResources().getIdentifier(idName, "id", game.getPackageName())).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the game until a result named name has come: the first one. */
    public static ExampleGameActivity.Result await(ExampleGameActivity game, String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            synchronized (game.results) {
                for (ExampleGameActivity.Result result : game.results) {
                    if (result.name.equals(name)) {
                        return result;
                    }
                }
            }
            idle();
            Thread.sleep(10);
        }
        throw new AssertionError("no " + name + " in " + game.results);
    }
}
