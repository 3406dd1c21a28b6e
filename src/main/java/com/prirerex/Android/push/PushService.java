/*
 * Application-wide holder of push state. It decides whether the user is opted in, starts
 * RegistrationIntentService to obtain an FCM token, stores that token and posts it, with device
 * details, to the publication's push endpoint. The opt-in value is loaded lazily from
 * PreferencesService, falling back to the settings when the stored value is null, and each change
 * either starts registration or stops it and clears the token. _isInitialized keeps registration
 * from starting twice and is reset when Play services are missing, on opt-out, and when the
 * completion broadcast reports failure.
 */
package com.prirerex.Android.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.WindowManager;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.analytics.AnalyticsTracker;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.HttpUtils;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.PreferencesService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@Singleton
public class PushService {
    @Inject
    SettingsService _settingsService;

    @Inject
    AnalyticsTracker _analyticsTracker;

    @Inject
    PreferencesService _preferencesService;

    @Inject
    NetworkUtils _networkUtils;

    @Inject
    HttpUtils _httpUtils;

    /**
     * Keeps the completion receiver from being registered more than once.
     */
    private boolean _isReceiverRegistered = false;
    /**
     * Set when registration is started and cleared by opt-out, by a failed completion broadcast or
     * by missing Play services; compareAndSet lets only one caller start the service.
     */
    private final AtomicBoolean _isInitialized = new AtomicBoolean(false);
    private String _pushToken = null;

    /**
     * Null until the first availability check, after which it caches that first answer for the
     * life of this object.
     */
    AtomicBoolean _isPlayServiceAvailable = null;

    /**
     * Null means the opt-in state has not yet been loaded from preferences.
     */
    private Boolean _isUserOptedIn = null;

