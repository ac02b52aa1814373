package com.moloco.sdk.publisher.init;

/**
 * Stand-in for the Moloco ad SDK (not served): the SDK's initialisation parameters.
 */
public final class MolocoInitParams {
}
