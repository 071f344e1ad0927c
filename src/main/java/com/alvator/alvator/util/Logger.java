/*
 * Writes info and debug messages to the Android log under the caller's tag.
 */
package com.alvator.alvator.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class Logger {
    public static void info(String tag, String message) {
        // A null message is logged as the text null.
        Log.i(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
