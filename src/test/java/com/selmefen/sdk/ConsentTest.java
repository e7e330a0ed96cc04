/*
 * Covers the consent flow that creating an AdView starts: the view sends an intent for AdActivity,
 * and the test starts that activity, which shows EulaDialog. Accepting or declining goes through
 * the dialog's buttons, which report to a recording EulaListener and post to /eula. After consent,
 * the runtime permission request and the /appinfo start-up follow. Every AdActivity built goes
 * into a list so tearDown can close it, and static consent state is reset there too. The app wall
 * part feeds AppWallDialog.handleResponse directly and then starts AdActivity with the wall action
 * and no stored url.
 */
package com.selmefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The consent dialog, the runtime permission request and the app wall in AdActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    private AdServerStandIn server;
    private Application app;
    /**
     * Records EulaListener calls in order; synchronizedList puts every add and read behind the
     * list's own lock, whichever thread the listener is called on.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    /**
     * Every AdActivity built through startActivity; close removes it and tearDown closes whatever
     * is left.
     */
    private final List<ActivityController<AdActivity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.configureApp();
        // Every path answers "{}", which is enough for the /eula and /appinfo posts counted below.
        server.answer("*", "{}");
        app = RuntimeEnvironment.getApplication();
        AdConfig.setEulaListener(new EulaListener() {
            @Override
            public void optinResult(boolean accepted) {
                heard.add("optinResult " + accepted);
            }

            @Override
            public void showingEula() {
                heard.add("showingEula");
            }
        });
    }

    @After
    public void tearDown() {
        // Iterates over a copy because close removes each controller from started.
        for (ActivityController<AdActivity> controller : new ArrayList<>(started)) {
            close(controller);
        }
        AdConfig.setEulaListener(null);
        // Consent mode and the showing flag are static and carry over between tests unless reset.
        EulaActivityLauncher.optinMode = 0;
        BaseAdManager.setEulaShowing(false);
        server.stop();
    }

    @Test
    public void adViewShowsEulaInAdActivity() throws Exception {
        // Creating the view is what sends the consent intent; the dialog, the static flags and one
        // showingEula call follow once AdActivity starts.
        startAdActivity(newAdView()).get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof EulaDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(BaseAdManager.isEulaShowing());
        assertTrue(AdActivity.isShowing());
        assertEquals(Collections.singletonList("showingEula"), heard);
    }

    @Test
    public void acceptStoresConsentPostsItAndSyncsAppInfo() throws Exception {
        // Mode 200 requires the consent box to be ticked before Accept goes through.
        EulaActivityLauncher.optinMode = 200;
        AdActivity activity = startAdActivity(newAdView()).get();
        // the optional permissions were granted already: nothing is left to request
        Validation.getMissingPermissions().clear();
        // The newest dialog is the EulaDialog shown when the activity started.
        Dialog dialog = ShadowDialog.getLatestDialog();

        // mode 200: accept without the box ticked only shows a toast
        find(dialog, Button.class, "Accept").performClick();
        // Accept is refused with a toast; the dialog stays and no consent is stored.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(dialog.isShowing());
        assertFalse(BaseAdManager.isEulaAccepted(app));

        find(dialog, CheckBox.class, null).setChecked(true);
        find(dialog, Button.class, "Accept").performClick();
        assertTrue(BaseAdManager.isEulaAccepted(app));
        assertFalse(BaseAdManager.isEulaShowing());
        assertTrue(heard.contains("optinResult true"));
        // Accepting stores the consent, clears the showing flag, reports true and finishes
        // AdActivity on its own.
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        // The consent is posted to /eula once.
        assertEquals(1, server.getRequests("/eula").size());
        // no Main was created, so start-up goes on through AppInfoSync
        assertTrue(TestSupport.waitFor(() -> server.getRequests("/appinfo").size() == 1));
        // The app info post is form-encoded and names the test package.
        assertTrue(server.getRequests("/appinfo").get(0).body.contains("package_name=com.selmefen.sdk"));
    }

    @Test
    public void declinesAreCountedAndTheThirdRestsTheDialog() throws Exception {
        List<Boolean> canShow = new ArrayList<>();
        for (int round = 1; round <= 3; round++) {
            // Each round builds a new AdView, which sends a new consent intent, so the dialog is
            // shown three times.
            ActivityController<AdActivity> controller = startAdActivity(newAdView());
            Validation.getMissingPermissions().clear();
            find(ShadowDialog.getLatestDialog(), Button.class, "Decline").performClick();
            assertTrue(TestSupport.waitFor(controller.get()::isFinishing));
            // The activity is closed before the next round so that only one AdActivity is live at
            // a time.
            close(controller);
            canShow.add(BaseAdManager.canShowEula(app));
        }
        // Each decline is posted, three in all, and each dialog showing is followed by optinResult
        // false.
        assertEquals(3, server.getRequests("/eula").size());
        assertEquals(List.of("showingEula", "optinResult false", "showingEula", "optinResult false",
                "showingEula", "optinResult false"), heard);
        assertFalse(BaseAdManager.isEulaAccepted(app));
        // the first two declines leave the dialog allowed; the third rests it for the window
        assertEquals(List.of(true, true, false), canShow);
    }

    @Test
    public void permissionsAreRequestedAfterConsentAndByValidation() throws Exception {
        ActivityController<AdActivity> controller = startAdActivity(newAdView());
        // Under Robolectric some permissions are still missing, so accepting leads on to the
        // permission request.
        assertFalse(Validation.getMissingPermissions().isEmpty());
        find(ShadowDialog.getLatestDialog(), Button.class, "Accept").performClick();
        // message -111 from EulaDialog
        shadowOf(Looper.getMainLooper()).idle();
        // Start-up waits for the permission answer, so nothing has reached /appinfo yet.
        assertTrue(server.getRequests("/appinfo").isEmpty());
        answerPermissions(controller.get());
        // the answer goes on with the start-up that EulaDialog put off
        assertTrue(TestSupport.waitFor(() -> server.getRequests("/appinfo").size() == 1));
        close(controller);
        // drop the framework's own permission-screen intent
        shadowOf(app).clearNextStartedActivities();

        // with the consent stored, the next check starts AdActivity for the permissions itself
        Intent intent = nextStartedIntent(newAdView());
        // The intent carries Validation's permission action, not the consent action.
        assertTrue(Validation.getPermissionAction().equals(intent.getAction()));
        answerPermissions(startActivity(intent).get());
    }

    @Test
    public void appWallWithoutAStoredAnswerFinishesQuietly() throws Exception {
        TestSupport.RecordingListener listener = new TestSupport.RecordingListener();
        HandlerAdListener handler = new HandlerAdListener(null, listener);
        // an answer without the server's success fields is reported, and no wall is started
        AppWallDialog.handleResponse(app, new JSONObject("{}"), handler);
        assertTrue(TestSupport.waitFor(() -> listener.heard("onError INTERNAL")));
        assertNull(shadowOf(app).getNextStartedActivity());

        // the intent handleResponse builds, with no url stored
        DeviceInfo.putSession(handler.getSessionId(), handler);
        Intent intent = new Intent(app, AdActivity.class).setAction(AppWallDialog.getAppWallAction())
                .putExtra(AppWallDialog.getSessionIdKey(), handler.getSessionId());
        AdActivity activity = startActivity(intent).get();
        // With no url stored, AdActivity finishes at once.
        assertTrue(activity.isFinishing());
        Dialog progress = ShadowDialog.getLatestDialog();
        // A progress dialog was created but is not showing after the activity finished.
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        // The listener heard only the one error from handleResponse; the quiet finish adds no
        // event.
        assertEquals(1, listener.events.size());
    }

    private AdView newAdView() {
        // A fresh, fully set-up host activity for each view; the null listener means consent
        // events reach only the EulaListener.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        return new AdView(host, (AdListener) null);
    }

    /** The intent the AdView just created starts, once its check has run. */
    private Intent nextStartedIntent(AdView view) throws Exception {
        // Peeks first, since peek leaves the intent queued, and then takes it with
        // getNextStartedActivity.
        assertTrue(TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts AdActivity with the consent intent the AdView sent. */
    private ActivityController<AdActivity> startAdActivity(AdView view) throws Exception {
        Intent intent = nextStartedIntent(view);
        // The intent must carry the consent action, or this is not the consent flow.
        assertTrue(EulaActivityLauncher.ACTION.equals(intent.getAction()));
        ActivityController<AdActivity> controller = startActivity(intent);
        // Runs the main-looper work queued while AdActivity started, which shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private ActivityController<AdActivity> startActivity(Intent intent) {
        // setup() takes the activity through create, start and resume.
        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, intent).setup();
        started.add(controller);
        return controller;
    }

    private void close(ActivityController<AdActivity> controller) {
        // Takes the activity through pause, stop and destroy, so its dialogs and state are torn
        // down before it leaves the list.
        controller.pause().stop().destroy();
        started.remove(controller);
    }

    /** Checks the request holds Validation's list, answers it and sees the activity finish. */
    private static void answerPermissions(AdActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // The request must hold the missing permissions in the same order as Validation's list.
        assertTrue(Arrays.equals(Validation.getMissingPermissions().toArray(new String[0]), request.requestedPermissions));
        assertFalse(activity.isFinishing());
        // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // permission is answered as granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        assertTrue(activity.isFinishing());
    }

    private static <T extends View> T find(Dialog dialog, Class<T> type, String text) {
        // A breadth-first walk from the dialog's decor view: the list grows as children are
        // appended, and the loop reads it by index until it ends.
        List<View> views = new ArrayList<>();
        views.add(dialog.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            // Text is matched by casting to Button, so a text is given only for Button types;
            // CheckBox extends Button and is searched with null text.
            if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) {
                return type.cast(view);
            }
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                    views.add(((ViewGroup) view).getChildAt(c));
                }
            }
        }
        // No matching view in the whole tree fails the test with the type and text asked for.
        throw new AssertionError("no " + type.getSimpleName() + " " + text);
    }
}
