/*
 * Drives one VAST video inside an AdView. The constructor picks the linear creative, sizes a
 * VideoView to its player height and wires the player's prepared, completion, error and click
 * events. Three flags, started, paused and completed, define the playing state, and the static
 * isVideoPlaying mirrors it for AdView. While playing, a 250 ms progress loop on the shared
 * handler fires the quartile trackers. Ending by completion, error or detachment stops that loop
 * and marks the layout completed for good; completion and error also switch AdView's fetching back
 * on and tell every registered video listener.
 */
package com.selmefen.sdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The layout of a VAST video ad. It plays the linear creative's video in a VideoView, fires the
 * document's trackers, opens the click-through, and when the video ends hands itself back to the
 * AdView with the creative's refresh time.
 */
class VpaidLayout extends FrameLayout {

    /**
     * True while a video plays. AdView then parks other VAST ads and does not fetch.
     */
    static boolean isVideoPlaying;

    /**
     * The sources this layout tells AdView's video listeners: an inline banner's video, a
     * full-screen view's video.
     */
    private static final int SOURCE_INLINE = 1;
    private static final int SOURCE_FULL_SCREEN = 3;

    /**
     * Standard VAST tracking event names, under which the document lists its tracker URLs.
     */
    private static final String EVENT_START = "start";
    private static final String EVENT_COMPLETE = "complete";
    private static final String EVENT_PAUSE = "pause";
    private static final String EVENT_RESUME = "resume";
    /**
     * Indexed by quartilesFired: 0 fires firstQuartile, 1 fires midpoint and 2 fires
     * thirdQuartile.
     */
    private static final String[] EVENT_QUARTILES = {"firstQuartile", "midpoint", "thirdQuartile"};

    private final XmlParser parser;
    private final Handler handler;
    private final AdView adView;
    private final HandlerAdListener listener;
    /**
     * The first Creative among the parser's creatives; the constructor reads its parameters at
     * once.
     */
    private final XmlParser.Creative creative;
    private final VideoView videoView;
    /**
     * started becomes true when the player is prepared, paused holds between pauseAd and resumeAd,
     * and completed is set once for good; isPlaying combines all three.
     */
    private boolean started;
    private boolean paused;
    private boolean completed;
    /**
     * Counts from 0 to 3 and only ever grows, so each quartile fires at most once.
     */
    private int quartilesFired;

