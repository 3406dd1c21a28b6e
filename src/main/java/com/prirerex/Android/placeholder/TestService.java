/*
 * A foreground service that toggles boolean test settings stored in PreferencesService and lists
 * the enabled ones in an ongoing notification. Each start intent goes to onStartCommand, which
 * sets or flips the setting whose enum constant name equals the intent action. updateNotification
 * then rebuilds the notification from all TestSetting values, or stops the service when none is
 * on. onCreate builds the shared builder that updateNotification reuses, and both startForeground
 * and notify use id 7357, so later updates replace the foreground notification.
 */
package com.prirerex.Android.placeholder;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.utils.PreferencesService;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class TestService extends Service
{
    @Inject
    PreferencesService _preferencesService;

    private NotificationCompat.Builder _notificationBuilder = null;

    public TestService()
    {
        // Fields are injected in the constructor so _preferencesService is set before onCreate
        // reads it.
        MainApplication.getApplication().getApplicationGraph().inject( this );
    }

    public static void updateTestServiceNotification()
    {
        Intent intent = new Intent();
        // This intent names only the component, with no action, so onStartCommand matches no
        // setting, logs it as unhandled and just refreshes the notification.
        intent.setClassName( MainApplication.getAppContext().getPackageName(), TestService.class.getCanonicalName() );
        MainApplication.getApplication().startService( intent );
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        DpsLog.i( DpsLogCategory.TEST, "Test service %d created.", hashCode() );

        _notificationBuilder = new NotificationCompat.Builder( this );
        _notificationBuilder.setOngoing( true );

        _notificationBuilder.setVisibility( NotificationCompat.VISIBILITY_PUBLIC );
        _notificationBuilder.setCategory( "service" );
        _notificationBuilder.setPriority( NotificationCompat.PRIORITY_LOW );

        _notificationBuilder.setSmallIcon( android.R.drawable.stat_sys_warning );

        _notificationBuilder.setTicker( "" );

        updateNotification();

        startForeground( 7357, _notificationBuilder.build() );
    }

    private void updateNotification()
    {
        List<String> data = new ArrayList<>();

        for (TestSetting setting : TestSetting.values())
        {
            // Preferences are keyed by the setting's name field, such as
            // "EnableArticleFillScreen", not by the constant name; an unset key counts as off.
            boolean isEnabled = _preferencesService.getBoolean( setting.name, false );
            if (isEnabled)
            {
                data.add( setting.toString() );
            }
        }

        if (data.isEmpty())
        {
            DpsLog.i( DpsLogCategory.TEST, "Test service action data is empty. Removing notification." );

            // With no setting enabled, the service stops itself, ending the foreground service.
            stopSelf();
        }
        else
        {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setSummaryText( "Test Settings" );
            _notificationBuilder.setContentText( "Swipe Down..." );

            // For example, with FILL_SCREEN and AUTO_APPLY_UPDATE on, the title is "FILL_SCREEN",
            // the inbox adds "AUTO_APPLY_UPDATE" as its only line, and the number shows 2.
            _notificationBuilder.setContentTitle( data.get( 0 ) );

            for (int i = 1; i < data.size(); ++i)
            {
                inboxStyle.addLine( data.get( i ) );
            }

            _notificationBuilder.setStyle( inboxStyle );
            _notificationBuilder.setNumber( data.size() );

            Intent intent = new Intent();
            intent.setClassName( MainApplication.getAppContext().getPackageName(), TestActivity.class.getCanonicalName() );
            PendingIntent contentIntent = PendingIntent.getActivity( this, 0, intent, 0 );

            _notificationBuilder.setContentIntent( contentIntent );

            NotificationManager notificationManager = (NotificationManager)getSystemService( NOTIFICATION_SERVICE );
            notificationManager.notify( 7357, _notificationBuilder.build() );
        }
    }

    @Override
    public IBinder onBind( Intent intent )
    {
        return null;
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
        String action = intent.getAction();
        String data = intent.getDataString();

        DpsLog.i( DpsLogCategory.TEST, "TestService action \"%s\", data \"%s\"", action, data );

        boolean handled = false;

        for (TestSetting setting : TestSetting.values())
        {
            // Actions are matched against the enum constant name, such as "DISABLE_CARD_PREFETCH",
            // while the stored key is setting.name.
            if (setting.toString().equals( action ))
            {
                boolean currentValue = _preferencesService.getBoolean( setting.name, false );
                // With data present, Boolean.parseBoolean decides the value: "true" in any letter
                // case gives true and any other string gives false. Without data, the stored value
                // flips.
                boolean newValue = data != null ? Boolean.parseBoolean( data ) : !currentValue;

                _preferencesService.setBoolean( setting.name, newValue );

                handled = true;
                break;
            }
        }

        if (!handled)
        {
            DpsLog.i( DpsLogCategory.TEST, "Unhandled setting \"%s\"", action );
        }

        updateNotification();

        // START_NOT_STICKY means the system does not recreate the service after killing it, so
        // onStartCommand sees only explicit start intents.
        return START_NOT_STICKY;
    }
}
