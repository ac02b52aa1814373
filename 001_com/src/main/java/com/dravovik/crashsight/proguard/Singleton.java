/*
 * Holds one static Singleton reference and returns it from getInstance while synchronized on the
 * class.
 */
package com.dravovik.crashsight.proguard;

public final class Singleton {
    private static Singleton instance;
    public static Singleton getInstance() {
        synchronized (Singleton.class){
            return instance;
        }
    }
}
