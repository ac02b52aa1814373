package com.fennolor.work.download.db;

/**
 * 数据库操作结果的回调。
 *
 * @param <R> R 表示返回值（Result）或者结果（result）的意思，而不是单复数。
 */
public interface Callback<R> {
    /**
     * Receives the outcome of a database operation as a single value of type R.
     */
    void onResult(R r);
}
