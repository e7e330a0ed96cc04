package com.selmefen.sdk;

import android.os.Handler;

class HandlerAdListener {
    HandlerAdListener(Handler handler, AdListener listener) { }
    void onError(AdListener.ErrorType type, String description) { }
    void onAdLoading() { }
    void onAdLoaded() { }
    void onAdClosed() { }
    void dispatchError(int code, String message) { }
    String getSessionId() { return null; }
}
