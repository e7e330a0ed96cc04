package com.selmefen.sdk;

import android.content.Context;

class SessionStore {
    SessionStore(Context context) { }
    static void loadState(Context context) { }
}
