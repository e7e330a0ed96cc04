/*
 * Drives one banner ad through AdView and checks the ad-choices badge that AdView adds beside it.
 * A click on the collapsed view shows the expanded view, which hides itself after eight seconds of
 * main-looper time, and a click on the expanded view opens AdChoice.ChoiceDialog. The server
 * answers every path with the PNG bytes so that the shared AdChoiceIcon can load before the ad is
 * parsed.
 */
package com.selmefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ad-choices badge on a shown ad. Its own class: AdChoiceIcon is one per
 * process and tells only the first AdView that its icon has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AdChoiceBadgeTest {
    /** A 1x1 PNG: the stand-in answers the icon's (hidden) address with it through "*". */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    private AdServerStandIn server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void shownAdCarriesTheBadgeWhichExpandsThenOpensChoiceDialog() throws Exception {
        server = TestSupport.startServer();
        TestSupport.configureApp();
        // Every request path gets the decoded PNG bytes with an image/png type, so the icon fetch
        // succeeds whatever address it asks for.
        server.answer("*", 200, "image/png", Base64.decode(PNG, Base64.DEFAULT));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView view = new AdView(activity, new TestSupport.RecordingListener());
        activity.setContentView(view);
        // The view must report no issue and the process-wide icon must have loaded before the ad
        // is parsed.
        assertTrue(TestSupport.waitFor(() -> !view.isAnyIssue && AdChoiceIcon.getInstance(activity, null).isLoaded()));

        view.parseAd(new JSONObject("{\"html\":\"<p>ad</p>\",\"width\":320,\"height\":50}"), "test_banner");
        // Runs the work that parseAd posted to the main looper; that work adds the ad's web view
        // as the view's last child.
        shadowOf(Looper.getMainLooper()).idle();
        AbstractWebView web = (AbstractWebView) view.getChildAt(view.getChildCount() - 1);
        // Robolectric does not fire onPageFinished for this first load, so it is called by hand to
        // let the view go on and show the ad with its badge.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        shadowOf(Looper.getMainLooper()).idle();

        AdChoice badge = null;
        // Keeps the last AdChoice child. If none was added, badge stays null and the next line
        // throws.
        for (int i = 0; i < view.getChildCount(); i++)
            if (view.getChildAt(i) instanceof AdChoice)
                badge = (AdChoice) view.getChildAt(i);
        // Child 0 is the collapsed view the user taps; child 1 is the expanded view it reveals.
        View collapsed = badge.getChildAt(0);
        View expanded = badge.getChildAt(1);
        collapsed.performClick();
        assertEquals(View.VISIBLE, expanded.getVisibility());
        // It folds back by itself after eight seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(View.GONE, expanded.getVisibility());

        // Expands the badge again, because the timeout above hid the expanded view, which is then
        // the one clicked to open the dialog.
        collapsed.performClick();
        expanded.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdChoice.ChoiceDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
