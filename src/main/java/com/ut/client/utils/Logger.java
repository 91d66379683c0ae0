/*
 * Thin wrappers over android.util.Log, writing under the fixed tag UT or under a caller's tag.
 */
package com.ut.client.utils;

import android.util.Log;

/**
 * Log output under the app's tag.
 */
public class Logger {

    private static final String TAG = "UT";

    public static void log(String message) {
        // String.valueOf turns a null message into the text "null".
        Log.d(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logErrorWithTag(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logMessageWithTag(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
