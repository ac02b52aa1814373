package com.dravovik.crashsight.proguard;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LowMemoryMinFreeTest {
    @Test
    public void foregroundThresholdFromFrameworkResources() {
        // The framework's defaults (adjust 0, absolute -1) leave the first threshold at its maximum, 72 MB.
        assertEquals(72 * 1024, LowMemoryMinFree.computeMinFree());
    }
}
