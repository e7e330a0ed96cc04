/*
 * Shows an ad in a JavaScript-enabled WebView sized from dp to pixels and centred in its
 * FrameLayout. The constructor loads the markup built by adHtml. The first onPageFinished sets
 * loaded, adds the close button, sends message 0 and reports onAdLoaded. From then on every
 * navigation counts as a click and is sent to ActivityLauncher.openUrl, so the WebView itself
 * never leaves the ad.
 */
package com.selmefen.sdk;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The web view of an HTML or image banner. It shows the ad at the given size, reports it shown
 * once the page has loaded, opens clicked links through ActivityLauncher, and ends the ad through
 * AdView.stopAbstractAd when its close button is tapped.
 */
class AbstractWebView extends WebView {
    private final Activity activity;
    private final Handler handler;
    private final AdView adView;
    private boolean loaded;

    AbstractWebView(Activity activity, int widthDp, int heightDp, Handler handler, AdRequest request, AdView adView) {
        super(activity);
        this.activity = activity;
        this.handler = handler;
        this.adView = adView;
        float density = activity.getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel: 320 dp at density 1.5 gives 480.5, which becomes 480, and
        // 50 dp at 2.75 gives 137.5 + 0.5, which becomes 138.
        setLayoutParams(new FrameLayout.LayoutParams((int) (widthDp * density + 0.5f), (int) (heightDp * density + 0.5f),
                Gravity.CENTER));
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A second finish does nothing, so only one close button is added and onAdLoaded
                // is reported once.
                if (loaded)
                    return;
                loaded = true;
                addCloseButton();
                // Message 0 makes the AdView visible and adds the ad-choices badge.
                handler.sendEmptyMessage(0);
                adView.getMessageHandler().onAdLoaded();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads before the page has finished are the ad's own; later ones are clicks.
                if (!loaded)
                    return false;
                // Returning true keeps the WebView on the ad while the link opens elsewhere.
                ActivityLauncher.openUrl(activity, url);
                adView.getMessageHandler().onAdClicked();
                return true;
            }
        });
        loadDataWithBaseURL(null, adHtml(request), "text/html", "UTF-8", null);
    }

    /**
     * The ad's HTML, or for an image ad the image filling the view, linked to its click URL.
     */
    static String adHtml(AdRequest request) {
        // HTML is used unchanged when present; only when it is empty is image markup built.
        if (!request.getHtml().isEmpty())
            return request.getHtml();
        // The URLs are HTML-encoded so that a quote in one cannot end the attribute early.
        String image = "<img src=\"" + TextUtils.htmlEncode(request.getImageUrl()) + "\" style=\"width:100%;height:100%\"/>";
        // Without a click URL the image is not wrapped in a link, and a tap on it opens nothing.
        if (!request.getClickUrl().isEmpty())
            image = "<a href=\"" + TextUtils.htmlEncode(request.getClickUrl()) + "\">" + image + "</a>";
        return "<html><body style=\"margin:0\">" + image + "</body></html>";
    }

    boolean isLoaded() {
        return loaded;
    }

    /**
     * Adds the close button where AdView.removeClose looks for it: in the AdView for an inline
     * ad, in the activity's content frame otherwise.
     */
    private void addCloseButton() {
        FrameLayout parent = adView.isInlineAd() ? adView : activity.findViewById(android.R.id.content);
        // With no content frame found, the ad is shown without a close button.
        if (parent == null)
            return;
        ImageView close = new ImageView(activity);
        close.setId(adView.getCloseButtonId());
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // A 24 dp square, for example 72 px at density 3; the value is truncated, not rounded as
        // the view size is.
        int size = (int) (24 * activity.getResources().getDisplayMetrics().density);
        parent.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adView.stopAbstractAd(AbstractWebView.this, adView.getAdRefreshTime());
            }
        });
    }

    /**
     * The fade-in has drawn: AdView may now drop the previous ad's views.
     */
    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        adView.animationDrawListener.onAnimationDrawn();
    }
}