    /**
     * While the video plays, this fires each quartile's trackers once the video has passed it.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // getDuration is not positive before the player knows the length; the checks are then
            // skipped, but the loop keeps running.
            int duration = videoView.getDuration();
            // An integer test for passing each quarter: position times 4 is compared with (n+1)
            // times the duration, and the longs keep it from overflowing int. Example: with
            // duration 20000 and position 10000, 40000 ≥ 20000 and 40000 ≥ 40000, so firstQuartile
            // and midpoint both fire in one pass if both were pending.
            while (duration > 0 && quartilesFired < EVENT_QUARTILES.length
                    && videoView.getCurrentPosition() * 4L >= (quartilesFired + 1L) * duration) {
                track(EVENT_QUARTILES[quartilesFired++]);
            }
            // The loop reposts itself every 250 ms until pause, end or detachment removes it, so a
            // quartile can fire up to 250 ms late.
            handler.postDelayed(this, 250);
        }
    };

    /**
     * videoUri is the downloaded file, or the remote URL of a VPAID creative. unused: only null
     * is passed.
     */
    VpaidLayout(Activity activity, XmlParser parser, Handler handler, Uri videoUri, AdView adView, Object unused,
            HandlerAdListener listener) {
        super(activity);
        this.parser = parser;
        this.handler = handler;
        this.adView = adView;
        this.listener = listener;
        // A linear creative must exist, because the constructor uses its parameters on the next
        // line.
        creative = findLinearCreative(parser);
        videoView = new VideoView(activity);
        // The player is as high as the creative's parameters say; a content bar has the rest.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT,
                AdView.dpToPx(creative.getAdParams().getPlayerHeight()), Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        // Preparation, not startAd, counts as the start: the trackers and onAdLoaded wait until
        // the player is ready.
        videoView.setOnPreparedListener(mediaPlayer -> onVideoStarted());
        // A natural completion passes true, so the complete trackers fire.
        videoView.setOnCompletionListener(mediaPlayer -> onVideoEnded(true));
        // A video that cannot be played ends the ad, without the complete trackers.
        videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            AdLog.logWarning("Video error: " + what);
            onVideoEnded(false);
            // Returning true marks the error as handled, so VideoView does not also call the
            // completion listener.
            return true;
        });
        videoView.setOnClickListener(view -> onClick());
        // Setting the URI starts preparation, which later calls onVideoStarted through the
        // prepared listener.
        videoView.setVideoURI(videoUri);
    }

    /**
     * The linear creative is the one of XmlParser's creatives that is a Creative; the others are
     * companions.
     */
    private static XmlParser.Creative findLinearCreative(XmlParser parser) {
        for (Object creative : parser.getCreatives().values()) {
            if (creative instanceof XmlParser.Creative)
                return (XmlParser.Creative) creative;
        }
        return null;
    }

    /**
     * The video plays once it is prepared.
     */
    void startAd() {
        // Only starts the player; started, the trackers and the progress loop all wait for
        // onVideoStarted.
        videoView.start();
    }

    void pauseAd() {
        // Pausing before the start, a second time or after the end does nothing and sends no pause
        // tracker.
        if (!isPlaying())
            return;
        paused = true;
        isVideoPlaying = false;
        // The progress loop stops with the video, so quartiles are not checked while the video is
        // paused.
        handler.removeCallbacks(progress);
        videoView.pause();
        track(EVENT_PAUSE);
    }

    void resumeAd() {
        // Only a layout paused through pauseAd can resume, and one that ended in the meantime
        // stays ended.
        if (!paused || completed)
            return;
        paused = false;
        isVideoPlaying = true;
        videoView.start();
        // Restarts the quartile loop; quartilesFired keeps its value, so no quartile fires twice.
        handler.post(progress);
        track(EVENT_RESUME);
    }

    boolean isCompleted() {
        return completed;
    }

    private boolean isPlaying() {
        return started && !paused && !completed;
    }

    private void onVideoStarted() {
        // A prepared event that arrives after an error or a detachment starts nothing.
        if (completed)
            return;
        // The other views' videos pause first. This one has not started yet, so its own view's
        // listener leaves it alone.
        tellListeners(true);
        started = true;
        isVideoPlaying = true;
        // The impressions, in XmlParser's ad-level tracker list.
        fire(urlsOf(parser.getTrackingEvents()));
        track(EVENT_START);
        // The quartile loop starts right after the start trackers.
        handler.post(progress);
        listener.onAdLoaded();
    }

    private void onVideoEnded(boolean reachedEnd) {
        if (completed)
            return;
        // Lowered only if this layout was playing; a paused layout already lowered it in pauseAd.
        if (isPlaying())
            isVideoPlaying = false;
        // Set before the remaining steps, so any later prepared, completion or error event returns
        // early.
        completed = true;
        handler.removeCallbacks(progress);
        if (reachedEnd)
            track(EVENT_COMPLETE);
        // AdView switched fetching off for the video; it goes on after the refresh time.
        adView.canFetchAd = true;
        // The layout is handed back with the creative's own refresh time, not the AdView's.
        adView.stopAbstractAd(this, creative.getAdParams().getRefreshTime());
        // The listeners hear of the end last, after the AdView has already taken the layout back.
        tellListeners(false);
    }

    private void onClick() {
        String link = creative.getVideoClickThrough();
        // A creative without a click-through ignores taps: no tracker fires and no click is
        // reported.
        if (link == null || link.isEmpty())
            return;
        // The click trackers fire before the link opens.
        fire(urlsOf(creative.getVideoClickTracking()));
        ActivityLauncher.openUrl(getContext(), link);
        listener.onAdClicked();
    }

    private void tellListeners(boolean onScreen) {
        // The source is chosen by the AdView's kind, so source 2 is never sent from here.
        int source = adView.isInlineAd() ? SOURCE_INLINE : SOURCE_FULL_SCREEN;
        for (IVast.VideoAdListener videoAdListener : AdView.getVideoAdListeners()) {
            if (onScreen)
                videoAdListener.onVideoOnScreen(source);
            else
                videoAdListener.onVideoCompleted(source);
        }
    }

    /**
     * Fires the trackers that the creative lists under this event.
     */
    private void track(String event) {
        HashMap<String, Set<String>> trackers = creative.getTrackingEventMap();
        // A null map, or an event missing from it, fires nothing.
        if (trackers != null && trackers.get(event) != null)
            fire(trackers.get(event));
    }

    /**
     * The tracker URLs of XmlParser's entries, each of which holds a URL and its id.
     */
    private static List<String> urlsOf(List<HashMap<String, String>> entries) {
        List<String> urls = new ArrayList<>();
        if (entries != null) {
            for (HashMap<String, String> entry : entries) {
                // Every map value that is an http or https URL is kept, so a value that is not
                // such a URL is skipped.
                for (String value : entry.values()) {
                    if (URLUtil.isNetworkUrl(value))
                        urls.add(value);
                }
            }
        }
        return urls;
    }

    /**
     * Requests the URLs on a thread of their own. Nothing is fired in test mode.
     */
    private void fire(Collection<String> urls) {
        // Test mode and an empty list start no thread.
        if (adView.isTestMode() || urls.isEmpty())
            return;
        // One thread per batch; the URLs are copied into an array for UrlFetcher, together with
        // the SDK's HTTP agent.
        new Thread(new UrlFetcher(DeviceInfo.getHttpAgent(), urls.toArray(new String[0])), "vast_trackers").start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Taken off before its end (stopAd, a detached AdView), the video is over and is not
        // resumed.
        if (isPlaying())
            isVideoPlaying = false;
        // completed is set for good, so resumeAd and late player events do nothing after
        // detachment; no tracker or listener is told.
        completed = true;
        handler.removeCallbacks(progress);
        super.onDetachedFromWindow();
    }
}
