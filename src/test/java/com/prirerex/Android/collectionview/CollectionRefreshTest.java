/*
 * Serves a private copy of the sample and launches home. It then edits the titles of home and
 * welcome in the served files and triggers the toolbar refresh. The test waits for the UpdatePill
 * and taps it, then follows the activity that starts again and checks that both new titles show.
 * @After serves the sample again.
 */
package com.prirerex.Android.collectionview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.prirerex.Android.R;
import com.prirerex.Android.TestScreen;
import com.prirerex.Android.TestServer;
import com.prirerex.Android.browseview.view.UpdatePill;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A publication changed on the server while the app runs: the toolbar's refresh finds the change,
 * the update pill offers it, and tapping the pill shows the new version.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionRefreshTest {

    @After
    public void serveSample() throws Exception {
        TestServer.serve(TestServer.SAMPLE);
    }

    @Test
    public void toolbarRefreshOffersChangeThroughPillThatAppliesIt() throws Exception {
        File data = TestServer.copyOfSample();
        TestServer.serve(data);
        final CollectionActivity activity = TestScreen.launchHome();

        // The search text must match the served file exactly, spacing included, or nothing changes
        // and the title checks fail.
        TestServer.replace(new File(data, "view/home/entity.json"), "\"title\": \"Home\"", "\"title\": \"Front Page\"");
        TestServer.replace(new File(data, "article/welcome/entity.json"), "\"title\": \"Welcome\"", "\"title\": \"Hello Again\"");
        shadowOf(activity).clickMenuItem(R.id.refresh_button);

        final View root = activity.getWindow().getDecorView();
        TestScreen.waitUntil("the update pill", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                return TestScreen.findShown(root, UpdatePill.class) != null;
            }
        });
        // Looked up again because the condition only proved the pill is shown.
        TestScreen.findShown(root, UpdatePill.class).performClick();

        // The pill applies the update and starts the top level afresh.
        final ShadowActivity shadow = shadowOf(activity);
        TestScreen.waitUntil("the top level started again", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                // Peeks so the intent stays queued for getNextStartedActivity below.
                return shadow.peekNextStartedActivity() != null;
            }
        });
        CollectionActivity updated = TestScreen.launch(shadow.getNextStartedActivity());
        TestScreen.waitForFocus(updated, "home");
        assertEquals("Front Page", String.valueOf(updated.getSupportActionBar().getTitle()));
        final View updatedRoot = updated.getWindow().getDecorView();
        // The card text may show after the title, so it is polled rather than asserted at once.
        TestScreen.waitUntil("the card of the renamed article", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                return TestScreen.showsText(updatedRoot, "Hello Again");
            }
        });
    }
}
