package com.ironsource.adqualitysdk.sdk.moloco;

/**
 * Stand-in for the ad-quality SDK (not served): the context a bridge function is called in.
 */
public final class CallContext {
}
