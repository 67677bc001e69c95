package com.facebook.soloader;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for SoLoader (com.facebook.soloader), which loads React Native's native libraries: those
 * are built for Android (bionic) and no JVM can load them. This one loads nothing: React Native's
 * Java code runs up to its first native method (the JS engine, the bridge), which then fails as a
 * missing library would. Only the members React Native 0.73 and the SDK call.
 */
public class SoLoader {
    private static boolean initialized;

    public static void init(Context context, boolean nativeExopackage) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Returns false: the library was not (and cannot be) loaded here. */
    public static boolean loadLibrary(String shortName) {
        return false;
    }

    public static File unpackLibraryAndDependencies(String shortName) {
        throw new UnsatisfiedLinkError("no native library on a JVM: " + shortName);
    }
}
