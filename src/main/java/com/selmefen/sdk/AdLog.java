/*
 * Wraps android.util.Log under a single tag so that all SDK output can be filtered together. Every
 * message goes through String.valueOf or string concatenation, so a null message logs as "null"
 * instead of failing. The exception overloads hand the throwable to Log, which prints its stack
 * trace, and the ignored variants mark their line with a prefix.
 */
package com.selmefen.sdk;

import android.util.Log;

/**
 * SDK logging. The no-argument methods are called after their message was dropped, so they
 * have nothing to log.
 */
final class AdLog {
    private static final String TAG = "SelmefenSDK";

    private AdLog() {
    }

    static void logInfo(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    static void logWarning(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    static void logError(String message, Throwable t) {
        Log.e(TAG, String.valueOf(message), t);
    }

    static void logErrorException(String message, Exception e) {
        Log.e(TAG, String.valueOf(message), e);
    }

    static void logWarningException(String message, Exception e) {
        Log.w(TAG, String.valueOf(message), e);
    }

    static void logErrorIgnored(String message) {
        Log.e(TAG, "Ignored: " + message);
    }

    static void logErrorIgnored(String message, Throwable t) {
        Log.e(TAG, "Ignored: " + message, t);
    }

    static void log() {
    }

    static void logDebug() {
    }

    static void logVerbose() {
    }

    static void logPlaceholder() {
    }
}
