package com.ironsource.adqualitysdk.sdk.moloco;

/**
 * Stand-in for the ad-quality SDK (not served): its services, of which adapters use the field reader.
 */
public final class ServiceLocator {
    private static final ServiceLocator instance = new ServiceLocator();

    private final FieldReader reader = new FieldReader();

    public static ServiceLocator getInstance() {
        return instance;
    }

    public FieldReader getReader() {
        return this.reader;
    }

    /** Reads static fields of the ad SDK's classes by name. */
    public static final class FieldReader {
        public String readField(Class<?> cls, String name) throws ReflectiveOperationException {
            return String.valueOf(cls.getField(name).get(null));
        }
    }
}
