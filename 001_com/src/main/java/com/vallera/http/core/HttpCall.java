/*
 * A single prepared request that can run blocking or be queued on the dispatcher pool.
 */
package com.vallera.http.core;

public interface HttpCall {

    HttpResponse execute();

    void enqueue(ResponseCallback cb);

    void enqueueAsync(ResponseCallback cb);


}
