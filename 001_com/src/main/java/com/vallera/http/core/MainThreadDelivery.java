/*
 * Delivers responses by posting each callback to a Handler on the main looper, so callbacks run on
 * the main thread. A null callback drops the response.
 */
package com.vallera.http.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadDelivery implements ResponseDelivery {
    private MainThreadExecutor executor = new MainThreadExecutor();

    @Override
    public void deliver(final HttpResponse response, final ResponseCallback cb) {
        if (cb == null) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                cb.onResponse(response);
            }
        });
    }

    private static class MainThreadExecutor implements Executor {
        /**
         * The main looper is named explicitly, so the delivery can be constructed on any thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }
}
