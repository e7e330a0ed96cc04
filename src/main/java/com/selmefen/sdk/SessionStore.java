/*
 * Records and reads the start time of an ad session in the app's private preferences. Constructing
 * the store writes the current time synchronously with commit. loadState copies the stored value
 * into a static field that getSessionStart returns, so the constructor must run before loadState
 * for the new time to be seen.
 */
package com.selmefen.sdk;

import android.content.Context;

/**
 * The session record kept in the app's preferences. Validation makes one once every check
 * passed: the constructor stores when this session started, and loadState reads the stored
 * session state back into memory.
 */
class SessionStore {
    private static final String PREFS = "selmefen_session";
    private static final String SESSION_START = "session_start";

    /**
     * volatile, so that a value loaded on one thread is seen by readers on other threads.
     */
    private static volatile long sessionStart;

    SessionStore(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(SESSION_START, System.currentTimeMillis()).commit();
    }

    static void loadState(Context context) {
        sessionStart = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(SESSION_START, 0L);
    }

    /**
     * When the loaded session started, in milliseconds; 0 until a session state was loaded.
     */
    static long getSessionStart() {
        return sessionStart;
    }
}
