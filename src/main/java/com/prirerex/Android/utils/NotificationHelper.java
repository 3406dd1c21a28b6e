package com.prirerex.Android.utils;

import android.app.NotificationManager;
import android.content.Context;

import com.prirerex.Android.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Notification services helper.
 *
 * 
 */
@Singleton
public class NotificationHelper {
    private NotificationManager _notificationManager;

    /**
     * Construct a new NotificationHelper bound to the system notification service.
     */
    @Inject
    public NotificationHelper() {
        // Uses the application context, so the manager is not tied to the lifetime of any
        // activity.
        Context context = MainApplication.getAppContext();
        _notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
