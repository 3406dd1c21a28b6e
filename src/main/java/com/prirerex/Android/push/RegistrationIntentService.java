/*
 * Background worker started by PushService and by token refreshes. When push is enabled it fetches
 * the FCM token, hands it to PushService to store and post to the push endpoint, subscribes to the
 * topics, and records in shared preferences whether those steps completed. It then broadcasts
 * PushRegistrationComplete, and PushService's receiver reads that flag when the broadcast arrives.
 */
package com.prirerex.Android.push;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

import javax.inject.Inject;

public class RegistrationIntentService extends IntentService {

    /**
     * Each registration subscribes to every topic in this array.
     */
    private static final String[] TOPICS = {"global"};

    @Inject
    SettingsService _settingsService;

    @Inject
    PushService _pushService;

    public RegistrationIntentService() {
        super("RegIntentService");
        // Fields are injected in the constructor so they are set before onHandleIntent runs on the
        // worker thread.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With push disabled, no flag is written and no completion broadcast is sent.
        if (_settingsService.isPushEnabled()) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            try {
                String token = FirebaseInstanceId.getInstance().getToken();
                DpsLog.i(DpsLogCategory.PUSH, "FCM Registration Token retrieved");
                // The flag becomes true once token retrieval, the server post and topic
                // subscription return without throwing; only an exception records false.
                sendRegistrationToServer(token);
                subscribeTopics(token);
                // Remember whether the token reached the server.
                sharedPreferences.edit().putBoolean("pushTokenSentToServer", true).apply();
            } catch (Exception e) {
                DpsLog.d(DpsLogCategory.PUSH, e, "Failed to complete token refresh");
                sharedPreferences.edit().putBoolean("pushTokenSentToServer", false).apply();
            }
            // Notify listeners that registration has completed.
            Intent registrationComplete = new Intent("PushRegistrationComplete");
            // Sent after both success and failure, so the receiver in PushService learns the
            // outcome through the stored flag.
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        }
    }

    private void sendRegistrationToServer(String token) {
        _pushService.setFcmToken(token);
        // The sender ID comes from the fcm_defaultSenderId string resource and is posted as
        // androidProjectNumber.
        _pushService.registerAppWithRps(token, getString(R.string.fcm_defaultSenderId));
    }

    private void subscribeTopics(String token) throws IOException {
        for (String topic : TOPICS) {
            // subscribeToTopic returns a Task without waiting for it to finish, so this loop does
            // not block on subscription.
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }
}
