package com.selmefen.sdk;

import android.app.Activity;
import android.content.Context;

class EulaActivityLauncher {
    static EulaActivityLauncher create(Activity activity, Object arg2) { return new EulaActivityLauncher(); }
    static void show(Context context, HandlerAdListener handler) { }
    String getTitle() { return ""; }
    String getDeclineText() { return ""; }
    String getAcceptText() { return ""; }
    String getCheckboxText() { return ""; }
    int getOptinMode() { return 0; }
    String getHtml() { return ""; }
}
