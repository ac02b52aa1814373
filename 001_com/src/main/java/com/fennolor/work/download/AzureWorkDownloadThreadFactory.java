/*
 * Creates the threads for the download pool, naming each from a per-factory pool number and thread
 * counter, and sends their uncaught exceptions to the error log.
 */
package com.fennolor.work.download;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class AzureWorkDownloadThreadFactory implements ThreadFactory {
    private static final String TAG = "AzureDownloads";
    /**
     * Shared by all factories, so the first factory built takes pool 1 and the next pool 2.
     */
    private static final AtomicInteger poolNumber = new AtomicInteger(1);
    private static final Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Logger.e(TAG, "FATAL Exception: " + thread.getName(), throwable);
        }
    };

    private final ThreadGroup group;
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;

    AzureWorkDownloadThreadFactory() {
        SecurityManager s = System.getSecurityManager();
        group = s != null ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        namePrefix = "azure-work-download-pool-" + poolNumber.getAndIncrement() + "-thread-";
    }

    @Override
    public Thread newThread(Runnable r) {
        // Stack size 0 leaves the platform default; with pool 1 the threads are named
        // azure-work-download-pool-1-thread-1, then -thread-2.
        Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
        // A new thread inherits daemon status and priority from the creating thread, so both are
        // reset here.
        if (t.isDaemon())
            t.setDaemon(false);
        if (t.getPriority() != Thread.NORM_PRIORITY)
            t.setPriority(Thread.NORM_PRIORITY);
        // A per-thread handler is used in place of the process default, so exceptions on these
        // threads are only logged.
        t.setUncaughtExceptionHandler(exceptionHandler);
        return t;
    }
}
