package com.selmefen.sdk;

import android.content.Context;

class AppInfoSync {
    AppInfoSync(Context context) { }
    void load() { }
}
