package com.loong.push.listeners;

import java.util.Map;

/**
 * Local notification events: 1000 added, 1001 fired (shown from its stored record), 1002 updated,
 * 1003 clicked, 1004 deleted; result holds the notification's fields.
 */
public interface ZLNotificationCheckListener {
    void onListener(int notificationType, Map<String, String> result);
}
