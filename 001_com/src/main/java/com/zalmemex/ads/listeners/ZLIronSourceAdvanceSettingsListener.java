package com.zalmemex.ads.listeners;

import java.util.Map;

/**
 * Advanced settings results: functionCode 1001 setSegment, -1 an unknown setting.
 */
public interface ZLIronSourceAdvanceSettingsListener {
    void onAdvanceSettingsListener(int functionCode, Map<String, String> result);
}
