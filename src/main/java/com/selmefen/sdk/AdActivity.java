/*
 * One activity class serves four flows, chosen in onCreate by the intent's action, and an unknown
 * action finishes at once. Static flags record whether an instance exists and whether it is on
 * screen, for other classes to query. In the consent flow EulaDialog's message -111 asks for the
 * permissions Validation reports missing, and the answer lets EulaDialog continue start-up before
 * the activity finishes. In the video flow a full-screen AdView plays the VAST text from the
 * intent, and a listener registered with AdView closes the activity when the video completes.
 */
package com.selmefen.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

/**
 * The activity behind the consent dialog, the runtime permission request, the app wall and
 * Main's full-screen video. The intent's action says which: EulaActivityLauncher's,
 * Validation's, AppWallDialog's or Main's.
 */
public class AdActivity extends Activity {

    private static final int PERMISSION_REQUEST = 1;

    /**
     * These are static, so they describe whichever instance last changed them; overlapping
     * instances overwrite each other's values.
     */
    private static boolean active = false;
    private static boolean showing = false;
    private static boolean taskMoved = false;

    /** The listener of Main's full-screen video; it hears onAdClosed when the video ends. */
    private HandlerAdListener videoListener;

    /**
     * Ends Main's full-screen video: source 3 is a full-screen view's video ending.
     */
    private final IVast.VideoAdListener videoEndListener = new IVast.VideoAdListener() {
        @Override
        void onVideoOnScreen(int source) {
        }

        @Override
        void onVideoCompleted(int source) {
            // Completions from other sources are ignored, because the list that this listener
            // joins is AdView's shared one.
            if (source == 3) {
                // This listener is registered only in the video flow, which always sets
                // videoListener first.
                videoListener.onAdClosed();
                finish();
            }
        }
    };

    /**
     * Message -111, sent by EulaDialog after the consent, requests the missing permissions.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -111) {
                requestMissingPermissions();
            }
        }
    };

    /**
     * True from creation until the activity is destroyed.
     */
    static boolean isActive() {
        return active;
    }

    /**
     * True while the activity is on screen, except for a full-screen video, which AdView would
     * otherwise park behind itself.
     */
    static boolean isShowing() {
        return showing;
    }

    /**
     * Records whether the task was moved back after the consent (before API 23).
     */
    static void setTaskMoved(boolean moved) {
        taskMoved = moved;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
        String action = getIntent().getAction();
        if (EulaActivityLauncher.ACTION.equals(action)) {
            new EulaDialog(this).show();
        } else if (Validation.getPermissionAction().equals(action)) {
            AdLog.logInfo("Permission request for session " + getIntent().getStringExtra(Validation.getSessionIdKey()));
            requestMissingPermissions();
        } else if (AppWallDialog.getAppWallAction().equals(action)) {
            showAppWall(DeviceInfo.getSession(getIntent().getStringExtra(AppWallDialog.getSessionIdKey())));
        } else if (Main.ACTION_VIDEO.equals(action)) {
            // Main's full-screen video: a full-screen AdView plays the VAST text of the intent and
            // tells the listener registered under the intent's session.
            HandlerAdListener listener = DeviceInfo.getSession(getIntent().getStringExtra(Main.EXTRA_SESSION));
            // With nothing stored for the session, a HandlerAdListener built from two nulls is
            // used, so videoListener is never null when the video ends.
            videoListener = listener != null ? listener : new HandlerAdListener(null, null);
            AdView adView = new AdView(this, Main.BANNER_VIDEO, videoListener);
            // Added here and removed in onDestroy, so a destroyed activity never hears of a later
            // video.
            AdView.getVideoAdListeners().add(videoEndListener);
            // The intent holds the ad: the view fetches none itself.
            adView.canFetchAd = false;
            setContentView(adView);
            adView.parseVastAd(getIntent().getStringExtra(Main.EXTRA_VAST));
        } else {
            AdLog.logWarning("AdActivity started without a known action: " + action);
            finish();
        }
    }

    /**
     * Shows a progress dialog and the app wall behind it; AppWallDialog shows itself once its
     * page has loaded. With no stored answer AppWallDialog throws, and the activity finishes.
     */
    private void showAppWall(HandlerAdListener listener) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {
            new AppWallDialog(this, progressDialog, listener);
        } catch (Exception e) {
            AdLog.logWarningException("No app wall to show", e);
            // The progress dialog is dismissed before finishing so that it does not outlive the
            // activity.
            progressDialog.dismiss();
            finish();
        }
    }

    /**
     * Requests the permissions Validation found missing; with none, the activity finishes.
     */
    private void requestMissingPermissions() {
        List<String> permissions = Validation.getMissingPermissions();
        // A null or empty list finishes instead of sending an empty request.
        if (permissions == null || permissions.isEmpty()) {
            finish();
            return;
        }
        // The answer arrives in onRequestPermissionsResult with request code PERMISSION_REQUEST.
        requestPermissions(permissions.toArray(new String[0]), PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Neither the request code nor the grant results are checked: granted or denied, the flow
        // goes on and the activity finishes.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the consent, EulaDialog left start-up to the permission answer.
        if (EulaActivityLauncher.ACTION.equals(getIntent().getAction())) {
            EulaDialog.continueStartup(this);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming in the video flow leaves showing false, as isShowing's rule requires.
        showing = !Main.ACTION_VIDEO.equals(getIntent().getAction());
    }

    @Override
    protected void onPause() {
        super.onPause();
        showing = false;
    }

    @Override
    protected void onDestroy() {
        // Cleared on every destroy, even if another instance is still alive, because the flag is
        // static.
        active = false;
        AdView.getVideoAdListeners().remove(videoEndListener);
        super.onDestroy();
    }
}
