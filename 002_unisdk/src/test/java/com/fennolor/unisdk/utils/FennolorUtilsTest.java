/*
 * Checks the by-name resource lookups against the test app's resources. getResStringByName returns
 * the given fallback for a missing name. getResourceValues reads a string or integer resource as
 * text and gives an empty string for a missing one.
 */
package com.fennolor.unisdk.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FennolorUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsResourcesByNameAndFallsBackWhenMissing() {
        assertEquals("1001", FennolorUtils.getResStringByName(context, "Archosaur_appId", "none"));
        assertEquals("none", FennolorUtils.getResStringByName(context, "Archosaur_missing", "none"));
        assertEquals("1001", FennolorUtils.getResourceValues(context, "Archosaur_appId", "string"));
        // An integer resource comes back as its decimal text, here "30".
        assertEquals("30", FennolorUtils.getResourceValues(context, "Archosaur_timeout", "integer"));
        assertEquals("", FennolorUtils.getResourceValues(context, "Archosaur_missing", "string"));
    }
}
