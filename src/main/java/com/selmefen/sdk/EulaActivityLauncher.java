/*
 * Launches the consent screen and supplies its fixed content. show raises BaseAdManager's showing
 * flag first and then starts AdActivity with the EULA action, so the flag is already set when the
 * activity comes up. The instance methods return the dialog's English texts, the consent HTML and
 * the opt-in mode, which is a static field any caller can change before the dialog reads it.
 */
package com.selmefen.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts AdActivity for the consent (EULA) dialog, and gives EulaDialog its texts and opt-in
 * mode.
 */
class EulaActivityLauncher {

    /** The action AdActivity shows the consent dialog for. */
    static final String ACTION = "com.selmefen.sdk.EULA";

    /**
     * The opt-in mode EulaDialog reads: in mode 200 the checkbox is shown and must be ticked
     * before accepting; the default shows no checkbox.
     */
    static int optinMode = 0;

    private EulaActivityLauncher() {
    }

    /**
     * Both arguments are ignored: every call returns a new instance with no state of its own, so
     * every instance gives the same texts.
     */
    static EulaActivityLauncher create(Activity activity, Object arg2) {
        return new EulaActivityLauncher();
    }

    /**
     * Marks the consent as showing and starts AdActivity to show it.
     */
    static void show(Context context, HandlerAdListener handler) {
        // The flag is raised here, before AdActivity exists; nothing in this class ever lowers it.
        BaseAdManager.setEulaShowing(true);
        Intent intent = new Intent(context, AdActivity.class);
        intent.setAction(ACTION);
        // NEW_TASK is required because context need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // addFlags keeps the NEW_TASK flag set above and also keeps the consent screen out of the
        // recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    String getTitle() {
        return "Your privacy";
    }

    String getDeclineText() {
        return "Decline";
    }

    String getAcceptText() {
        return "Accept";
    }

    String getCheckboxText() {
        return "I have read and agree to the terms above";
    }

    /**
     * Reads the static field at call time, so a change to optinMode made before the dialog asks
     * still takes effect.
     */
    int getOptinMode() {
        return optinMode;
    }

    String getHtml() {
        return "<html><body><p>This app shows ads. To choose ads that suit you, the ad network "
                + "uses your device's advertising id and app information.</p>"
                + "<p>Accept to allow this, or decline.</p></body></html>";
    }
}
