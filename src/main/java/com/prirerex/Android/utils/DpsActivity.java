/*
 * Base activity that logs each lifecycle callback, tracks its lifecycle state, and registers
 * itself as the application's current activity once started. It raises a device-flipped signal
 * when the display rotation jumps by 180 degrees. It also multiplexes activity-result and
 * permission requests from Cordova interfaces. Each request gets a small local request code and is
 * remembered with its caller and original code, and the result callbacks translate the code back
 * and route the result to that caller. PurchasingService arrives by members injection and
 * SignalFactory by static injection, which must happen before the first instance is built.
 */
package com.prirerex.Android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.purchasing.PurchasingService;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.webview.DpsCordovaInterfaceImpl;

import java.util.HashMap;

import javax.inject.Inject;

import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class DpsActivity extends AppCompatActivity
{
    @Inject
    PurchasingService _purchasingService;

    /**
     * Set at the end of each lifecycle callback and read by isActivityStopped and
     * isActivityResumed; onRestart leaves it unchanged.
     */
    private ActivityState _activityState = ActivityState.UNINITIALIZED;

    /**
     * Keyed by the marshalled code handed to the platform; each value keeps the Cordova caller and
     * the code it originally asked for.
     */
    private HashMap<Integer, CordovaRequest> _cordovaRequestMap = new HashMap<>();
    /**
     * Marshalled codes cycle through 0 to 1023, so a request still pending 1024 requests later has
     * its map entry replaced.
     */
    private final int MAX_CORDOVA_REQUESTS = 1024;
    private int _requestCodeIndex = 0;
    /**
     * The initial -1 matches no Surface rotation, so the first orientation event can only record a
     * rotation, never count as a flip.
     */
    private int _lastRotation = -1;
    /**
     * Runs during construction and calls the static factory, so a null _signalFactory here throws
     * NullPointerException.
     */
    private SignalFactory.SignalImpl<Void> _deviceFlippedSignal = _signalFactory.<Void> createSignal();
    private OrientationEventListener _orientationListener;

    @Inject
    static SignalFactory _signalFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onCreate(%x)", getClass().getSimpleName(), hashCode(), (savedInstanceState != null ? savedInstanceState.hashCode() : 0));
        super.onCreate(savedInstanceState);
        _activityState = ActivityState.CREATED;
    	// The listener is only enabled between onResume and onPause, so rotation is sampled only
    	// while the activity is in the foreground.
    	_orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL)
        {
            @Override
            public void onOrientationChanged(int i)
            {
                // The sensor angle i is ignored; only the display's rotation constant is compared.
                int rotation = getWindowManager().getDefaultDisplay().getRotation();

                // Only opposite rotations count: 0 and 180, or 90 and 270, in either direction. A
                // quarter turn such as 0 to 90 only updates _lastRotation.
                if ((_lastRotation == Surface.ROTATION_0 && rotation == Surface.ROTATION_180)
                    || (_lastRotation == Surface.ROTATION_180 && rotation == Surface.ROTATION_0)
                    || (_lastRotation == Surface.ROTATION_90 && rotation == Surface.ROTATION_270)
                    || (_lastRotation == Surface.ROTATION_270 && rotation == Surface.ROTATION_90))
                {
                	_deviceFlippedSignal.dispatch(null);
                }

                _lastRotation = rotation;
            }
        };
    }

    public Signal<Void> getDeviceFlippedSignal()
    {
        return _deviceFlippedSignal;
    }

    @Override
    protected void onStart()
    {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onStart()", getClass().getSimpleName(), hashCode());
        super.onStart();
        _activityState = ActivityState.STARTED;
		// clearReferences in onDestroy undoes this only if no other activity has registered itself
		// since.
		MainApplication.setCurrentActivity(this);
	}

    @Override
    protected void onResume()
    {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onResume()", getClass().getSimpleName(), hashCode());
        super.onResume();
        _orientationListener.enable();
        _activityState = ActivityState.RESUMED;
    }

    @Override
    protected void onPause()
    {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onPause(), isFinishing():%b", getClass().getSimpleName(), hashCode(), isFinishing());
        super.onPause();
        _orientationListener.disable();
        _activityState = ActivityState.PAUSED;
    }

	@Override
	protected void onStop()
	{
	    DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onStop(), isChangingConfigurations():%b", getClass().getSimpleName(), hashCode(), isChangingConfigurations());
	    super.onStop();
	    _activityState = ActivityState.STOPPED;
	}

	@Override
	protected void onRestart()
	{
	    DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onRestart()", getClass().getSimpleName(), hashCode());
	    super.onRestart();
	}

    @Override
    protected void onDestroy()
    {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onDestroy(), isFinishing():%b, isChangingConfigurations():%b", getClass().getSimpleName(), hashCode(), isFinishing(), isChangingConfigurations());
        clearReferences();
        super.onDestroy();

        // IAP: Dispose any remaining purchases that are still being processed.
        if (_purchasingService != null) {
            _purchasingService.cancelPurchases();
        }

        _activityState = ActivityState.DESTROYED;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onConfigurationChanged() to %s", getClass().getSimpleName(), hashCode(), newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? "Landscape" : "Portrait");
    	super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onActivityResult(), isFinishing():%b, isChangingConfigurations():%b", getClass().getSimpleName(), hashCode(), isFinishing(), isChangingConfigurations());
        super.onActivityResult(requestCode, resultCode, data);

        // Locks on this, like the synchronized createCordovaRequest, so a lookup and removal
        // cannot interleave with a new request writing the map.
        synchronized (this) {
            CordovaRequest request = _cordovaRequestMap.get(requestCode);
            if (request != null) {
                // The caller receives its own original request code, not the marshalled one.
                request.dpsCordovaInterface.onActivityResult(request.originalRequestCode, resultCode, data);
                _cordovaRequestMap.remove(requestCode);
            }
        }

        // Every result, including one just routed to a Cordova caller, is also passed to the
        // purchasing service.
        if ( _purchasingService != null ) {
            _purchasingService.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onSaveInstanceState(%x)", getClass().getSimpleName(), hashCode(), outState.hashCode());
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onRestoreInstanceState(%x)", getClass().getSimpleName(), hashCode(), (savedInstanceState != null ? savedInstanceState.hashCode() : 0));
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void attachBaseContext(Context newBase){
        // Wrapping the base context lets Calligraphy apply its font handling to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    
    /**
     * The caller's code is swapped for a marshalled one so results for several Cordova interfaces
     * do not collide; onActivityResult maps it back.
     */
    public void startActivityForResult(DpsCordovaInterfaceImpl dpsCordovaInterface, Intent intent, int requestCode, Bundle options) {
        CordovaRequest newCordovaRequest = createCordovaRequest(dpsCordovaInterface, requestCode);
        super.startActivityForResult(intent, newCordovaRequest.marshalledRequestCode, options);
    }

    @SuppressLint("NewApi")
    public void requestPermissions(DpsCordovaInterfaceImpl dpsCordovaInterface, String[] permissions, int requestCode) {
        CordovaRequest newCordovaRequest = createCordovaRequest(dpsCordovaInterface, requestCode);
        super.requestPermissions(permissions, newCordovaRequest.marshalledRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Codes with no map entry return without dispatching anything.
        CordovaRequest cordovaRequest = _cordovaRequestMap.get(requestCode);

        if (cordovaRequest == null) { return; }

        try {
            cordovaRequest.dpsCordovaInterface.onRequestPermissionResult(cordovaRequest.originalRequestCode, permissions, grantResults);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.PLUGIN, "JSONException: Parameters fed into the method are not valid");
            e.printStackTrace();
        }

        _cordovaRequestMap.remove(requestCode);
    }

    private synchronized CordovaRequest createCordovaRequest(DpsCordovaInterfaceImpl dpsCordovaInterface, int requestCode) {
        // Wraps the counter, so after 1023 the next request gets 0; for example, an index of 1024
        // becomes 0.
        _requestCodeIndex = _requestCodeIndex % MAX_CORDOVA_REQUESTS;

        CordovaRequest newCordovaRequest = new CordovaRequest();
        newCordovaRequest.dpsCordovaInterface = dpsCordovaInterface;
        newCordovaRequest.marshalledRequestCode = _requestCodeIndex;
        newCordovaRequest.originalRequestCode = requestCode;

        // put returns any request still holding this code. That request is replaced, and a later
        // result with this code goes to the new caller.
        CordovaRequest prevCordovaRequest = _cordovaRequestMap.put(_requestCodeIndex, newCordovaRequest);
        if (prevCordovaRequest != null) {
            DpsLog.w(DpsLogCategory.PLUGIN, "createCordovaRequest overwrites outstanding request");
        }

        _requestCodeIndex++;
        return newCordovaRequest;
    }
    
    /**
     * Clears the application's current activity only if it is still this one, so a newer activity
     * that started before this one was destroyed stays registered.
     */
    private void clearReferences()
    {
        Activity curActivity = MainApplication.getCurrentActivity();
        if (this.equals(curActivity))
        {
        	MainApplication.setCurrentActivity(null);
        }
    }
    
    public boolean isActivityStopped()
    {
    	return _activityState == ActivityState.STOPPED;
    }
    
    public boolean isActivityResumed()
    {
    	return _activityState == ActivityState.RESUMED;
    }

    /**
     * A non-static inner class, so each request also holds a reference to the enclosing activity.
     */
    private class CordovaRequest {
        public DpsCordovaInterfaceImpl dpsCordovaInterface;
        public int marshalledRequestCode;
        public int originalRequestCode;
    }

    enum ActivityState
    {
    	UNINITIALIZED,
        CREATED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        DESTROYED
    }
}
