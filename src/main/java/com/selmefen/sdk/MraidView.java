/*
 * Shows an HTML ad in a WebView with JavaScript enabled, and turns its navigation into ad events.
 * The page comes from AbstractWebView.adHtml and is loaded with no base URL. The loaded flag is
 * the shared state that tells the ad's own loads apart from the user's clicks. onPageFinished sets
 * loaded and sends message 0 to the AdView's handler, while command reads the flag to decide
 * whether an ordinary link is a click.
 */
package com.selmefen.sdk;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view of a rich-media ad: the ad's page with the cached MRAID script before it. It
 * reports to the listener it is given: loaded once the page has loaded, clicked when a link or
 * mraid://open?url=... is followed, expanded on mraid://expand, and closed on mraid://close,
 * which ends the ad through AdView.stopAbstractAd.
 */
class MraidView extends WebView {
    private final AdView adView;
    private final HandlerAdListener listener;
    /**
     * Set on the first onPageFinished and never cleared, so later page loads do not report
     * onAdLoaded again.
     */
    private boolean loaded;

    MraidView(Context context, AdView adView, AdRequest request, HandlerAdListener listener) {
        super(context);
        this.adView = adView;
        this.listener = listener;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can run more than once, and this guard makes the loaded event
                // fire only once.
                if (loaded)
                    return;
                loaded = true;
                // Message 0 makes the AdView visible and adds the ad-choices badge.
                adView.handler.sendEmptyMessage(0);
                listener.onAdLoaded();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return command(url);
            }
        });
        String script = DeviceInfo.getCachedMraidJs();
        String html = AbstractWebView.adHtml(request);
        // Without the script (its fetch failed) the ad is shown as it is.
        if (request.requiresMraidJs() && script != null)
            html = "<script>" + script + "</script>" + html;
        // With a null base URL, the page loads as about:blank.
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /**
     * Handles a load the page asked for; false lets the web view load it.
     */
    private boolean command(String url) {
        Uri uri = Uri.parse(url);
        // Every mraid URL is consumed, including ones with an unknown host, which do nothing.
        if ("mraid".equals(uri.getScheme())) {
            if ("open".equals(uri.getHost())) {
                ActivityLauncher.openUrl(getContext(), uri.getQueryParameter("url"));
                listener.onAdClicked();
            } else if ("expand".equals(uri.getHost())) {
                listener.onAdExpanded();
            } else if ("close".equals(uri.getHost())) {
                // The ad is stopped with the AdView's refresh time before onAdClosed is reported.
                adView.stopAbstractAd(this, adView.getAdRefreshTime());
                listener.onAdClosed();
            }
            return true;
        }
        // Loads before the page has finished are the ad's own; later ones are clicks.
        if (!loaded)
            return false;
        // After the page has loaded, any other link opens outside the web view and is reported as
        // a click.
        ActivityLauncher.openUrl(getContext(), url);
        listener.onAdClicked();
        return true;
    }

    boolean isLoaded() {
        return loaded;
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
