package com.zalmemex.ads.listeners;

import java.util.Map;

/**
 * The impression data of each ad shown.
 */
public interface ZLIronSourceImpressionDataListener {
    void onImpressionDataListener(Map<String, String> map);
}
