/*
 * Robolectric tests drive Main the way an app does, against a local AdServerStandIn HTTP server,
 * and check three things: the requests that server received, the activities, views, shortcuts and
 * notifications that result, and the callbacks a RecordingListener wrote down. setUp builds a
 * fresh server and a fresh Main for every test, and tearDown turns caching off again, because
 * AdConfig's caching switch is static and would otherwise carry into the next test. Several tests
 * depend on call spacing, where a second call made soon after the first sends no request. Each
 * asynchronous result is awaited with TestSupport.waitFor, which idles the main looper while it
 * polls.
 */
package com.selmefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Main as an app uses it, against the ad server stand-in. BaseAdManager and Main are instrumented
 * so that their clock is Robolectric's and a test can let two hours pass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.selmefen.sdk.BaseAdManager", "com.selmefen.sdk.Main"})
public class MainTest {
    // A new server is started for each test, so every request count starts at zero.
    private AdServerStandIn server;
    private Application app;
    private Main main;
    // JUnit makes a new instance for each test, so this listener holds only one test's callbacks,
    // gathered over all the calls that test makes.
    private final TestSupport.RecordingListener listener = new TestSupport.RecordingListener();

    @Before
    public void setUp() throws Exception {
        // The server starts first, so its address is already in the SDK's server property before
        // configureApp runs or Main is built.
        server = TestSupport.startServer();
        TestSupport.configureApp();
        app = RuntimeEnvironment.getApplication();
        main = new Main(app);
    }

    @After
    public void tearDown() {
        // cacheVideo turns caching on through a static setter, so it is turned off here for the
        // next test.
        AdConfig.setCachingEnabled(false);
        server.stop();
    }

