/*
 * Starts TestService with an intent whose action names a TestSetting and checks the effects
 * through TestActivity's list, one row per setting with its on or off state. The second test opens
 * the activity with the intent of the service's notification, taps a row, checks that its setting
 * turns on, then delivers the service start that the tap caused and reads the notification again.
 */
package com.prirerex.Android.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TestServiceTest {
    @Test
    public void settingToggledByIntentIsListedOnTheTestScreen() {
        // create, then startCommand with flags 0 and start ID 1, delivers the FILL_SCREEN intent
        // to onStartCommand.
        Robolectric.buildService(TestService.class, new Intent("FILL_SCREEN")).create().startCommand(0, 1);

        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The list fragment is looked up under android.R.id.content, where the activity places it.
        ListFragment fragment = (ListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListAdapter adapter = fragment.getListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(String.valueOf(adapter.getItem(i)));
        }
        // One row for each TestSetting constant.
        assertEquals(TestSetting.values().length, rows.size());
        assertTrue(rows.contains("FILL_SCREEN: on"));
        assertTrue(rows.contains("SKIP_COLLECTION_BROWSE_PAGE: off"));
    }

    @Test
    public void tappingASettingOnTheScreenFromTheNotificationTogglesIt() {
        ServiceController<TestService> service = Robolectric.buildService(TestService.class, new Intent("FILL_SCREEN")).create().startCommand(0, 1);
        // Reads back, through the shadow, the notification posted under ID 7357.
        Notification notification = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(7357);
        // The saved intent of the notification's content PendingIntent is what a tap would open.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();

        TestActivity activity = Robolectric.buildActivity(TestActivity.class, open).setup().get();
        ListFragment fragment = (ListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The row index is taken to be the setting's ordinal, so the rows follow the enum's
        // declaration order.
        int row = TestSetting.SKIP_COLLECTION_BROWSE_PAGE.ordinal();
        fragment.getListView().performItemClick(null, row, row);

        assertEquals("SKIP_COLLECTION_BROWSE_PAGE: on", fragment.getListAdapter().getItem(row));
        // The tap started the service again; that started intent goes to the same service with
        // start ID 2, which posts the notification anew.
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        notification = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(7357);
        assertEquals("FILL_SCREEN", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("SKIP_COLLECTION_BROWSE_PAGE", String.valueOf(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0]));
    }
}
