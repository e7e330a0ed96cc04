/*
 * Holds the callback contract for video ads, which VpaidLayout uses to coordinate the video
 * players of several views.
 */
package com.selmefen.sdk;

/**
 * VAST video contracts.
 */
interface IVast {

    /**
     * Told by every VpaidLayout when its video comes on screen and when it ends. AdView's listener
     * treats sources 1 and 3 alike: it pauses its own video while the other is on screen and, when
     * that one ends, resumes its video or plays the one it parked. Source 2 pauses nothing and, when
     * it ends, resumes only full-screen views. VpaidLayout sends 1 from an inline banner and 3 from a
     * full-screen view.
     */
    abstract class VideoAdListener {

        abstract void onVideoOnScreen(int source);

        abstract void onVideoCompleted(int source);
    }
}
