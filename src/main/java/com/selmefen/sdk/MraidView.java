package com.selmefen.sdk;

import android.content.Context;
import android.webkit.WebView;

class MraidView extends WebView {
    MraidView(Context context, AdView adView, AdRequest request, HandlerAdListener listener) { super(context); }
    boolean isLoaded() { return false; }
}
