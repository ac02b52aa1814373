package com.loong.push.listeners;

/**
 * Permission states: 1001 notifications off, 1002 notifications on, 1003 exact alarms allowed, 1004
 * exact alarms not allowed.
 */
public interface ZLNotificationSetListener {
    void onListener(int notificationSetState);
}
