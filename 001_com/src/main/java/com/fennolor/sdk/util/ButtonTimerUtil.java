package com.fennolor.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

/**
 * Disables a button for a number of seconds, showing the seconds left with countdownText
 * (a format with one %d, or text put after the number), then shows finishText and enables it.
 */
public class ButtonTimerUtil {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void startTimer(final Button button, final int seconds, final String countdownText, final String finishText) {
        if (button == null) return;
        button.setEnabled(false);
        sHandler.post(new Runnable() {
            int left = seconds;

            @Override
            public void run() {
                if (left <= 0) {
                    button.setText(finishText);
                    button.setEnabled(true);
                    return;
                }
                String text = countdownText == null ? "" : countdownText;
                button.setText(text.contains("%d") ? String.format(text, left) : left + text);
                left--;
                sHandler.postDelayed(this, 1000);
            }
        });
    }
}
