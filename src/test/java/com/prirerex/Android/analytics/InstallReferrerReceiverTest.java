/*
 * Sends the install-referrer broadcast to the application while analytics is opted in. It checks
 * that a referrer hit carrying the broadcast's referrer extra is recorded.
 */
package com.prirerex.Android.analytics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.adobe.mobile.AnalyticsRecord;
import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;
import com.prirerex.Android.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {
    @Test
    public void installReferrerBroadcastReachesAnalytics() throws Exception {
        // Opted in: the tracker hands the status to the analytics library on its own thread.
        MainApplication.getApplication().getApplicationGraph().get(AnalyticsTracker.class).setPrivacyStatus(true);
        // Waits up to 200 × 50 ms = 10 s for the opt-in to reach the library. If it never arrives,
        // the loop just ends and the assertion below reports the hits.
        for (int i = 0; i < 200 && Config.getPrivacyStatus() != MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN; i++) {
            Thread.sleep(50);
        }
        // Cleared only after opting in, so hits from the opt-in step are not counted.
        AnalyticsRecord.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=store"));
        // Delivers the broadcast to its receivers, which runs on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        boolean found = false;
        for (AnalyticsRecord.Hit hit : AnalyticsRecord.getHits()) {
            found |= hit.kind.equals("referrer") && hit.name.equals("utm_source=store");
        }
        // The failure message lists every recorded hit when none matches.
        assertTrue(AnalyticsRecord.getHits().toString(), found);
    }
}
