/*
 * A callback contract for the consent dialog: one call when the dialog appears, and one with the
 * user's answer.
 */
package com.selmefen.sdk;

/**
 * Told by the consent (EULA) dialog when it shows and what the user answered.
 */
public interface EulaListener {

    void optinResult(boolean accepted);

    void showingEula();
}