    // The base URL holds the server's port, which is chosen fresh on each run. The text is
    // therefore rebuilt on every call, and startedVideo compares the extra with this same string.
    // The impression, click-through and media file all point at the server, so their requests can
    // be counted.
    private String vast() {
        String base = server.getBaseUrl();
        return "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>Stand-in</AdSystem><AdTitle>Video</AdTitle>"
                + "<Impression><![CDATA[" + base + "/impression]]></Impression><Creatives><Creative><Linear>"
                + "<Duration>00:00:05</Duration><TrackingEvents></TrackingEvents><VideoClicks><ClickThrough><![CDATA["
                + base + "/landing]]></ClickThrough></VideoClicks><MediaFiles><MediaFile delivery=\"progressive\" "
                + "type=\"video/mp4\" width=\"320\" height=\"240\"><![CDATA[" + base + "/video.mp4]]></MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /** The video intent Main started: AdActivity with Main's action and the VAST text. */
    private Intent startedVideo() {
        // getNextStartedActivity removes the intent it returns, so the next call gives the intent
        // after it, or null.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Main.ACTION_VIDEO, intent.getAction());
        // The extra must equal the served text exactly, which shows that Main passes the VAST
        // answer on unchanged.
        assertEquals(vast(), intent.getStringExtra(Main.EXTRA_VAST));
        return intent;
    }

    /** With caching on, Main fetches the stand-in's VAST and the listener hears onAdCached. */
    private void cacheVideo() throws Exception {
        // With caching on, startInterstitialAd stores the ad instead of starting an activity.
        // Waiting for onAdCached makes sure the answer has arrived before any show call.
        AdConfig.setCachingEnabled(true);
        server.answer("/video", vast());
        main.startInterstitialAd(AdConfig.AdType.video, listener);
        assertTrue(TestSupport.waitFor(() -> listener.heard("onAdCached video")));
    }

    @Test
    public void cachedVideoPlaysFullScreenOnce() throws Exception {
        cacheVideo();
        // The media file is served as 2048 zero bytes so that the AdView's download gets a 200
        // answer. Only the request is checked, not the content.
        server.answer("/video.mp4", 200, "video/mp4", new byte[2048]);
        // Caching alone starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        main.showCachedAd(AdConfig.AdType.video, listener);
        Intent intent = startedVideo();
        // setup() takes the activity through create, start and resume, so AdActivity has built its
        // AdView from the intent before the view is looked up.
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        AdView view = (AdView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertFalse(view.isInlineAd());
        assertEquals(Main.BANNER_VIDEO, view.getBanner_type());
        // assertSame shows that AdActivity uses the handler already registered under the intent's
        // session key rather than making a new one.
        assertSame(DeviceInfo.getSession(intent.getStringExtra(Main.EXTRA_SESSION)), view.getMessageHandler());
        // parseVastAd got the text: the AdView fetches the media file it names.
        assertTrue(TestSupport.waitFor(() -> !server.getRequests("/video.mp4").isEmpty()));

        // The one cached ad has now been shown, so a second show gives NO_FILL. The single /video
        // request shows that nothing was fetched again.
        main.showCachedAd(AdConfig.AdType.video, listener);
        assertTrue(TestSupport.waitFor(() -> listener.heard("onError NO_FILL")));
        assertEquals(1, server.getRequests("/video").size());
    }

    @Test
    public void endOfFullScreenVideoClosesTheActivity() throws Exception {
        cacheVideo();
        main.showCachedAd(AdConfig.AdType.video, listener);
        // The count is taken before the activity exists. The final assert then shows that
        // destroying the activity removes any listener its AdView added to the static list.
        int listenersBefore = AdView.getVideoAdListeners().size();
        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, startedVideo()).setup();
        // The end as VpaidLayout tells it from a full-screen view: source 3.
        for (IVast.VideoAdListener videoAdListener : new ArrayList<>(AdView.getVideoAdListeners())) {
            videoAdListener.onVideoCompleted(3);
        }
        assertTrue(controller.get().isFinishing());
        assertTrue(TestSupport.waitFor(() -> listener.heard("onAdClosed")));
        // Pause, stop and destroy run the rest of the lifecycle, which is when the AdView's
        // listener has to leave the static list.
        controller.pause().stop().destroy();
        assertEquals(listenersBefore, AdView.getVideoAdListeners().size());
    }

    @Test
    public void cachedVideoExpiresAfterTwoHoursAndUncachedVideoPlaysAtOnce() throws Exception {
        cacheVideo();
        // Two hours pass: the cached ad is stale, and the spacing is over too.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 2 * 60 * 60 * 1000L);
        main.showCachedAd(AdConfig.AdType.video, listener);
        assertTrue(TestSupport.waitFor(() -> listener.heard("onError NO_FILL")));
        // The stale ad starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        // With caching off, the same call plays the ad at once instead of storing it.
        AdConfig.setCachingEnabled(false);
        main.startInterstitialAd(AdConfig.AdType.video, listener);
        // peek leaves the intent in the queue, so startedVideo can still take it and check it.
        assertTrue(TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        startedVideo();
        // The single onAdCached comes from cacheVideo, so the uncached play reports none.
        assertEquals(1, listener.count("onAdCached"));
    }

    @Test
    public void smartwallAnswerReachesHandleResponseAndCallsAreSpaced() throws Exception {
        // While the SDK is off, the call fails with INTEGRATION. The request count checked below
        // shows that this call sent nothing.
        BaseAdManager.enableSDK(app, false);
        main.startInterstitialAd(AdConfig.AdType.smartwall, listener);
        assertTrue(TestSupport.waitFor(() -> listener.heard("onError INTEGRATION")));
        BaseAdManager.enableSDK(app, true);

        // An answer without the success fields is an error: handleResponse passes it to dispatchError.
        server.answer("/smartwall", "{}");
        main.startInterstitialAd(AdConfig.AdType.smartwall, listener);
        assertTrue(TestSupport.waitFor(() -> listener.heard("onError INTERNAL: Error code 0")));
        // This third call falls inside the spacing. The 500 ms sleep gives any stray request time
        // to arrive. The totals are one /smartwall request and two events (INTEGRATION and
        // INTERNAL), so the spaced call is dropped with no callback at all.
        main.startInterstitialAd(AdConfig.AdType.smartwall, listener);
        Thread.sleep(500);
        assertEquals(1, server.getRequests("/smartwall").size());
        assertEquals(2, listener.events.size());
    }

    @Test
    public void banner360IsAddedFetchesAndIsRemoved() throws Exception {
        // /abs is the path the banner requests. The test only checks that it was asked for.
        server.answer("/abs", "{}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        main.start360BannerAd(activity, listener);
        // No wait comes before this line, so start360BannerAd adds the view at once. The fetch
        // follows later.
        AdView view = (AdView) content.getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        // The mask keeps only the vertical bits, so any horizontal gravity does not matter.
        assertEquals(Gravity.BOTTOM, params.gravity & Gravity.VERTICAL_GRAVITY_MASK);
        assertFalse(view.isInlineAd());
        assertTrue(TestSupport.waitFor(() -> !server.getRequests("/abs").isEmpty()));

        main.remove360BannerAd(activity, listener);
        // Removal detaches the view at once, while onAdClosed arrives later through the looper.
        assertEquals(0, content.getChildCount());
        assertTrue(TestSupport.waitFor(() -> listener.heard("onAdClosed")));
        // Inside the spacing a new banner is not added.
        main.start360BannerAd(activity, listener);
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void iconAdPinsShortcutToItsLink() throws Exception {
        String link = server.getBaseUrl() + "/landing";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 ARGB bitmap is compressed to PNG. The quality value of 100 has no effect on PNG,
        // which is lossless.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.answer("/icon.png", 200, "image/png", png.toByteArray());
        // The JSON gives the link, the title and the icon address. Main fetches the icon and pins
        // a shortcut whose intent opens the link.
        server.answer("/icon", "{\"url\":\"" + link + "\",\"title\":\"Game\",\"icon\":\"" + server.getBaseUrl() + "/icon.png\"}");
        main.startIconAd();
        ShortcutManager manager = app.getSystemService(ShortcutManager.class);
        assertTrue(TestSupport.waitFor(() -> !manager.getPinnedShortcuts().isEmpty()));
        ShortcutInfo shortcut = manager.getPinnedShortcuts().get(0);
        assertEquals(Intent.ACTION_VIEW, shortcut.getIntent().getAction());
        assertEquals(Uri.parse(link), shortcut.getIntent().getData());
        assertEquals(Icon.TYPE_BITMAP, shortcut.getIcon().getType());
        // The icon was fetched once and kept as a bitmap icon, not as a URI.
        assertEquals(1, server.getRequests("/icon.png").size());
    }

    @Test
    public void pushAdNotificationOpensItsLink() throws Exception {
        String link = server.getBaseUrl() + "/landing";
        server.answer("/push", "{\"url\":\"" + link + "\",\"title\":\"Sale\",\"text\":\"Today only\"}");
        main.startPushAd();
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        assertTrue(TestSupport.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty()));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The shadow gives back the intent the notification's PendingIntent would send when
        // tapped.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.parse(link), tap.getData());
        // From Android 8 on, a notification posted to a channel that does not exist is not shown,
        // so the channel has to be created.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
    }

    @Test
    public void acceptedConsentGoesOnThroughStartMain() throws Exception {
        new Main(app);
        DeviceInfo.setToken("stand-in-advertising-id");
        server.answer("/eula", "{}");
        // The AdActivity, built with no intent, only hosts the dialog's window.
        AdActivity activity = Robolectric.buildActivity(AdActivity.class).setup().get();
        EulaDialog dialog = new EulaDialog(activity);
        dialog.show();
        List<Button> buttons = new ArrayList<>();
        collectButtons(dialog.getWindow().getDecorView(), buttons);
        // Index 1 is the accept button only because of layout order. A layout that reorders the
        // buttons would make this click decline.
        buttons.get(1).performClick();
        // startMain syncs the app info once the consent is stored.
        assertTrue(TestSupport.waitFor(() -> !server.getRequests("/appinfo").isEmpty()));
        // Each request is awaited on its own, so these checks do not prove which of /appinfo and
        // /eula came first.
        assertTrue(TestSupport.waitFor(() -> !server.getRequests("/eula").isEmpty()));
    }

    /** The dialog's push buttons in layout order: decline, then accept. */
    private static void collectButtons(View view, List<Button> buttons) {
        // CompoundButton is excluded because checkboxes and switches also extend Button. The
        // depth-first walk keeps the buttons in layout order.
        if (view instanceof Button && !(view instanceof CompoundButton)) {
            buttons.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }
}
