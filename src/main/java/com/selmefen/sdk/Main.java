package com.selmefen.sdk;

import android.app.Activity;
import android.content.Context;

public class Main extends BaseAdManager {
    static Main main;
    public Main(Context context) { super(context); }
    void startMain() { }
    @Override protected void parseAdJson(String json) { }
    @Override public void startIconAd() { }
    @Override public void startInterstitialAd(AdConfig.AdType theme, AdListener listener) { }
    @Override public void start360BannerAd(Activity context, AdListener listener) { }
    @Override public void remove360BannerAd(Activity context, AdListener listener) { }
    @Override public void startPushAd() { }
    @Override public void showCachedAd(AdConfig.AdType type, AdListener listener) throws Exception { }
}
