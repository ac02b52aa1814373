package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast;

import android.app.Activity;

/**
 * Stand-in for the Moloco ad SDK (not served): an activity that shows an ad.
 */
public class VastActivity extends Activity {
}
