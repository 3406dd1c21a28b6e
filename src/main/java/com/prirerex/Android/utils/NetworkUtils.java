package com.prirerex.Android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.net.ConnectivityManagerCompat;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Provides network state monitoring and a signal providing notifications when the device network state changes.
 * Provides a convenient and lightweight way to determine if the app is online without multiple subsequent network
 * requests.
 * 
 * 
 */
@Singleton
public class NetworkUtils {
    /**
     * This cached flag is kept current only while at least one monitor is registered; isOnline
     * queries the system otherwise.
     */
    private boolean _isConnected = false;
    private NetworkInfo _networkInfo = null;
    private BroadcastReceiver _connectivityReceiver;
    /**
     * A set, so the same monitor is counted once. The receiver is registered exactly while this
     * set is non-empty.
     */
    private final Set<Object> _networkMonitors;
    private final SignalFactory.SignalImpl<PropertyChange<NetworkUtils>> _networkChangedSignal;
    private Context _context;
    private ConnectivityManager _connectivityManager;

    /**
     * Construct a new NetworkUtils instance.
     */
    @Inject
    public NetworkUtils(SignalFactory signalFactory, Application app) {
        // construct the broadcast receiver for network change events
        _connectivityReceiver = new BroadcastReceiver() {
            // Reads the active network again on each broadcast instead of trusting the intent
            // extras.
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                updateNetworkInfo(connectivityManager.getActiveNetworkInfo());
            }
        };

        // construct the set of objects that want to be notified about network change events
        _networkMonitors = new HashSet<Object>();

        // Hold the context for later use
        _context = app;
        
        // Register for network information when activity resumes
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            // Each resumed activity becomes a monitor and is removed on pause, so monitoring runs
            // while an activity is in the foreground.
            @Override
            public void onActivityResumed(Activity activity) {
                monitorNetworkState(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                stopMonitoringNetworkState(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {}

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        });

        // create the network changed signal
        _networkChangedSignal = signalFactory.createSignal();
    }

