/*
 * Runs repeating countdowns on the main looper. startTimer builds a Timer and posts it, and the
 * Timer reposts itself after each tick until its total has passed. Only the latest timer is
 * remembered, so stopTimer can reach that one alone. run and finish both execute on the main
 * thread, so the Timer's own fields need no lock.
 */
package com.fennolor.sdk.util;

import android.os.Handler;
import android.os.Looper;

import com.fennolor.sdk.http.ZLTimeCallbackListener;

/**
 * A countdown on the main thread: onStartTimer at once, onPerTimeChange every interval seconds,
 * onStopTimer when the total time has passed or stopTimer ends the latest timer early.
 */
public class TimerUtil {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static Timer sLatest;

    public static synchronized void startTimer(float intervalSeconds, float totalSeconds, ZLTimeCallbackListener listener) {
        // Seconds become milliseconds by truncation: an interval of 0.5 and a total of 3 give 500
        // and 3000.
        Timer timer = new Timer(listener, (long) (intervalSeconds * 1000), (long) (totalSeconds * 1000));
        // An earlier timer keeps running on its own; after this only the new one can be stopped
        // through stopTimer.
        sLatest = timer;
        sHandler.post(timer);
    }

    public static synchronized void stopTimer() {
        if (sLatest != null) {
            final Timer timer = sLatest;
            sLatest = null;
            // Posting finish to the main handler keeps it on the thread that runs the ticks, so it
            // cannot interleave with run.
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    timer.finish();
                }
            });
        }
    }

    private static class Timer implements Runnable {
        private final ZLTimeCallbackListener listener;
        private final long interval;
        private final long total;
        /**
         * -1 marks the first run, which reports the start instead of a tick.
         */
        private long elapsed = -1;
        private boolean finished;

        Timer(ZLTimeCallbackListener listener, long interval, long total) {
            this.listener = listener;
            // At least 1 ms, so a zero interval still moves elapsed forward and reaches total.
            this.interval = Math.max(interval, 1);
            this.total = total;
        }

        @Override
        public void run() {
            if (finished) return;
            if (elapsed < 0) {
                elapsed = 0;
                if (listener != null) listener.onStartTimer();
            } else {
                elapsed += interval;
                if (listener != null) listener.onPerTimeChange();
            }
            // With interval 500 and total 1200: start at 0, ticks at 500 and 1000, then a 200 ms
            // wait, a tick brings elapsed to 1500 and the timer finishes. A total of 0 finishes
            // right after onStartTimer.
            if (elapsed >= total) {
                finish();
            } else {
                sHandler.postDelayed(this, Math.min(interval, total - elapsed));
            }
        }

        void finish() {
            if (finished) return;
            finished = true;
            // Drops a pending repost so no tick follows onStopTimer.
            sHandler.removeCallbacks(this);
            // Takes the same lock as startTimer and stopTimer; a newer timer in sLatest is left in
            // place.
            synchronized (TimerUtil.class) {
                if (sLatest == this) sLatest = null;
            }
            if (listener != null) listener.onStopTimer();
        }
    }
}
