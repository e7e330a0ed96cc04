package com.selmefen.sdk;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void createsView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertNotNull(activity.getPackageName());
        System.out.println("PKG " + activity.getPackageName());
        assertNotNull(new AdView(activity, (AdListener) null));
    }
}
