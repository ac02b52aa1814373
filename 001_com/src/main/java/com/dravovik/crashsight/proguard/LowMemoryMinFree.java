/*
 * Estimates the lowest low-memory-killer free threshold, in kilobytes, from the framework's
 * minfree "adjust" and "absolute" integer resources, using a six-level table whose top levels are
 * raised on 64-bit CPUs. computeMinFree overwrites the static minFreeKb array on each call and
 * returns its first entry. It returns -1 if any step throws, for example when a resource is
 * missing and getInteger fails.
 */
package com.dravovik.crashsight.proguard;

import android.content.res.Resources;

import com.dravovik.crashsight.crashreport.common.info.CommonInfo;

public final class LowMemoryMinFree {
    private final static int[] baseThresholds = new int[] {
        12 * 1024, 18 * 1024, 24 * 1024, 36 * 1024, 42 * 1024, 48 * 1024
    };

    private final static int[] maxThresholds = new int[] {
        72 * 1024, 90 * 1024, 108 * 1024, 126 * 1024, 144 * 1024, 180 * 1024
    };

    private final static int[] adjustPercents = new int[] {
        0, 100, 200, 300, 900, 906
    };

    private final static int[] minFreeKb = new int[6];

    public static int computeMinFree() {
        try {
            // Read MIN_FREE values from framework.
            int minFreeKbOffset = 0;
            int minFreeKbDelta = 0;
            int adjustId = Resources.getSystem().getIdentifier(
                    "config_lowMemoryKillerMinFreeKbytesAdjust", "integer", "android");

            int absoluteId = Resources.getSystem().getIdentifier(
                    "config_lowMemoryKillerMinFreeKbytesAbsolute", "integer", "android");

            minFreeKbOffset = Resources.getSystem().getInteger(adjustId);
            minFreeKbDelta = Resources.getSystem().getInteger(absoluteId);
            DebugLog.verbose("MemInfo: id: " + adjustId + "  " + absoluteId + "  " +
                    minFreeKbOffset + "  " + minFreeKbDelta);

            // Compute the min frees
            String cpuCore = CommonInfo.getInstance().getCpuArch();
            // The CPU counts as 64-bit when its arch string contains "64".
            boolean is64BitsCPU = (cpuCore != null && cpuCore.contains("64")) ? true : false;

            for (int i = 0; i < adjustPercents.length; ++i) {
                int base = baseThresholds[i];
                int max = maxThresholds[i];

                if (is64BitsCPU) {
                    // On 64-bit CPUs only levels 4 and 5 raise their max: 147456 * 3 / 2 = 221184
                    // and 184320 * 7 / 4 = 322560.
                    if (4 == i) {
                        max = max * 3 / 2;
                    } else {
                        if (5 == i) {
                            max = max * 7 / 4;
                        }
                    }
                }

                // base + (max - base) equals max, so each level starts at its max threshold, for
                // example 73728 for level 0.
                minFreeKb[i] = (int) ((float) base + (max - base));
            }

            // Compute absolute min frees
            if (minFreeKbDelta >= 0) {
                // A non-negative absolute value rescales every level so that the last one equals
                // it. With 92160 on a 32-bit CPU, level 0 becomes 92160 * 73728 / 184320 = 36864.
                for (int i = 0; i < adjustPercents.length; ++i) {
                    minFreeKb[i] = (int) (
                            (float) minFreeKbDelta * (float) (minFreeKb[i]) /
                                    (float) (minFreeKb[adjustPercents.length - 1])
                    );
                }
            }

            // Compute offset min frees
            if (0 != minFreeKbOffset) {
                // The adjust value is added to each level in proportion to that level's share of
                // the last level. A negative result is clamped to 0.
                for (int i = 0; i < adjustPercents.length; ++i) {
                    minFreeKb[i] += (int) ((float) (minFreeKbOffset) * (float) (minFreeKb[i]) /
                            (float) (minFreeKb[adjustPercents.length - 1]));
                    if (minFreeKb[i] < 0) {
                        minFreeKb[i] = 0;
                    }
                }
            }

            DebugLog.info("MemInfo MinFree: " + minFreeKb[0] + "   " + minFreeKb[1]);
        } catch (Throwable thr) {
            return -1;
        }
        return minFreeKb[0];
    }

}
