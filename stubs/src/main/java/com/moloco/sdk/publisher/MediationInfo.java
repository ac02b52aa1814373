package com.moloco.sdk.publisher;

/**
 * Stand-in for the Moloco ad SDK (not served): the mediation a publisher names.
 */
public final class MediationInfo {
}
