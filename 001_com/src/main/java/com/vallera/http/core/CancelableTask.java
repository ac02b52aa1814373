/*
 * A Runnable for the dispatcher pool that can also be told to stop, as cancelAll does.
 */
package com.vallera.http.core;

public interface CancelableTask extends Runnable {
    void cancel();
}
