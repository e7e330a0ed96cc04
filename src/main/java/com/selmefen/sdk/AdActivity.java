package com.selmefen.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class AdActivity extends Activity {
    Handler handler;
    static boolean isActive() { return false; }
    static boolean isShowing() { return false; }
    static void setTaskMoved(boolean moved) { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Main's full-screen video: a full-screen AdView plays the VAST text of the intent and
        // tells the listener registered under the intent's session.
        if (Main.ACTION_VIDEO.equals(getIntent().getAction())) {
            HandlerAdListener listener = DeviceInfo.getSession(getIntent().getStringExtra(Main.EXTRA_SESSION));
            AdView adView = new AdView(this, Main.BANNER_VIDEO, listener != null ? listener : new HandlerAdListener(null, null));
            // The intent holds the ad: the view fetches none itself.
            adView.canFetchAd = false;
            setContentView(adView);
            adView.parseVastAd(getIntent().getStringExtra(Main.EXTRA_VAST));
            return;
        }
    }
}