    /**
     * An object should use this method when it concerns itself with the currently available state of the network.
     */
    public synchronized void monitorNetworkState(Object monitor) {
        // The receiver is registered only on the change from no monitors to one.
        if (_networkMonitors.isEmpty()) {
            DpsLog.d(DpsLogCategory.NETWORK, "Registering receiver to monitor network state.");
            _context.registerReceiver(_connectivityReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
            updateNetworkInfo(); // must do this because receiver APIs don't send the notification if already connected
        }
        // Adding a monitor that is already present changes nothing and registers nothing again.
        if (_networkMonitors.add(monitor)) {
            DpsLog.d(DpsLogCategory.NETWORK, "Object added to monitor network state: %s", monitor);
        }
    }

    /**
     * An object should use this method when it no longer cares about the currently available state of the network.
     */
    public synchronized void stopMonitoringNetworkState(Object monitor) {
        // Unregisters only when the last remaining monitor leaves. This check must come before
        // remove, because it reads the set size as it was before removal.
        if (_networkMonitors.size() == 1 && _networkMonitors.contains(monitor)) {
            DpsLog.d(DpsLogCategory.NETWORK, "Unregistering receiver that monitors network state.");
            _context.unregisterReceiver(_connectivityReceiver);
        }
        if (_networkMonitors.remove(monitor)) {
            DpsLog.d(DpsLogCategory.NETWORK, "Object no longer needs to monitor network state: %s", monitor);
        }
    }

    /*
     * This method should be called whenever the network state has potentially changed and is useful when it might not
     * occur for a long time.
     */
    public void updateNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) MainApplication.getAppContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        updateNetworkInfo(cm.getActiveNetworkInfo());
    }

    synchronized void updateNetworkInfo(NetworkInfo networkInfo) {
        // Fetched lazily, only for the metered flag in the debug log.
        if (_connectivityManager == null) {
            _connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        // See if the networkInfo is equivalent to the old networkInfo before refreshing the member variables
        // Avoid calls to the broadcaster to improve performance
        boolean didNetworkInfoChange = false;
        // Kept so the change event carries both the old and the new value.
        NetworkInfo oldNetworkInfo = _networkInfo;
        if (!areNetworkInfosEqual(_networkInfo, networkInfo)) {
            didNetworkInfoChange = true;
            _networkInfo = networkInfo;
            // A null NetworkInfo means no active network, so it is treated as disconnected.
            _isConnected = _networkInfo != null && _networkInfo.isConnected();
        }
        // Same NetworkInfo is getting posted, the only update would be if the connection status changed
        else if (_networkInfo != null && _networkInfo.isConnected() != _isConnected) {
            didNetworkInfoChange = true;
            _isConnected = _networkInfo.isConnected();
        }

        // Only notify the broadcaster if the network info has changed
        if (didNetworkInfoChange) {
            if (_networkInfo != null) {
                DpsLog.d(DpsLogCategory.UTILS, "Network: %s", MoreObjects.toStringHelper(_networkInfo)
                        .add("type", _networkInfo.getTypeName())
                        .add("subtype", _networkInfo.getSubtypeName())
                        .add("extra", _networkInfo.getExtraInfo())
                        .add("state", _networkInfo.getState())
                        .add("detailedState", _networkInfo.getDetailedState())
                        .add("isAvailable", _networkInfo.isAvailable())
                        .add("isFailover", _networkInfo.isFailover())
                        .add("isRoaming", _networkInfo.isRoaming())
                        .add("reason", _networkInfo.getReason())
                        .add("isMetered", ConnectivityManagerCompat.isActiveNetworkMetered(_connectivityManager))
                        .toString());
            } else {
                DpsLog.d(DpsLogCategory.UTILS, "Network: none");
            }

            // notify the monitors that the network state has changed.
            PropertyChange<NetworkUtils> propertyChange = new PropertyChange<NetworkUtils>(this, null, oldNetworkInfo,
                    _networkInfo, this);
            // Dispatched while this instance's lock is held.
            _networkChangedSignal.dispatch(propertyChange);
        }
    }

    /**
     * @return Returns true if the network is online; otherwise false
     */
    public synchronized boolean isOnline() {

        // If NetworkUtils is monitoring the network state then use the cached value
        // Otherwise perform the normal check
        if (!_networkMonitors.isEmpty()) {
            // Returns the cached value and skips the system query.
            return _isConnected;
        } else {
            ConnectivityManager cm = (ConnectivityManager) MainApplication.getAppContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    /**
     * @return A signal that is dispatched when the state of the device network connectivity changes. Attach property
     *         listeners to update your app as the network connectivity changes.
     */
    public Signal<PropertyChange<NetworkUtils>> getNetworkChangedSignal() {
        return _networkChangedSignal;
    }

    /**
     * Check if the networkInfos are equivalent
     * 
     * @return true if the two associated objects are equal.
     */
    boolean areNetworkInfosEqual(NetworkInfo oldNetworkInfo, NetworkInfo newNetworkInfo) {
        // Two nulls are equal, but null compared with a non-null value counts as a change.
        if (oldNetworkInfo == newNetworkInfo) {
            return true;
        } else if (oldNetworkInfo == null || newNetworkInfo == null) {
            return false;
        } else {
            // Any difference in these fields, even in extra info or reason text, counts as a
            // change and triggers a dispatch.
            return Objects.equal(oldNetworkInfo.getType(), newNetworkInfo.getType())
                && Objects.equal(oldNetworkInfo.getSubtype(), newNetworkInfo.getSubtype())
                && Objects.equal(oldNetworkInfo.getState(), newNetworkInfo.getState())
                && Objects.equal(oldNetworkInfo.getDetailedState(), newNetworkInfo.getDetailedState())
                && Objects.equal(oldNetworkInfo.isAvailable(), newNetworkInfo.isAvailable())
                && Objects.equal(oldNetworkInfo.isFailover(), newNetworkInfo.isFailover())
                && Objects.equal(oldNetworkInfo.isRoaming(), newNetworkInfo.isRoaming())
                && Objects.equal(oldNetworkInfo.getExtraInfo(), newNetworkInfo.getExtraInfo())
                && Objects.equal(oldNetworkInfo.getReason(), newNetworkInfo.getReason());
        }
    }
}
