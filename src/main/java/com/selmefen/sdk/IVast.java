package com.selmefen.sdk;

/**
 * VAST video contracts.
 */
interface IVast {

    /**
     * Told by every VpaidLayout when its video comes on screen and when it ends. source is 1 for
     * an inline banner video, 2 for a full-screen one.
     */
    abstract class VideoAdListener {

        abstract void onVideoOnScreen(int source);

        abstract void onVideoCompleted(int source);
    }
}
