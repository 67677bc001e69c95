package com.facebook.react.bridge;

/**
 * Stand-in for React Native's ReactBridge, which loads the bridge's native library
 * (reactnativejni, built for Android only): on a JVM it stays unloaded, so isInitialized() is
 * false and React Native's Java code (e.g. its performance markers) makes no native calls for it.
 */
public class ReactBridge {
    public static boolean isInitialized() {
        return false;
    }

    public static synchronized void staticInit() {
    }

    public static long getLoadStartTime() {
        return 0;
    }

    public static long getLoadEndTime() {
        return 0;
    }
}
