/*
 * Wraps an app's AdListener so that SDK code can report ad events from any thread. Each callback
 * is posted as a Runnable to the handler, and it is dropped when no listener was given.
 * dispatchError turns raw server codes into error types before reporting them, and errors are
 * logged even when they are dropped. The random session id lets other code look the wrapper up
 * later.
 */
package com.selmefen.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * The app's AdListener behind a Handler: every callback is posted to the handler's thread, and
 * a missing listener drops it. Each instance has its own session id, under which AdActivity
 * finds it again.
 */
class HandlerAdListener implements AdListener {
    /**
     * Server and VAST codes that mean no ad was available: 204 (no content) and VAST's 303 (no
     * ad in the answer). Every other code is an internal error.
     */
    private static final int NO_CONTENT = 204;
    private static final int VAST_NO_ADS = 303;

    private final Handler handler;
    private final AdListener listener;
    private final String sessionId = UUID.randomUUID().toString();

    HandlerAdListener(Handler handler, AdListener listener) {
        // A null handler falls back to the main looper, so the callbacks then run on the UI
        // thread.
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        this.listener = listener;
    }

    String getSessionId() {
        return sessionId;
    }

    /**
     * Maps a server or VAST error code and its message to a listener error.
     */
    void dispatchError(int code, String message) {
        // Example: code 204 or 303 gives NO_FILL, while 500 or 0 gives INTERNAL.
        ErrorType type = code == NO_CONTENT || code == VAST_NO_ADS ? ErrorType.NO_FILL : ErrorType.INTERNAL;
        // A null or empty message is replaced with the code; for example, code 500 with no message
        // reports "Error code 500".
        onError(type, message == null || message.isEmpty() ? "Error code " + code : message);
    }

    private void post(Runnable callback) {
        // The check comes before posting, so with no listener nothing is queued at all.
        if (listener != null) {
            handler.post(callback);
        }
    }

    @Override
    public void onError(final ErrorType error, final String description) {
        // The error is logged before the listener check, so it shows up in the log even when no
        // listener was given.
        AdLog.logWarning(error + ": " + description);
        post(() -> listener.onError(error, description));
    }

    @Override
    public void onAdCached(final AdConfig.AdType adType) {
        post(() -> listener.onAdCached(adType));
    }

    @Override
    public void onAdLoading() {
        post(() -> listener.onAdLoading());
    }

    @Override
    public void onAdLoaded() {
        post(() -> listener.onAdLoaded());
    }

    @Override
    public void onAdClicked() {
        post(() -> listener.onAdClicked());
    }

    @Override
    public void onAdExpanded() {
        post(() -> listener.onAdExpanded());
    }

    @Override
    public void onAdClosed() {
        post(() -> listener.onAdClosed());
    }
}
