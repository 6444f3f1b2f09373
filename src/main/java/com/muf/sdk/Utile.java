/*
 * Static logging helpers: callers check isDebug, which always reads the "MufSdk" tag's level,
 * before calling LogDebug, which itself logs under whichever tag the caller passes.
 */
package com.muf.sdk;

import android.util.Log;

/**
 * Logging helpers.
 */
public class Utile {

    private static final String TAG = "MufSdk";

    /** Debug logging is on when Android's log level for the "MufSdk" tag allows DEBUG. */
    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void LogDebug(String tag, String message) {
        Log.d(tag, message);
    }
}
