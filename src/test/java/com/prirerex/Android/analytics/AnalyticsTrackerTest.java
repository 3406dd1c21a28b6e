/*
 * Checks that AnalyticsTracker forwards actions to the analytics library only while opted in. It
 * switches the privacy status on, off and on around three tracked actions, then reads the recorded
 * hits. Only ShareArticle and CloseArticle may appear; OpenSettings, sent while opted out, must
 * not.
 */
package com.prirerex.Android.analytics;

import static org.junit.Assert.assertEquals;

import com.adobe.mobile.AnalyticsRecord;
import com.prirerex.Android.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {
    @Test
    public void tracksActionsOnlyWhileOptedIn() throws Exception {
        AnalyticsTracker tracker = MainApplication.getApplication().getApplicationGraph().get(AnalyticsTracker.class);
        // Drops hits left by earlier tests so only this test's actions are counted.
        AnalyticsRecord.clear();

        tracker.setPrivacyStatus(true);
        tracker.trackAction("ShareArticle", new HashMap<String, Object>());
        tracker.setPrivacyStatus(false);
        tracker.trackAction("OpenSettings", new HashMap<String, Object>());
        tracker.setPrivacyStatus(true);
        tracker.trackAction("CloseArticle", new HashMap<String, Object>());

        // The events are handled in order on the tracker's own thread.
        List<String> actions = new ArrayList<>();
        // Polls for up to 10 s, rebuilding the list on each pass. CloseArticle is sent last, so
        // with in-order handling its presence means the earlier actions are in too.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            actions.clear();
            for (AnalyticsRecord.Hit hit : AnalyticsRecord.getHits()) {
                if (hit.kind.equals("action")) {
                    actions.add(hit.name);
                }
            }
            if (actions.contains("CloseArticle")) {
                break;
            }
        }
        // After a timeout, actions holds the last snapshot, so the failure shows what did arrive.
        assertEquals(Arrays.asList("ShareArticle", "CloseArticle"), actions);
    }
}
