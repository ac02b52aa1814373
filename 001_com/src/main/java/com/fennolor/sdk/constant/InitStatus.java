package com.fennolor.sdk.constant;

/**
 * Where SDK init stands: not started (or failed), running, done.
 */
public enum InitStatus {
    UNINITED,
    INITING,
    INITED
}
