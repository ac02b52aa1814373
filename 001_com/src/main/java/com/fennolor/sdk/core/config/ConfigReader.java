package com.fennolor.sdk.core.config;

import java.util.Map;

/**
 * Reads a channel's own settings. They join the SDK's init config (SDKBase.getInitConfig), over the entries the base
 * puts there. A channel that reads its settings elsewhere supplies none.
 */
public interface ConfigReader {

    Map<String, ConfigValue> readConfig();

    /**
     * One setting of the init config.
     */
    final class ConfigValue {
        private final String value;

        public ConfigValue(String value) {
            this.value = value;
        }

        public String getStringValue() {
            return value;
        }
    }
}
