/*
 * Receives Firebase Cloud Messaging callbacks and acts on them. A new token starts
 * RegistrationIntentService to run registration again, and each incoming data message is shown as
 * a notification only when the injected PushService reports the user as opted in. Tapping the
 * notification opens CollectionActivity with every payload entry copied into the intent extras,
 * plus a marker extra saying it came from a push. Fields are injected from the application graph
 * in the constructor, so that graph must exist before the platform creates this service.
 */
package com.prirerex.Android.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.collectionview.pinning.PinNotificationService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class DpsFcmListenerService extends FirebaseMessagingService {
    @Inject
    PushService _pushService;

    /**
     * Extra key and value added to the launch intent so the opened activity can tell it was
     * started from a push notification.
     */
    public static String INTENT_SOURCE = "dpsIntentSource";
    public static String PUSH = "push";

    public DpsFcmListenerService() {
        // Injection runs in the constructor, so _pushService is already set before any callback
        // reaches onMessageReceived.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        DpsLog.d(DpsLogCategory.PUSH, "newToken received");
        // Any token refresh re-runs the whole registration flow: fetching the token, posting it to
        // the server and subscribing to the topics.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {

            // Both lookups give null when the key is absent; a missing "message" is passed on as
            // null notification text.
            String message = remoteMessage.getData().get("message");
            String adbId = remoteMessage.getData().get("adb_m_id");

            DpsLog.d(DpsLogCategory.PUSH, "Message: %s", message);
            DpsLog.d(DpsLogCategory.PUSH, "adb_m_id : %s", adbId);

            Map<String, String> data = remoteMessage.getData();

            // The first opt-in check can load the stored preference and start FCM registration as
            // a side effect inside PushService.
            if (_pushService.isUserOptedIn()) {
                sendNotification(message, data);
            }

        } catch (Exception e) {
            // Any exception from reading the payload or building the notification is caught and
            // printed, so a malformed message does not stop the service.
            e.printStackTrace();
        }
    }

    private void sendNotification(String messageBody, Map<String, String> data) {

        Intent intent = new Intent(this, CollectionActivity.class);
        // CLEAR_TOP closes any activities above an existing CollectionActivity in the task instead
        // of stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        Set<String> keySet = data.keySet();
        // Copies every payload entry as a string extra; a payload key equal to INTENT_SOURCE is
        // overwritten by the marker put afterwards.
        for (String key : keySet) {
            bundle.putString(key, data.get(key));
        }
        bundle.putString(INTENT_SOURCE, PUSH);
        intent.putExtras(bundle);
        // Request code 0 makes every notification share one PendingIntent; FLAG_UPDATE_CURRENT
        // replaces its extras with the latest message's, and FLAG_ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O on; creating a channel whose ID already exists does
        // not duplicate it, so this can run for every message.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("notification_channel_id", PinNotificationService.NOTIFICATION_CHANNEL_NAME, importance);

            if (notificationManager != null)
                notificationManager.createNotificationChannel(mChannel);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The builder's channel ID must match the channel created above, or on O and later the
        // notification is not shown.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "notification_channel_id")
                .setSmallIcon(R.drawable.ic_announcement_white)
                .setContentTitle(getString(R.string.homeScreenTitle))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));

        // The fixed ID 0 makes each new push replace the previous notification instead of adding
        // another one.
        notificationManager.notify(0, notificationBuilder.build());
    }

}
