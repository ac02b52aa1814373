package com.fennolor.example;

import com.dravovik.crashsight.proguard.ElfBuildIdReader;
import com.dravovik.crashsight.proguard.LowMemoryMinFree;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The crash-report helpers on a file named on the command line: its ELF build id, and the foreground low-memory
 * threshold. The threshold reads the framework's resources, so the work runs on Robolectric as the Android host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CrashSightExample {
    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: CrashSightExample ELF_FILE");
            System.exit(2);
        }
        System.setProperty("crashsight.elf", args[0]);
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(CrashSightExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        String path = System.getProperty("crashsight.elf");
        System.out.println("build id of " + path + ": " + ElfBuildIdReader.readBuildId(path));
        System.out.println("low-memory threshold: " + LowMemoryMinFree.computeMinFree() + " KB");
    }
}
