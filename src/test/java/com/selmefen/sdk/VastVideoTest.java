/*
 * Robolectric tests give an AdView VAST answers through the server's /abs path and check what
 * loadAd does with them. A full InLine ad ends with its media file downloaded into the app's files
 * directory, and a VAST error document becomes exactly one onError. setUp answers the media path
 * with a fixed byte array and every other path with empty text, so impression, tracking and icon
 * requests get 200 instead of 404. Each test builds a plain host Activity and its own AdView,
 * without Main.
 */
package com.selmefen.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * VAST answers through loadAd and the ad server stand-in: a standard VAST 3.0 video ad and a VAST
 * error document.
 */
@RunWith(RobolectricTestRunner.class)
public class VastVideoTest {

    /**
     * These twelve bytes are what the download must equal byte for byte. Their length, 12, is what
     * the wait compares the file size with.
     */
    private static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};

    private AdServerStandIn server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A standard VAST 3.0 InLine ad with one linear creative, served by the stand-in. Before the
     * creatives stands an element outside VAST that holds text, and the icon lacks a size.
     */
    private String vast() {
        // The base URL holds this run's port, so the text is rebuilt on each call.
        String base = server.getBaseUrl();
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<VAST version=\"3.0\">\n"
                + " <Ad id=\"ad1\">\n"
                + "  <InLine>\n"
                + "   <AdSystem version=\"1.0\">Stand-in</AdSystem>\n"
                + "   <AdTitle>Test video</AdTitle>\n"
                + "   <Impression id=\"imp1\"><![CDATA[" + base + "/imp]]></Impression>\n"
                + "   <Note>served by the stand-in</Note>\n"
                + "   <Creatives>\n"
                + "    <Creative id=\"c1\" sequence=\"1\">\n"
                + "     <Linear>\n"
                + "      <Icons><Icon program=\"AdChoices\"><StaticResource creativeType=\"image/png\">"
                + base + "/icon.png</StaticResource></Icon></Icons>\n"
                + "      <Duration>00:00:10</Duration>\n"
                + "      <TrackingEvents>\n"
                + "       <Tracking event=\"start\"><![CDATA[" + base + "/start]]></Tracking>\n"
                + "       <Tracking event=\"complete\"><![CDATA[" + base + "/complete]]></Tracking>\n"
                + "      </TrackingEvents>\n"
                + "      <AdParameters xmlEncoded=\"false\"><![CDATA[{\"title\":\"Test video\"}]]></AdParameters>\n"
                + "      <VideoClicks>\n"
                + "       <ClickThrough><![CDATA[" + base + "/landing]]></ClickThrough>\n"
                + "      </VideoClicks>\n"
                + "      <MediaFiles>\n"
                + "       <MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
                + "<![CDATA[" + base + "/video.mp4]]></MediaFile>\n"
                + "      </MediaFiles>\n"
                + "     </Linear>\n"
                + "    </Creative>\n"
                + "   </Creatives>\n"
                + "  </InLine>\n"
                + " </Ad>\n"
                + "</VAST>\n";
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.configureApp();
        server.answer("/video.mp4", 200, "video/mp4", VIDEO);
        // An empty body makes the server send 200 with no content length and no body.
        server.answer("*", "");
    }

    /** The stand-in answers the ad request with answer; the app's activity is started. */
    private Activity startApp(String answer) {
        // The /abs answer is set before the activity starts, so it is in place before any request.
        server.answer("/abs", answer);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void vastAdVideoIsDownloadedIntoAppStorage() throws Exception {
        Activity activity = startApp(vast());
        // The AdView is built directly, and loadAd makes it request /abs itself.
        AdView view = new AdView(activity, new TestSupport.RecordingListener());
        activity.setContentView(view);
        view.loadAd();

        File dir = new File(activity.getFilesDir(), "apinline_video");
        // The wait needs exactly one file of 12 bytes, so a file that is still being written does
        // not pass.
        assertTrue(TestSupport.waitFor(() -> dir.list() != null && dir.list().length == 1
                && new File(dir, dir.list()[0]).length() == VIDEO.length));
        assertArrayEquals(VIDEO, Files.readAllBytes(dir.listFiles()[0].toPath()));
        assertEquals(1, server.getRequests("/video.mp4").size());

        // The next video replaces the first in app storage.
        view.stopAd();
        view.loadAd();
        // A request count of 2 shows the file was downloaded again, not reused, while the
        // directory still holds exactly one file.
        assertTrue(TestSupport.waitFor(() -> server.getRequests("/video.mp4").size() == 2 && dir.list().length == 1
                && new File(dir, dir.list()[0]).length() == VIDEO.length));
        // The path stops next in AdView.loadVastAd (619-620): a standard AdParameters gives the
        // creative no AdParamsParser, so no VpaidLayout is built.
    }

    @Test
    public void vastErrorDocumentReachesOnError() throws Exception {
        // Standard VAST gives its root Error no code attribute: the code is 0, an internal error.
        Activity activity = startApp("<VAST version=\"3.0\"><Error><![CDATA[http://127.0.0.1/error?code=[ERRORCODE]]]>"
                + "</Error></VAST>");
        TestSupport.RecordingListener listener = new TestSupport.RecordingListener();
        AdView view = new AdView(activity, listener);
        activity.setContentView(view);
        view.loadAd();

        assertTrue(TestSupport.waitFor(() -> listener.heard("onError")));
        // The whole event list is compared, so this is the only callback. Its description is the
        // Error element's text, with the [ERRORCODE] macro left in place.
        assertEquals("[onError INTERNAL: http://127.0.0.1/error?code=[ERRORCODE]]", listener.events.toString());
    }
}
