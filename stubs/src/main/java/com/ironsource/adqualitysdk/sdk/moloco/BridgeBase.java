package com.ironsource.adqualitysdk.sdk.moloco;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad-quality SDK's adapter base (not served): an adapter reports its ad SDK's version, resolves
 * that SDK's classes by key and offers bridge functions by name.
 */
public abstract class BridgeBase {
    private final String name;

    public BridgeBase(String name) {
        this.name = name;
    }

    public String getSdkVersion() {
        return null;
    }

    abstract Class resolveClass(String key);

    abstract Map<String, BridgeHandler> createFunctionMap();

    /** One bridge function. */
    public interface BridgeHandler {
        Object invoke(List<Object> args, CallContext context);
    }
}
