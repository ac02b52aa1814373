/*
 * Process-wide uncaught exception handler that swallows one exception type and hands every other
 * exception to the handler that was the default before it. getInstance returns the one lazily
 * built instance. It takes effect only after init, which records the previous default and then
 * installs this handler.
 */
package com.fennolor.work.download;

import android.app.ForegroundServiceStartNotAllowedException;
import android.os.Build;

public class IgnoreSpecificUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "AzureDownloads";
    private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    // Initialization-on-demand holder idiom
    private static class Holder {
        static final IgnoreSpecificUncaughtExceptionHandler INSTANCE = new IgnoreSpecificUncaughtExceptionHandler();
    }

	private IgnoreSpecificUncaughtExceptionHandler() {

	}

    public static IgnoreSpecificUncaughtExceptionHandler getInstance() {
        return IgnoreSpecificUncaughtExceptionHandler.Holder.INSTANCE;
    }

    // need call init after construct
    public void init() {
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The SDK check comes first because ForegroundServiceStartNotAllowedException exists only
        // from API level S onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && e instanceof ForegroundServiceStartNotAllowedException) {
            Logger.w(TAG, "Ignore uncaught ForegroundServiceStartNotAllowedException: " + t.getName(), e);
            return;
        }

        defaultUncaughtExceptionHandler.uncaughtException(t, e);
    }
}
