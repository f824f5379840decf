/*
 * Holds global debug switches: keystate is a mutable static flag, while isDebugConnection always
 * returns true because its constant is fixed.
 */
package com.brilalio.android.apps.tvremote.util;

/**
 * Debug switches. keystate enables the remote, mirror and device list taps.
 */
public class Debug {
    public static boolean keystate = true;

    private static final boolean DEBUG_CONNECTION = true;

    public static boolean isDebugConnection() {
        return DEBUG_CONNECTION;
    }
}
