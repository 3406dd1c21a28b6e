/*
 * Robolectric tests of the settings screen, each building SettingsActivity and reaching the
 * PreferenceFragment it places in android.R.id.content. Unchecking the usage-tracking row must
 * switch the analytics library's privacy status to opt-out. Settings opened from the home screen's
 * drawer must show the app version as a row summary. A storage selector dismissed by cancel must
 * stop reacting to media broadcasts.
 */
package com.prirerex.Android.library.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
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
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Test
    public void tappingTrackUsageOptsOutOfAnalytics() throws Exception {
        TestServer.get();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The fragment is looked up by the content container id, so setup() must already have
        // placed it there.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        CheckBoxPreference trackUsage = (CheckBoxPreference) fragment.findPreference(activity.getString(R.string.pref_track_usage));
        // Starting from checked makes the click below a change to unchecked, whatever the stored
        // value was.
        trackUsage.setChecked(true);

        // A tap on the preference's row in the list.
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // The adapter is scanned for the row holding this exact preference object, by identity;
        // its index is passed as both position and id, with a null view.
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
        // Fails if the status never changed within the polling window.
        assertEquals(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT, Config.getPrivacyStatus());
    }

    @Test
    public void settingsFromTheDrawerShowTheAppsVersion() throws Exception {
        CollectionActivity main = TestScreen.launchHome();
        TestScreen.clickDrawerRow(main, main.getString(R.string.menu_settings));
        // The drawer click starts the screen through an intent, so the test waits until
        // Robolectric has recorded a started activity.
        TestScreen.waitUntil("the settings started", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The recorded intent is consumed and used to build SettingsActivity, so the screen is
        // created with the intent the drawer sent.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);

        // The version row's summary must equal the viewerVersion string resource.
        assertEquals(activity.getString(R.string.viewerVersion),
                String.valueOf(fragment.findPreference(activity.getString(R.string.pref_version)).getSummary()));
    }

    @Test
    public void aDismissedStorageSelectorNoLongerReloadsOnAStorageChange() throws Exception {
        TestServer.get();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Opened as SettingsFragment.onPreferenceTreeClick opens it for the storage location row.
        StorageSelectorFragment selector = new StorageSelectorFragment();
        // executePendingTransactions commits the show now, so getDialog() below returns the dialog
        // instead of null.
        selector.show(activity.getFragmentManager(), "storageSelectorFragmentTag");
        activity.getFragmentManager().executePendingTransactions();
        // A tap outside the dialog.
        selector.getDialog().cancel();
        // Idling lets the dismissal that follows the cancel finish, after which the fragment must
        // no longer be added.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(selector.isAdded());

        final AtomicBoolean reloaded = new AtomicBoolean();
        // The executor is swapped for one that only sets a flag, so any reload the selector tried
        // to start would show up without running.
        selector._executor = new BackgroundExecutor() {
            @Override
            public void execute(Runnable command) {
                reloaded.set(true);
            }
        };
        // A media-mounted broadcast stands for the storage change; after idling, the flag must
        // still be false.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reloaded.get());
    }
}
