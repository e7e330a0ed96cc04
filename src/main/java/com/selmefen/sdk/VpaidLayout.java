package com.selmefen.sdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.widget.FrameLayout;

class VpaidLayout extends FrameLayout {
    static boolean isVideoPlaying;
    VpaidLayout(Activity activity, XmlParser parser, Handler handler, Uri videoUri, AdView adView, Object arg6, HandlerAdListener listener) { super(activity); }
    void startAd() { }
    void pauseAd() { }
    void resumeAd() { }
    boolean isCompleted() { return false; }
}
