package com.fennolor.ZLUtility;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.epicgames.ue4.EngineCalls;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

/**
 * What the engine does in every test: loads its library, starts the game activity, creates ZLUtility and sends it
 * actions.
 */
public abstract class EngineTest {

    protected ForwardingGameActivity activity;
    protected ZLUtility utility;

    @Before
    public void startGame() {
        EngineCalls.load();
        EngineCalls.clear();
        activity = Robolectric.buildActivity(ForwardingGameActivity.class).setup().get();
        utility = new ZLUtility(activity);
    }

    /** Sends an action from the engine's own thread, as the game does, then runs what it posted to the UI thread. */
    protected String action(String name, String... keysAndValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        String[] result = new String[1];
        Thread engine = new Thread(() -> result[0] = utility.action(name, params));
        engine.start();
        try {
            engine.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
        return result[0];
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button of the dialog on screen (AlertDialog.BUTTON_*). */
    protected static void click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
    }
}
