package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid;

import android.app.Activity;

/**
 * Stand-in for the Moloco ad SDK (not served): an activity that shows an ad.
 */
public class MraidActivity extends Activity {
}
