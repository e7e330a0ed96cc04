package com.selmefen.sdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void passes() throws Exception {
        AdServerStandIn server = TestSupport.startServer();
        TestSupport.configureApp();
        server.answer("/abs", "{}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.RecordingListener listener = new TestSupport.RecordingListener();
        AdView view = new AdView(activity, listener);
        activity.setContentView(view);
        view.loadAd();
        TestSupport.waitFor(() -> !server.getRequests().isEmpty());
        System.out.println("EVENTS " + listener.events);
        System.out.println("REQ " + server.getRequests());
        assertTrue(!server.getRequests().isEmpty());
    }
}
