package com.prirerex.Android.library.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;
import com.prirerex.Android.R;
import com.prirerex.Android.TestScreen;
import com.prirerex.Android.TestServer;
import com.prirerex.Android.collectionview.CollectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Test
    public void tappingTrackUsageOptsOutOfAnalytics() throws Exception {
        TestServer.get();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        CheckBoxPreference trackUsage = (CheckBoxPreference) fragment.findPreference(activity.getString(R.string.pref_track_usage));
        trackUsage.setChecked(true);

        // A tap on the preference's row in the list.
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == trackUsage) {
                list.performItemClick(null, i, i);
            }
        }
        assertFalse(trackUsage.isChecked());

        // The tracker hands the status to the analytics library on its own thread.
        for (int i = 0; i < 200 && Config.getPrivacyStatus() != MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT, Config.getPrivacyStatus());
    }

    @Test
    public void settingsFromTheDrawerShowTheAppsVersion() throws Exception {
        CollectionActivity main = TestScreen.launchHome();
        TestScreen.clickDrawerRow(main, main.getString(R.string.menu_settings));
        TestScreen.waitUntil("the settings started", () -> shadowOf(main).peekNextStartedActivity() != null);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);

        assertEquals(activity.getString(R.string.viewerVersion),
                String.valueOf(fragment.findPreference(activity.getString(R.string.pref_version)).getSummary()));
    }
}
