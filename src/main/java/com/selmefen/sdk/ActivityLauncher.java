package com.selmefen.sdk;

import android.content.Context;

class ActivityLauncher {
    static void openUrl(Context context, String url) { }
}
