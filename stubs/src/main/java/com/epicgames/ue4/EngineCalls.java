// Stand-in for the game engine (not rebuilt here): the Java side of the engine stand-in library (src/main/c/engine.c).
package com.epicgames.ue4;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The calls that reached the engine, one line each ({@code "ZLUtility.onGetImage(0, /path)"}), in order.
 */
public final class EngineCalls {

    private static final List<String> CALLS = new ArrayList<>();

    private EngineCalls() {
    }

    /** Called by the engine stand-in library for each native call: prints it and keeps it. */
    public static synchronized void add(String call) {
        System.out.println("[engine] " + call);
        CALLS.add(call);
    }

    public static synchronized List<String> all() {
        return new ArrayList<>(CALLS);
    }

    public static synchronized void clear() {
        CALLS.clear();
    }

    /**
     * Loads the engine stand-in library from java.library.path, as the game loads its engine. A copy is loaded, so that
     * each class loader (each Robolectric sandbox) binds its own.
     */
    public static synchronized void load() {
        String name = System.mapLibraryName("fennolorengine");
        for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
            File library = new File(dir, name);
            if (library.isFile()) {
                try {
                    File copy = File.createTempFile("fennolorengine", ".so");
                    copy.deleteOnExit();
                    Files.copy(library.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    System.load(copy.getAbsolutePath());
                    return;
                } catch (IOException e) {
                    throw new UnsatisfiedLinkError(e.toString());
                }
            }
        }
        throw new UnsatisfiedLinkError(name + " not found on java.library.path");
    }
}