    @Inject
    public PushService() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // In preview mode, or with push disabled in settings, neither the completion receiver nor
        // the network-change handler is installed.
        if (!_settingsService.isPreview() && _settingsService.isPushEnabled()) {
            registerReceiver();
            _networkUtils.getNetworkChangedSignal().add(_networkChangedHandler);
        }
    }

    private void registerAppWithFcm() {
        // If two callers arrive together, only the one that flips false to true goes on to start
        // the service.
        if (_isInitialized.compareAndSet(false, true)) {
            if (isPlayServicesAvailable()) {
                Intent intent = new Intent(MainApplication.getAppContext(), RegistrationIntentService.class);
                MainApplication.getAppContext().startService(intent);
            } else {
                // Clearing the flag leaves registration startable by a later call.
                _isInitialized.set(false);
            }
        }
    }

    private void registerReceiver() {
        if (!_isReceiverRegistered) {
            // Registered through LocalBroadcastManager on the application context, so it receives
            // only in-process broadcasts with the action that RegistrationIntentService sends.
            LocalBroadcastManager.getInstance(MainApplication.getAppContext()).registerReceiver(_registrationBroadcastReceiver,
                    new IntentFilter("PushRegistrationComplete"));
            _isReceiverRegistered = true;
        }
    }

    public boolean isPlayServicesAvailable() {
        if (_isPlayServiceAvailable == null) {
            final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            final int resultCode = apiAvailability.isGooglePlayServicesAvailable(MainApplication.getAppContext());
            // Any non-success code counts as unavailable; a user-resolvable one also shows the
            // Play services error dialog over the current activity, if there is one.
            if (resultCode != ConnectionResult.SUCCESS) {
                if (apiAvailability.isUserResolvableError(resultCode)) {
                    Activity currentActivity = MainApplication.getCurrentActivity();
                    if (currentActivity != null) {
                        apiAvailability.getErrorDialog(currentActivity, resultCode, 9000).show();
                    }
                } else {
                    DpsLog.e(DpsLogCategory.PUSH, "This device is not supported.");
                }
                _isPlayServiceAvailable = new AtomicBoolean(false);
            } else {
                _isPlayServiceAvailable = new AtomicBoolean(true);
            }
        }
        return _isPlayServiceAvailable.get();
    }

    /**
     * Synchronized together with setUserPushOptIn so that lazy loading and updates of
     * _isUserOptedIn do not interleave; the first call loads the preference through
     * setUserPushOptIn, which may also start registration.
     */
    public synchronized boolean isUserOptedIn() {
        if (_isUserOptedIn == null) {
            setUserPushOptIn(_preferencesService.getBoolean(PreferencesService.PUSH_ENABLED_STATUS));
        }
        return _isUserOptedIn;
    }

    public synchronized void setUserPushOptIn(Boolean optIn) {
        if (optIn == null) {
            // A null preference means no stored choice, so the default is opted in exactly when
            // push is enabled and this is not a preview.
            optIn = !_settingsService.isPreview() && _settingsService.isPushEnabled();
        }

        // If the value is unchanged, it only retries registration when opted in but not yet
        // initialized, for example after a failed attempt; otherwise it stores the value and opts
        // out or registers. Example: state null, preference true, so registration starts.
        if (_isUserOptedIn != null && _isUserOptedIn.booleanValue() == optIn) {
            if (_isUserOptedIn && !_isInitialized.get()) {
                registerAppWithFcm();
            }
        } else {
            _isUserOptedIn = optIn;
            if (!_isUserOptedIn) {
                userOptedOut();
            } else {
                registerAppWithFcm();
            }
        }
    }

    /**
     * Also forwards the token, or null on opt-out, to analytics as the push identifier.
     */
    public void setFcmToken(String pushToken) {
        _pushToken = pushToken;
        _analyticsTracker.setPushIdentifier(_pushToken);
    }

    public String getFcmToken() {
        return _pushToken;
    }

    /**
     * Stops any running registration, clears the token in this object and in analytics, and lets
     * registration start again on a later opt-in.
     */
    private void userOptedOut() {
        Intent intent = new Intent(MainApplication.getAppContext(), RegistrationIntentService.class);
        MainApplication.getAppContext().stopService(intent);
        setFcmToken(null);
        _isInitialized.set(false);
    }

    /**
     * Synchronized, so concurrent posts run one at a time. Returns false when the endpoint is
     * missing or empty, when the request throws, or when the response is unsuccessful; otherwise
     * it returns true.
     */
    public synchronized boolean registerAppWithRps(String fcmToken, String senderId) {
        boolean status = true;
        String rpsEndpoint = MainApplication.getPublication().getCurrent().getPushEndpointHref();
        if (rpsEndpoint != null && !rpsEndpoint.isEmpty()) {
            ResponseBody responseBody = null;

            try {
                final FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("deviceToken", fcmToken);
                formBuilder.add("deviceSegment", _settingsService.getSegmentName());
                formBuilder.add("deviceDimension", getScreenDimension());
                // A new random UUID is generated for every request.
                formBuilder.add("userEntitlementId", UUID.randomUUID().toString());
                formBuilder.add("applicationVersion", MainApplication.getViewerVersion());
                formBuilder.add("osVersion", Build.VERSION.RELEASE);
                formBuilder.add("androidProjectNumber", senderId);
                formBuilder.add("androidModelNumber", Build.MODEL);
                // The ANDROID_ID field is added only when the platform returns a value.
                String aid = Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                if (aid != null) {
                    formBuilder.add("androidId", aid);
                }

                final Request.Builder requestBuilder = _httpUtils.createRequestBuilder().url(rpsEndpoint).post(formBuilder.build());

                final Request request = requestBuilder.build();
                String projectId = _settingsService.getProjectId();
                // The tenant and client headers are added by rebuilding the request that came from
                // the HttpUtils builder.
                final Request rpsRequest = request.newBuilder()
                        .addHeader("x-tenant-id", projectId)
                        .addHeader("x-notification-client-id", "pb")
                        .build();
                OkHttpClient httpClient = _httpUtils.getHttpClient();
                final Response response = httpClient.newCall(rpsRequest).execute();
                responseBody = response.body();
                if (!response.isSuccessful()) {
                    // Reads the error body into the log; the finally block closes the body in
                    // either case.
                    DpsLog.e(DpsLogCategory.PUSH, "RPS createDevice error: " + responseBody.string());
                    status = false;
                }
            } catch (Exception e) {
                DpsLog.e(DpsLogCategory.PUSH, "RPS createDevice error: ", e);
                status = false;
            } finally {
                // Closing the body releases the connection after both successful and failed
                // responses.
                if (responseBody != null) {
                    responseBody.close();
                }
            }
        } else {
            DpsLog.e(DpsLogCategory.PUSH, "RPS createDevice error: Missing RPS endpoint!");
            status = false;
        }
        return status;
    }

    private String getScreenDimension() {
        String dimension;
        Point point = new Point();

        // Uses the current activity to reach the display, or the application context when none is current.
        Activity currentActivity = MainApplication.getCurrentActivity();
        // The display size comes from the current activity when there is one, otherwise from the
        // window service of the application context.
        WindowManager windowManager = currentActivity != null ? currentActivity.getWindowManager()
                : (WindowManager) MainApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getSize(point);

        // The longer side always comes first, so orientation does not change the value: a
        // 1080x1920 portrait reading and a 1920x1080 landscape reading both give "1920x1080".
        if (point.x > point.y) {
            dimension = Integer.toString(point.x) + "x" + Integer.toString(point.y);
        } else {
            dimension = Integer.toString(point.y) + "x" + Integer.toString(point.x);
        }
        return dimension;
    }

    /**
     * Retries only on a change into the connected state. Example: losing the connection (old
     * connected, new null) does nothing; regaining it (old null, new connected) re-runs
     * setUserPushOptIn with the stored preference.
     */
    private final Signal.Handler<PropertyChange<NetworkUtils>> _networkChangedHandler = new Signal.Handler<PropertyChange<NetworkUtils>>() {
        @Override
        public void onDispatch(PropertyChange<NetworkUtils> data) {
            NetworkInfo oldNetworkInfo = (NetworkInfo) data.getOldValue();
            NetworkInfo newNetworkInfo = (NetworkInfo) data.getNewValue();
            if ((oldNetworkInfo == null || !oldNetworkInfo.isConnected()) && (newNetworkInfo != null && newNetworkInfo.isConnected())) {
                DpsLog.d(DpsLogCategory.PUSH, "We're back online. Attempt to register with FCM.");
                setUserPushOptIn(_preferencesService.getBoolean(PreferencesService.PUSH_ENABLED_STATUS));
            }
        }
    };

    /**
     * Receives the broadcast sent once FCM registration has completed.
     */
    private final BroadcastReceiver _registrationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the flag that RegistrationIntentService writes just before broadcasting. On
            // success the network handler is removed because no retry is needed; on failure
            // _isInitialized is cleared so the next opt-in check or reconnect can start
            // registration again.
            boolean sentToken = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pushTokenSentToServer", false);
            if (sentToken) {
                DpsLog.d(DpsLogCategory.PUSH, "Token retrieved and sent to server! You can now use fcm...");
                _networkUtils.getNetworkChangedSignal().remove(_networkChangedHandler);
            } else {
                _isInitialized.set(false);
                DpsLog.w(DpsLogCategory.PUSH, "An error occurred while either fetching the InstanceID token, sending the fetched token to the server or subscribing to the PubSub topic.");
            }
        }
    };
}
