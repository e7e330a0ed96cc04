/*
 * The example host app, run under Robolectric: an Activity with an AdView and an AdListener that
 * calls loadAd, and a use of Main. The ad server stand-in on loopback serves the example's ad
 * files from example/ads; the listeners print what they hear.
 * Start: mvn test -Dtest=ExampleApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.selmefen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.selmefen.sdk.AdConfig;
import com.selmefen.sdk.AdListener;
import com.selmefen.sdk.AdServerStandIn;
import com.selmefen.sdk.AdView;
import com.selmefen.sdk.Main;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    /** The host app's screen: a banner that loads ads. */
    public static class HostActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // AdConfig keeps these in static fields, so they must be set before the AdView is
            // built and loadAd runs, and every later AdView and Main in the process sees the same
            // values.
            AdConfig.setAppId(12345);
            AdConfig.setApiKey("example-api-key");
            // The name "banner" tags this listener's lines so they can be told apart from the
            // video listener's in the output.
            AdView adView = new AdView(this, new PrintingListener("banner"));
            setContentView(adView);
            // loadAd is called once the view is the content view; run() waits for the /abs request
            // it causes rather than for a callback.
            adView.loadAd();
        }
    }

    /** Prints each callback it hears. */
    static class PrintingListener implements AdListener {
        private final String name;
        /**
         * Counts callbacks so that run() can poll it through waitFor; volatile so each poll reads
         * the latest count.
         */
        volatile int heard;

        PrintingListener(String name) {
            this.name = name;
        }

        private void print(String event) {
            // Counted before printing, so any callback, an error included, ends a wait on heard.
            heard++;
            System.out.println("[" + name + "] " + event);
        }

        @Override
        public void onError(ErrorType error, String description) {
            print("onError " + error + ": " + description);
        }

        @Override
        public void onAdCached(AdConfig.AdType adType) {
            print("onAdCached " + adType);
        }

        @Override
        public void onAdLoading() {
            print("onAdLoading");
        }

        @Override
        public void onAdLoaded() {
            print("onAdLoaded");
        }

        @Override
        public void onAdClicked() {
            print("onAdClicked");
        }

        @Override
        public void onAdExpanded() {
            print("onAdExpanded");
        }

        @Override
        public void onAdClosed() {
            print("onAdClosed");
        }
    }

    @Test
    public void run() throws Exception {
        // The server is started and its base URL put in the selmefen.server property before any
        // view or Main exists.
        AdServerStandIn server = AdServerStandIn.start();
        System.setProperty("selmefen.server", server.getBaseUrl());
        // Each path answers with its file from example/ads, with SERVER replaced by the base URL
        // so that links inside the ads point back at this server.
        server.answer("/abs", read("banner.json", server));
        server.answer("/video", read("video.xml", server));
        server.answer("/push", read("push.json", server));

        // What the installer does: grant the permissions the manifest asks for.
        Context app = RuntimeEnvironment.getApplication();
        // The permissions the package requests are read with GET_PERMISSIONS and all granted
        // through the shadow application, so permission checks see them as granted.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);

        // setup drives the activity through create, start and resume, so HostActivity.onCreate has
        // configured and loaded the banner by the time get returns.
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Go on only once the banner's request has reached /abs, or after waitFor's ten-second
        // bound.
        waitFor(() -> !server.getRequests("/abs").isEmpty());

        AdConfig.setCachingEnabled(true);
        Main main = new Main(activity);
        PrintingListener video = new PrintingListener("video");
        main.startInterstitialAd(AdConfig.AdType.video, video);
        // Any callback ends this wait, onAdCached, onAdLoaded and onError alike.
        waitFor(() -> video.heard > 0);

        main.startPushAd();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push ad is seen as a posted notification; the wait ends at the first one.
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Prints each notification's title and the data URI of the intent its tap would send.
            System.out.println("[push] notification: " + shadowOf(notification).getContentTitle()
                    + " -> " + shadowOf(notification.contentIntent).getSavedIntent().getData());
        }

        // Lists every request the server recorded, path by path, before it is stopped.
        for (String path : new String[] {"/abs", "/video", "/push"}) {
            for (AdServerStandIn.Request request : server.getRequests(path)) {
                System.out.println("[ad server] received " + request.method + " " + path);
            }
        }
        server.stop();
    }

    private static String read(String file, AdServerStandIn server) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("example", "ads", file)), StandardCharsets.UTF_8);
        // Every occurrence of SERVER becomes the base URL, so "SERVER/click" turns into the base
        // URL followed by "/click".
        return text.replace("SERVER", server.getBaseUrl());
    }

    /** Runs the main looper until condition holds, for at most ten seconds. */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds ahead; being a do-while, the loop idles the looper and
        // sleeps at least once even when the condition already holds.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
        // A last idle runs whatever was posted after the final check; on timeout waitFor returns
        // normally and does not throw.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
