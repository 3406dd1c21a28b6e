/*
 * Runs a foreground Android service that, when enabled, opens a server socket on a free port,
 * hands it to a listener task on the background executor and advertises the port over network
 * service discovery so clients on the local network can query the device. Control arrives only
 * through onStartCommand, whose action string selects enable, disable (which also stops the
 * service) or toggling a progress bar on the ongoing notification. The registration listener acts
 * as the running flag, so repeated enable or disable actions are ignored with a warning.
 */
package com.prirerex.Android.proofing;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;

public class ProofingService extends Service {
    /**
     * Evaluated when the class is loaded, so the application context must already exist by then.
     */
    static final String PACKAGE_NAME = MainApplication.getAppContext().getPackageName();
    static final String CANONICAL_CLASS_NAME = ProofingService.class.getCanonicalName();
    private static final Set<Object> _enableProofingCallers = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());
    private final String _deviceName;
    /**
     * Non-null only while an mDNS registration is active; the start and stop methods both check it
     * before acting.
     */
    private NsdManager.RegistrationListener _registrationListener = null;
    private ServerSocket _serverSocket = null;
    private NotificationCompat.Builder _notificationBuilder = null;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    static ProofingUtils _proofingUtils;

    public ProofingService() {
        // Injection has to come first: the next line reads _deviceUtils, which is null until the
        // application graph fills it.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _deviceName = _deviceUtils.getDeviceReadableName();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DpsLog.i(DpsLogCategory.PROOFING, "Proofing service %d created.", hashCode());

        // Create notification, set not clearable and sets title, text, icon.
        _notificationBuilder = _proofingUtils.createNotificationBuilder(this);
        _notificationBuilder.setOngoing(true);
        _notificationBuilder.setContentTitle(getResources().getString(R.string.proofing_notification_title));
        _notificationBuilder.setContentText(getResources().getString(R.string.proofing_notification_subtext));
        _notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        // Setting VISIBILITY_PUBLIC shows the notification's content on the lock screen.
        _notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Tapping the notification opens the proofing activity.
        Intent notifyIntent = new Intent();
        notifyIntent.setClassName(PACKAGE_NAME, ProofingActivity.class.getCanonicalName());
        _notificationBuilder.setContentIntent(
                PendingIntent.getActivity(getApplicationContext(), 0, notifyIntent, 0));

        // Promotes the service to the foreground with the ongoing notification; the progress
        // actions in onStartCommand re-post under the same id so this notification is updated in
        // place.
        startForeground(40083, _notificationBuilder.build());
    }

    private void startMDnsService() {
        // A non-null listener means a registration is already live, so no second socket or
        // listener task is created.
        if (_registrationListener != null) {
            DpsLog.w(DpsLogCategory.PROOFING, "Tried starting mDNS service before stopping previous service.");
            return;
        }
        try {
            // Create the socket and listen for clients
            _serverSocket = new ServerSocket(0);
            // Port 0 let the system choose a free port, which is read back so the same number is
            // advertised; if the system picked 51234, clients would discover port 51234.
            int localPort = _serverSocket.getLocalPort();
            Runnable mDnsSocketListener = _proofingUtils.createMDnsSocketListenerRunnable(_serverSocket, _deviceName);
            // The accept loop blocks, so it runs on the executor rather than on the thread
            // handling the start intent.
            _executor.execute(mDnsSocketListener);
            // The field is set only after the socket and listener are in place; if the socket
            // cannot be created it stays null, so a later enable can try again.
            _registrationListener = startMDnsService(localPort);
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.PROOFING, e, "Failed to start mDNS service");
        }
    }

    /**
     * Registration is asynchronous: this returns once the request is made, and the callbacks only
     * log success or failure without changing the service's state.
     */
    private NsdManager.RegistrationListener startMDnsService(int port) {
        NsdServiceInfo serviceInfo = new NsdServiceInfo();
        serviceInfo.setServiceName("DPS Preflight");
        serviceInfo.setServiceType("_http._tcp.");
        serviceInfo.setPort(port);

        NsdManager.RegistrationListener mRegistrationListener = new NsdManager.RegistrationListener() {
            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                DpsLog.e(DpsLogCategory.PROOFING, "Registration Failed: %d", errorCode);
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                DpsLog.e(DpsLogCategory.PROOFING, "Un-Registration Failed: %d", errorCode);
            }

            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                DpsLog.i(DpsLogCategory.PROOFING, "Registration Succeeded!");
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
                DpsLog.i(DpsLogCategory.PROOFING, "Un-Registration Succeeded!");
            }
        };
        NsdManager nsdManager = _proofingUtils.getNsdManager(this);
        nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, mRegistrationListener);
        return mRegistrationListener;
    }

    private void stopMDnsService() {
        if (_registrationListener == null) {
            DpsLog.w(DpsLogCategory.PROOFING, "Stopping mDNS service when a service was not started.");
            return;
        }
        NsdManager nsdManager = _proofingUtils.getNsdManager(this);
        // Unregistering takes the same listener object that was passed to registerService, which
        // is why it is kept in a field.
        nsdManager.unregisterService(_registrationListener);
        // Cleared so that a later enable action can start a new registration.
        _registrationListener = null;
        // Closing the socket ends the listener's accept loop.
        try {
            _serverSocket.close();
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.PROOFING, e, "Failed to close the proofing socket");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        final String action = intent.getAction();
        DpsLog.d(DpsLogCategory.PROOFING, "Proofing service %d received action %s", hashCode(), action);
        if ("dps.action.ENABLE_PROOFING".equals(action)) {
            startMDnsService();
        } else if ("dps.action.DISABLE_PROOFING".equals(action)) {
            stopMDnsService();
            // Only the disable action stops the service; the progress actions leave it running.
            stopSelf();
        } else if ("dps.action.ENABLE_PROOFING_PROGRESS".equals(action)) {
            // Zero max and progress with indeterminate set shows a spinning bar, re-posted under
            // the foreground id to update the existing notification.
            _notificationBuilder.setProgress(0, 0, true);
            NotificationManager notificationManager = _proofingUtils.getNotificationManager(this);
            notificationManager.notify(40083, _notificationBuilder.build());
        } else if ("dps.action.DISABLE_PROOFING_PROGRESS".equals(action)) {
            // With indeterminate off and a max of zero, the progress bar is removed from the
            // notification.
            _notificationBuilder.setProgress(0, 0, false);
            NotificationManager notificationManager = _proofingUtils.getNotificationManager(this);
            notificationManager.notify(40083, _notificationBuilder.build());
        } else {
            DpsLog.e(DpsLogCategory.PROOFING, "Unhandled intent action: %s", action);
        }
        // Not sticky: if the system kills the service, it is not recreated just to run without an
        // intent.
        return START_NOT_STICKY;
    }
}
