/*
 * Checks the integration check that creating an AdView runs, and the SDK on/off switch in
 * BaseAdManager, through the INTEGRATION errors that a RecordingListener hears. Without app id,
 * API key or permissions, each problem is reported once, listed in numbered order in an alert
 * dialog, and no session state is loaded. With the app configured and the view made from a layout,
 * the check passes, SessionStore is loaded and loadAd reaches /abs. setUp clears ids that an
 * earlier passed check left in DeviceInfo, and tearDown resets the static listener, the config and
 * the server property.
 */
package com.selmefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The integration check that creating an AdView runs, and the SDK switch.
 */
@RunWith(RobolectricTestRunner.class)
public class IntegrationCheckTest {
    /**
     * The prefix RecordingListener writes for these errors; the problem text follows after a colon
     * and a space.
     */
    private static final String INTEGRATION = "onError INTEGRATION";

    private final TestSupport.RecordingListener listener = new TestSupport.RecordingListener();
    private AdServerStandIn server;
    private AdView view;

    @Before
    public void setUp() throws Exception {
        // A passed check of an earlier test left its ids in DeviceInfo.
        DeviceInfo.setAppId(0);
        // Both ids are cleared so that this test class starts with no app id and no API key.
        DeviceInfo.setApiKey(null);
        server = TestSupport.startServer();
        server.answer("/abs", "{}");
    }

    @After
    public void tearDown() {
        // Null when a test failed before building its view.
        if (view != null) {
            view.stopAd();
        }
        // The static listener and the AdConfig values live across tests and are reset here.
        AdView.setAdListener(null);
        AdConfig.setAppId(0);
        AdConfig.setApiKey(null);
        AdConfig.setShowErrorDialog(false);
        server.stop();
        // Clears the server address property so it does not carry over to the next test.
        System.clearProperty(Url.SERVER_PROPERTY);
    }

    /** No app id, no API key, no permission granted: one INTEGRATION error per problem, listed by the dialog. */
    @Test
    public void eachProblemIsReportedAndListedInTheDialog() throws Exception {
        // Makes the failed check list its problems in an alert dialog as well as reporting them.
        AdConfig.setShowErrorDialog(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Taken before the view exists; a session start earlier than this shows that no session
        // was loaded.
        long start = System.currentTimeMillis();

        view = new AdView(activity, listener);
        activity.setContentView(view);
        assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));

        // The app id, the API key and the two permissions every API level requires.
        assertEquals(4, listener.count(INTEGRATION));
        // The listener heard only the four INTEGRATION errors and nothing else.
        assertEquals(4, listener.events.size());
        List<String> problems = new ArrayList<>();
        for (String event : listener.events) {
            // Cuts off the prefix and the two characters after it: "onError INTEGRATION: no app
            // id" would become "no app id".
            problems.add(event.substring(INTEGRATION.length() + 2));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = String.valueOf(shadowOf(dialog).getMessage());
        int from = 0;
        for (int i = 0; i < problems.size(); i++) {
            // Each problem must appear after the one before it, so the dialog lists them in the
            // order they were reported.
            int at = message.indexOf(problems.get(i), from);
            assertTrue("problem " + (i + 1) + " listed", at >= from);
            // The text between the previous problem and this one must contain its number, 1 for
            // the first, 2 for the second, and so on.
            assertTrue("problem " + (i + 1) + " numbered", message.substring(from, at).contains(String.valueOf(i + 1)));
            from = at + problems.get(i).length();
        }
        // A failed check leaves the session start older than this test.
        assertTrue("no session state loaded", SessionStore.getSessionStart() < start);
    }

    /** With the view made from a layout: the check passes, the session state is loaded and loadAd fetches. */
    @Test
    public void passedCheckLoadsSessionAndFetches() throws Exception {
        // Sets the app id and API key, so only the permissions stand between the view and a passed
        // check.
        TestSupport.configureApp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As from Android 10, reading the device id throws even with the phone-state permission.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        long start = System.currentTimeMillis();

        // A view inflated from attributes has no listener argument, so events go to the static
        // listener set here.
        AdView.setAdListener(listener);
        view = new AdView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(view);
        view.loadAd();

        assertTrue(TestSupport.waitFor(() -> !server.getRequests("/abs").isEmpty()));
        // A passed check loads the session state, which moves its start to this test's time or
        // later.
        assertTrue(SessionStore.getSessionStart() >= start);
        // The empty answer reaches the listener set for layout-made views.
        assertTrue(TestSupport.waitFor(() -> listener.heard("onError INTERNAL")));
        // The error heard comes from the empty answer, not from the check.
        assertFalse(listener.heard(INTEGRATION));
    }

    /** A disabled SDK sends nothing and reports INTEGRATION; enabled again, the view fetches. */
    @Test
    public void disabledSdkFetchesNothingUntilEnabled() throws Exception {
        TestSupport.configureApp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The switch is stored per context and read back below through isSDKEnabled.
        BaseAdManager.enableSDK(activity, false);

        view = new AdView(activity, listener);
        activity.setContentView(view);
        view.loadAd();

        assertTrue(TestSupport.waitFor(() -> listener.heard(INTEGRATION)));
        // Exactly one INTEGRATION error, and no request reached /abs while the SDK was off.
        assertEquals(1, listener.count(INTEGRATION));
        assertTrue(server.getRequests("/abs").isEmpty());
        assertFalse(BaseAdManager.isSDKEnabled(activity));

        BaseAdManager.enableSDK(activity, true);
        // stopAd resets the view before loadAd runs again under the re-enabled SDK.
        view.stopAd();
        view.loadAd();
        assertTrue(TestSupport.waitFor(() -> !server.getRequests("/abs").isEmpty()));
        // The second load reports no new INTEGRATION error.
        assertEquals(1, listener.count(INTEGRATION));
    }
}
