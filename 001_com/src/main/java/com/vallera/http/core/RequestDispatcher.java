/*
 * Runs tasks on a fixed pool of five non-daemon, maximum-priority threads named "Network Thread0",
 * "Network Thread1" and so on. Tasks beyond five wait in the pool's queue.
 */
package com.vallera.http.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestDispatcher {
    /**
     * The field initializer calls createExecutor while executor is still null, so each dispatcher
     * builds its pool once.
     */
    private ExecutorService executor = createExecutor();

    private ExecutorService createExecutor() {
        synchronized (this) {
            if (executor == null) {
                executor = Executors.newFixedThreadPool(5, createThreadFactory("Network Thread", false));
            }
            return executor;
        }
    }

    private static ThreadFactory createThreadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            private AtomicInteger counter = new AtomicInteger(0);

            @Override
            public Thread newThread(Runnable r) {
                String threadName = name + counter.getAndIncrement();
                Thread thread = new Thread(r, threadName);
                thread.setPriority(Thread.MAX_PRIORITY);
                thread.setDaemon(daemon);
                return thread;
            }


        };
    }

    public void dispatch(CancelableTask task) {
        synchronized (this) {
            // Null tasks are ignored.
            if (task == null) {
                return;
            }
            executor.execute(task);

        }
    }
}
