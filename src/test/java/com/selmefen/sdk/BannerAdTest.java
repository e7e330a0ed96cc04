/*
 * Covers the inline banner in AdView: what loadAd sends, how HTML, image and rich-media answers
 * are shown, and what stopAd, detaching and the close button do, all checked through a
 * RecordingListener and Robolectric shadows. Every /abs request gets "{}", so each loadAd ends in
 * an INTERNAL error, and tests then feed ads directly to parseAd. The helpers split showing an ad
 * into parseAd, a main-looper idle and a hand-fired onPageFinished. That order matters because the
 * web view only exists after the idle, and the ad counts as loaded only after the page-finished
 * call. tearDown resets the static test mode and the cached MRAID script so later tests start
 * clean.
 */
package com.selmefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The inline banner: request, HTML, image and rich-media ads, stopping and settings.
 * Ad answers enter at AdView.parseAd, since AdView's own type check on an answer compares
 * hidden names; "test_banner" is a plain type that takes the banner branch.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
    /**
     * The refresh_time of 60 is read back through getAdRefreshTime in the HTML ad test.
     */
    private static final String HTML_AD = "{\"html\":\"<p>ad</p>\",\"width\":320,\"height\":50,\"refresh_time\":60}";

    private AdServerStandIn server;
    private Activity activity;
    /**
     * One listener per test instance, shared by every AdView the test builds, so event counts add
     * up across ads.
     */
    private final TestSupport.RecordingListener listener = new TestSupport.RecordingListener();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.configureApp();
        // An answer with no type field, which AdView turns into onError INTERNAL.
        server.answer("/abs", "{}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // AdConfig test mode and the cached MRAID script are static and would otherwise leak into
        // the next test.
        AdConfig.setTestMode(false);
        DeviceInfo.setCachedMraidJs(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AdView attachedView() {
        AdView view = new AdView(activity, listener);
        activity.setContentView(view);
        return view;
    }

    /** loadAd as an app calls it, until the stand-in's "{}" answer came back as an error. */
    private AdView loadedView() throws Exception {
        // Attaching first matters: the timeout-based test below shows that a detached view fetches
        // nothing.
        AdView view = attachedView();
        view.loadAd();
        // Waits for the error and for the request flag to clear, so a following parseAd or loadAd
        // does not overlap the request.
        assertTrue(TestSupport.waitFor(() -> listener.heard("onError INTERNAL") && !view.isAdRequestInProgress));
        return view;
    }

    /** The newest child of that type. */
    private static <T extends View> T child(ViewGroup group, Class<T> type) {
        // Scans in child order and keeps the last match, so after several ads the most recently
        // added view wins; returns null when no child matches.
        T found = null;
        for (int i = 0; i < group.getChildCount(); i++)
            if (type.isInstance(group.getChildAt(i)))
                found = type.cast(group.getChildAt(i));
        return found;
    }

    /** What the web view does once the page has loaded (Robolectric fires it only for later loads). */
    private static void pageLoaded(WebView web) {
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        idle();
    }

    /**
     * Feeds the JSON as a "test_banner" answer, runs the posted work, then marks the newest web
     * view's page as loaded; it returns that web view.
     */
    private static AbstractWebView showAd(AdView view, String json) throws Exception {
        view.parseAd(new JSONObject(json), "test_banner");
        idle();
        AbstractWebView web = child(view, AbstractWebView.class);
        pageLoaded(web);
        return web;
    }

    @Test
    public void loadAdSendsTheRequestAndReportsErrors() throws Exception {
        // Test mode shows up in the request body as sdk_test 1.
        AdConfig.setTestMode(true);
        AdView view = attachedView();
        view.setWidth(320);
        view.setHeight(50);
        view.setBannerType(AdViewBase.BANNER_TYPE_MEDIUM_RECTANGLE);
        view.loadAd();
        // The stand-in's "{}" has no type: AdView passes its (missing) code to dispatchError.
        assertTrue(TestSupport.waitFor(() -> listener.heard("onError INTERNAL") && !view.isAdRequestInProgress));
        // The first recorded /abs request; its body is the JSON that loadAd built from the width,
        // height and banner type set above.
        JSONObject sent = new JSONObject(server.getRequests("/abs").get(0).body);
        assertEquals(320, sent.getInt("cWidth"));
        assertEquals(50, sent.getInt("cHeight"));
        assertEquals(AdViewBase.BANNER_TYPE_MEDIUM_RECTANGLE, sent.getString("sub_type"));
        assertEquals(1, sent.getInt("sdk_test"));
        assertTrue(sent.has("supports"));

        // AdRequest's error answer goes to dispatchError with its own code and message.
        view.parseAd(new JSONObject("{\"error_code\":204,\"error_message\":\"no ad\"}"), "test_banner");
        idle();
        assertTrue(listener.heard("onError NO_FILL: no ad"));

        // Below 300x50 no container size; an unknown banner type sends the default (null).
        view.stopAd();
        // 299 is one pixel under the 300 width threshold, so the request carries no cWidth.
        view.setWidth(299);
        view.setBannerType("nope");
        view.loadAd();
        // The count is 2 because the first load already produced one INTERNAL error.
        assertTrue(TestSupport.waitFor(() -> listener.count("onError INTERNAL") == 2 && !view.isAdRequestInProgress));
        sent = new JSONObject(server.getRequests("/abs").get(1).body);
        assertFalse(sent.has("cWidth"));
        assertTrue(sent.isNull("sub_type"));

        // stopAd ends the previous cycle before each new loadAd, as it did before the second load.
        view.stopAd();
        // With the server stopped, the request cannot connect, which the listener hears as NETWORK
        // instead of INTERNAL.
        server.stop();
        view.loadAd();
        assertTrue(TestSupport.waitFor(() -> listener.heard("onError NETWORK")));
    }

    @Test
    public void htmlAndImageAdsShowAndOpenTheirLinks() throws Exception {
        AdView view = loadedView();
        AbstractWebView web = showAd(view, HTML_AD);
        // The ad's html is loaded as-is, and its width and height become the web view's layout
        // size.
        assertEquals("<p>ad</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals(320, web.getLayoutParams().width);
        assertEquals(50, web.getLayoutParams().height);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(listener.heard("onAdLoading") && listener.heard("onAdLoaded"));
        assertEquals(60, view.getAdRefreshTime());

        String link = server.getBaseUrl() + "/landing";
        // Returning true means the view handles the http link itself instead of letting the web
        // view navigate.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        idle();
        // The click starts BrowserActivity from the host activity and reports onAdClicked.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(listener.heard("onAdClicked"));
        // Starting BrowserActivity with that intent shows that it loads the link into the WebView
        // that is the first child of its content view.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(link, shadowOf(page).getLastLoadedUrl());

        String imageUrl = server.getBaseUrl() + "/ad.png";
        // An image answer is wrapped into HTML with an img tag pointing at image_url, sized by the
        // answer's width and height.
        AbstractWebView image = showAd(view, "{\"image_url\":\"" + imageUrl
                + "\",\"click_url\":\"market://details?id=app\",\"width\":300,\"height\":250}");
        // Showing the second ad removed the first ad's web view from AdView.
        assertNull(web.getParent());
        assertTrue(shadowOf(image).getLastLoadDataWithBaseURL().data.contains("<img src=\"" + imageUrl + "\""));
        assertEquals(300, image.getLayoutParams().width);
        assertEquals(250, image.getLayoutParams().height);
        // One onAdLoaded for each of the two ads shown.
        assertEquals(2, listener.count("onAdLoaded"));
        // A market: link is not opened in BrowserActivity; it goes out as an ACTION_VIEW intent
        // carrying the link as its data.
        shadowOf(image).getWebViewClient().shouldOverrideUrlLoading(image, "market://details?id=app");
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=app", intent.getDataString());
    }

    @Test
    public void richMediaAdShowsWithTheMraidScript() throws Exception {
        AdView view = loadedView();
        // parseAd's runnable chooses rich media by hidden names: this test does its steps itself.
        view.parseAd(new JSONObject("{\"html\":\"<p>rich</p>\",\"width\":320,\"height\":50,\"mraid_js\":true}"), "test_banner");
        idle();
        // No script (its fetch failed): the ad shows as it is.
        view.loadRichMediaAd();
        // Built from the last parsed answer; with no cached script, the html is loaded with
        // nothing prepended.
        MraidView first = child(view, MraidView.class);
        assertEquals("<p>rich</p>", shadowOf(first).getLastLoadDataWithBaseURL().data);

        // Once a script is cached, loadRichMediaAd puts it in a script tag ahead of the ad's html,
        // for example "<script>window.mraidScript = 1;</script><p>rich</p>".
        DeviceInfo.setCachedMraidJs("window.mraidScript = 1;");
        view.loadRichMediaAd();
        MraidView mraid = child(view, MraidView.class);
        assertTrue(shadowOf(mraid).getLastLoadDataWithBaseURL().data.startsWith("<script>window.mraidScript = 1;</script><p>rich</p>"));
        pageLoaded(mraid);
        assertTrue(mraid.isLoaded() && listener.heard("onAdLoaded"));
        assertTrue(shadowOf(mraid).getWebViewClient().shouldOverrideUrlLoading(mraid, "mraid://expand"));
        // The url parameter is encoded here, and the started intent carries it decoded, back as
        // the plain landing address.
        shadowOf(mraid).getWebViewClient().shouldOverrideUrlLoading(mraid,
                "mraid://open?url=" + android.net.Uri.encode(server.getBaseUrl() + "/landing"));
        assertEquals(server.getBaseUrl() + "/landing", shadowOf(activity).getNextStartedActivity().getDataString());
        // close only takes effect after the main looper runs; it then detaches the MRAID view and
        // reports onAdClosed.
        shadowOf(mraid).getWebViewClient().shouldOverrideUrlLoading(mraid, "mraid://close");
        idle();
        assertNull(mraid.getParent());
        assertTrue(listener.heard("onAdExpanded") && listener.heard("onAdClicked") && listener.heard("onAdClosed"));
    }

    @Test
    public void bannerAfterRichMediaAdTearsTheRichMediaAdDown() throws Exception {
        AdView view = loadedView();
        AbstractWebView web = showAd(view, HTML_AD);
        // Rich media is built from the last parsed answer, here HTML_AD, and replaces the plain
        // banner's view.
        view.loadRichMediaAd();
        MraidView mraid = child(view, MraidView.class);
        pageLoaded(mraid);
        assertNull(web.getParent());
        // The first banner's view is no longer a child: the teardown goes on to the rich-media view.
        showAd(view, HTML_AD);
        // The next banner removes what is left of the earlier ad, which is the MRAID view, and
        // destroys it.
        assertTrue(shadowOf(mraid).wasDestroyCalled());
    }

    @Test
    public void stopDetachAttachAndClose() throws Exception {
        AdView view = attachedView();
        view.loadAd();
        // Waits for the view's own check so that the request timing below starts from a settled
        // view.
        assertTrue(TestSupport.waitFor(() -> !view.isAnyIssue));
        // Detached before the first tick (1 s after loadAd): nothing is fetched.
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.removeView(view);
        // Sleeps half a second past the one-second tick, long enough for a fetch to have been
        // recorded had the view fetched while detached.
        Thread.sleep(1500);
        assertTrue(server.getRequests("/abs").isEmpty());
        // Attaching the view again resumes loading, and exactly one request follows.
        parent.addView(view);
        assertTrue(TestSupport.waitFor(() -> listener.heard("onError INTERNAL") && !view.isAdRequestInProgress));
        assertEquals(1, server.getRequests("/abs").size());

        AbstractWebView web = showAd(view, HTML_AD);
        // The shown ad carries a close button whose id the view exposes.
        View close = view.findViewById(view.getCloseButtonId());
        assertTrue(close.performClick());
        idle();
        assertNull(web.getParent());
        assertNull(view.findViewById(view.getCloseButtonId()));
        // Closing removes the ad and the button and hides the whole view; a new ad makes it
        // visible again.
        assertEquals(View.GONE, view.getVisibility());

        web = showAd(view, HTML_AD);
        assertEquals(View.VISIBLE, view.getVisibility());
        // stopAd does the same teardown as the close button and reports onAdClosed.
        view.stopAd();
        idle();
        assertNull(web.getParent());
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(listener.heard("onAdClosed"));
    }

    @Test
    public void unknownSettingsFallBackAndAreLogged() {
        // A view left at its defaults, used to compare the fallback values of the configured one.
        AdViewBase fresh = new AdView(activity, listener);
        AdViewBase view = new AdView(activity, listener);
        view.setBannerType("nope");
        view.setPlacementType("nope");
        view.setBannerAnimation("nope");
        assertEquals(fresh.bannerType, view.bannerType);
        assertEquals(fresh.placementType, view.placementType);
        // The animation does not fall back to the default the other two settings use; it only
        // becomes some non-null value other than the rejected one.
        assertNotNull(view.bannerAnimation);
        assertNotEquals("nope", view.bannerAnimation);
        int logged = 0;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SelmefenSDK");
        // Counts error entries under the SDK's log tag whose message ends with the rejected value;
        // there is one per setter, three in all.
        for (ShadowLog.LogItem item : logs)
            if (item.type == Log.ERROR && item.msg.endsWith("nope"))
                logged++;
        assertEquals(3, logged);
    }
}
