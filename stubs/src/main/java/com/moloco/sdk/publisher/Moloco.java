package com.moloco.sdk.publisher;

/**
 * Stand-in for the Moloco ad SDK (not served): the SDK's entry object.
 */
public final class Moloco {
    public static final Moloco INSTANCE = new Moloco();

    private Moloco() {
    }
}
