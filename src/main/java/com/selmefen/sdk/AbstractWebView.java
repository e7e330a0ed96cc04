package com.selmefen.sdk;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebView;

class AbstractWebView extends WebView {
    AbstractWebView(Activity activity, int widthDp, int heightDp, Handler handler, AdRequest request, AdView adView) { super(activity); }
    boolean isLoaded() { return false; }
}
