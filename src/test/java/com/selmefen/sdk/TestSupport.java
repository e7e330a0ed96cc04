/*
 * Shared setup for the Robolectric tests. startServer starts the local server and writes its
 * address into the JVM-wide property the SDK reads. configureApp then gives the app id and key and
 * grants the manifest's permissions, so the tests call startServer first and then configureApp
 * before using the SDK. waitFor turns asynchronous SDK work into a bounded poll that also runs
 * main-thread callbacks, and RecordingListener turns each callback into a string the tests can
 * match by prefix.
 */
package com.selmefen.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the ad server stand-in, the app's settings, the installer's permission
 * grant, bounded waits and a listener that records what it hears.
 */
final class TestSupport {

    private TestSupport() {
    }

    /** Starts the ad server stand-in and points the SDK's addresses at it. */
    static AdServerStandIn startServer() throws Exception {
        AdServerStandIn server = AdServerStandIn.start();
        // A system property is shared by the whole JVM, so each new server's address replaces the
        // previous one.
        System.setProperty(Url.SERVER_PROPERTY, server.getBaseUrl());
        return server;
    }

    /** Sets what an integrating app sets, and grants the manifest's permissions. */
    static void configureApp() throws Exception {
        AdConfig.setAppId(12345);
        AdConfig.setApiKey("test-api-key");
        grantManifestPermissions();
    }

    /** Grants every permission the manifest requests, as an installer would. */
    static void grantManifestPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GET_PERMISSIONS fills requestedPermissions from the manifest, and all of them are
        // granted at once, so the SDK's permission checks pass.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /** Idles the main looper until condition holds, for at most ten seconds. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10,000 ms of System.currentTimeMillis. Each pass idles, checks and then
        // sleeps 20 ms, so there are about 500 passes at most.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Results that background threads post to the main thread run only when the looper is
            // idled, so the check would never see them without this step.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        // A final idle and check after the deadline counts a condition met during the last sleep.
        // Otherwise false is returned, and the callers assert on it.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** An AdListener that records each callback as a line such as "onError INTEGRATION: text". */
    static final class RecordingListener implements AdListener {
        /**
         * Callbacks may arrive from other threads, so the list is synchronized. Walking it must
         * still hold the list's lock, which is why heard and count synchronize on events.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());

        /**
         * Matching is by prefix, so "onError NO_FILL" matches whatever description follows it.
         */
        boolean heard(String prefix) {
            synchronized (events) {
                for (String event : events) {
                    if (event.startsWith(prefix)) {
                        return true;
                    }
                }
            }
            return false;
        }

        int count(String prefix) {
            int count = 0;
            synchronized (events) {
                for (String event : events) {
                    if (event.startsWith(prefix)) {
                        count++;
                    }
                }
            }
            return count;
        }

        @Override
        public void onError(ErrorType error, String description) {
            // This gives strings such as "onError INTERNAL: Error code 0", where the error's
            // toString comes before the colon.
            events.add("onError " + error + ": " + description);
        }

        @Override
        public void onAdCached(AdConfig.AdType adType) {
            events.add("onAdCached " + adType);
        }

        @Override
        public void onAdLoading() {
            events.add("onAdLoading");
        }

        @Override
        public void onAdLoaded() {
            events.add("onAdLoaded");
        }

        @Override
        public void onAdClicked() {
            events.add("onAdClicked");
        }

        @Override
        public void onAdExpanded() {
            events.add("onAdExpanded");
        }

        @Override
        public void onAdClosed() {
            events.add("onAdClosed");
        }
    }
}
