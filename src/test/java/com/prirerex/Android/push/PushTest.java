/*
 * Exercises push messaging in two parts. DpsFcmListenerService turns a received message into a
 * notification that opens CollectionActivity with the message's data. RegistrationIntentService
 * sends the device token to the push endpoint on TestServer. The registration tests let the home
 * screen load the publication, write a token where Firebase Instance ID reads it, and then call
 * the service's onHandleIntent directly; one keeps the home screen open, the other closes it
 * before registering.
 */
package com.prirerex.Android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.prirerex.Android.TestScreen;
import com.prirerex.Android.TestServer;
import com.prirerex.Android.collectionview.CollectionActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void messagePostsNotificationWhoseTapOpensCollectionWithExtras() throws Exception {
        TestServer.get();
        // The bundle carries the message text and an id that must both reach the opened screen.
        Bundle data = new Bundle();
        data.putString("message", "New issue out");
        data.putString("adb_m_id", "42");
        // setupService creates the listener service so onMessageReceived runs as it would on
        // delivery.
        DpsFcmListenerService service = Robolectric.setupService(DpsFcmListenerService.class);

        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 0, the id the service posts under here.
        Notification notification = shadowOf(manager).getNotification(0);
        assertNotNull("no notification", notification);
        assertEquals("New issue out", shadowOf(notification).getContentText().toString());

        // Sending the content intent starts the activity from the application context, so the
        // started intent is read from the application's shadow.
        notification.contentIntent.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CollectionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("42", started.getStringExtra("adb_m_id"));
        assertEquals("New issue out", started.getStringExtra("message"));
        // The source extra marks the launch as coming from a push.
        assertEquals(DpsFcmListenerService.PUSH, started.getStringExtra(DpsFcmListenerService.INTENT_SOURCE));
    }

    @Test
    public void tokenIsRegisteredWithPushEndpoint() throws Exception {
        // The registration needs the publication's push link; the home screen shows once the
        // publication is loaded and its first work is done.
        TestScreen.launchHome();
        // The host has no Play services to issue a token: the test puts one into Firebase Instance
        // ID's own token store (default scope "*" for the app's sender id), where getToken() reads it.
        FirebaseInstanceId.getInstance();
        FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .edit().putString("|T|000000000000|*", "host-token").commit();

        // The intent service is only created; onHandleIntent is then called on the test thread, so
        // the registration has finished when it returns.
        RegistrationIntentService service = Robolectric.buildIntentService(RegistrationIntentService.class).create().get();
        service.onHandleIntent(new Intent());

        Map<String, String> device = null;
        // Scans every registered device for the written token; if none has it, the assertion
        // message lists what was registered.
        for (Map<String, String> d : TestServer.get().getPushDevices()) {
            if ("host-token".equals(d.get("deviceToken"))) {
                device = d;
            }
        }
        assertNotNull("token not registered: " + TestServer.get().getPushDevices(), device);
        // The project number sent is the same twelve digits that form part of the token store key.
        assertEquals("000000000000", device.get("androidProjectNumber"));
    }

    @Test
    public void tokenIsRegisteredWhenNoScreenIsShown() throws Exception {
        // The publication is loaded by the home screen, which is then closed, as at a registration
        // in the background.
        TestServer.get();
        ActivityController<CollectionActivity> home = Robolectric.buildActivity(CollectionActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        TestScreen.waitForFocus(home.get(), "home");
        // Runs the full teardown so that no activity is live when the registration runs.
        home.pause().stop().destroy();
        FirebaseInstanceId.getInstance();
        FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .edit().putString("|T|000000000000|*", "background-token").commit();

        Robolectric.buildIntentService(RegistrationIntentService.class).create().get().onHandleIntent(new Intent());

        boolean registered = false;
        for (Map<String, String> d : TestServer.get().getPushDevices()) {
            // Any device carrying the token is enough; the OR keeps a match once one is found.
            registered |= "background-token".equals(d.get("deviceToken"));
        }
        assertTrue("token not registered: " + TestServer.get().getPushDevices(), registered);
    }
}
