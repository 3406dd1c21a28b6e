/*
 * Turns app events into AnalyticsEvent objects and posts them to an AnalyticsEventHandler, which
 * is created on the first event. The events covered are actions, states, media, URL clicks,
 * launch, resume, pause, the push token and the privacy choice. Each track method merges its
 * metric maps with combineMetrics, builds an event and calls sendMessageToLibrary. That method
 * stamps the current network state and orientation on the event, logs it and sends it as a Message
 * with what set to 1. The opt-in state lives in _optInStatus and is set by setPrivacyStatus from
 * an explicit choice, the saved preference or the preview flag. The prompt's buttons save the
 * preference before they call setPrivacyStatus.
 */
package com.prirerex.Android.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.provider.Settings;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Visitor;
import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.articlemodel.parser.OverlayType;
import com.prirerex.Android.chrome.ChromeAlertDialog;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.utils.AlertUtils;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.PreferencesService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AnalyticsTracker {
    /**
     * These fields are filled by field injection after construction, so none of them can be used
     * inside the constructor.
     */
    @Inject PreferencesService _preferencesService;
    @Inject AlertUtils _alertUtils;
    @Inject SettingsService _settingsService;
    @Inject NetworkUtils _networkUtils;
    @Inject DeviceUtils _deviceUtils;

    /**
     * toString returns the short label instead of the constant name; for example, IN_APP_VIEWER
     * prints as InAppViewer.
     */
    public enum UrlDestination {

        IN_APP_VIEWER("InAppViewer"),
        IN_DEVICE_BROWSER("InDeviceBrowser"),
        IN_WEB_VIEWER("InWebViewer"),
        ;
        private String _destination;
        private UrlDestination(String destination){
            _destination = destination;
        }

        @Override
        public String toString() {
            return _destination;
        }
    }

    /**
     * Together with _cachedActivity, this remembers the opt-in prompt and the activity it was
     * shown for, so a repeat call for the same activity can reshow the prompt instead of
     * rebuilding it.
     */
    private AlertDialog _alertDialog;
    private Activity _cachedActivity = null;
    /**
     * Starts false, so the tracker counts as opted out until setPrivacyStatus runs.
     */
    private boolean _optInStatus = false;
    private AnalyticsEventHandler _analyticsHandler;
    /**
     * The flag is read and set under _handlerLock, so concurrent first events create only one
     * AnalyticsEventHandler.
     */
    private boolean _isHandlerInitialized = false;
    private final Object _handlerLock = new Object();


    @Inject
    public AnalyticsTracker() {
    }

    /**
     * Returns true only when three things hold: the configuration value Analytics/ShowOptInDialog
     * is true, the app is not a preview, and no answer has been saved. A missing configuration
     * value counts as false.
     */
    public boolean isOptInDialogRequired() {
		Boolean confStatus = _settingsService.getBoolean("Analytics/ShowOptInDialog");
		return (confStatus != null && confStatus && !_settingsService.isPreview() && _preferencesService.getBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS) == null);
    }

    public void setPrivacyStatus(Boolean userHasOptedIn) {

        // A null argument means there is no fresh choice. The saved preference is used if present;
        // otherwise the status defaults to opted in, except in preview, where it defaults to opted
        // out. For example, on a first launch outside preview with nothing saved, the status
        // becomes true.
        if (userHasOptedIn == null) {
	    Boolean savedOptInStatus = _preferencesService.getBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS);
	    if ( savedOptInStatus == null ) {
		if(_settingsService.isPreview())
		    _optInStatus = false;
		else
		    _optInStatus = true;
	    } else {
	        _optInStatus = savedOptInStatus;
	    }
        } else if (userHasOptedIn) {
	    _optInStatus = true;
        } else {
	    _optInStatus = false;
        }

        // Every call sends a SET_PRIVACY event carrying the resolved value, even when the value
        // did not change.
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.SET_PRIVACY);
        event.configValue = _optInStatus;
	sendMessageToLibrary(event);
    }

    public boolean isOptedIn() {
	return _optInStatus;
    }

    public void showEnableUsageTrackerPrompt(final Activity activity) {
        // If a dialog exists for this same activity, it is reused and shown again only if hidden.
        // With no dialog, or a different activity, the old dialog is dismissed and a new one is
        // built.
        if(_alertDialog != null && (activity == _cachedActivity)) {
			if(!_alertDialog.isShowing()) {
				_alertDialog.show();
			}
		}
		else {
			dismissEnableUsageTrackerPrompt(); // Dismiss the prompt if it was already presented.

			ChromeAlertDialog builder = _alertUtils.createAlertBuilder();
			builder.setTitle(activity.getResources().getString(R.string.alert_enable_tracking_title));
			builder.setMessage(activity.getResources().getString(R.string.alert_enable_tracking));
			builder.setPositiveButton(R.string.alert_allow, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The answer is saved before setPrivacyStatus runs, so isOptInDialogRequired
					// and later null-argument calls to setPrivacyStatus see the choice.
					_preferencesService.setBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS, true);
					setPrivacyStatus(true);
				}
			});
			builder.setNegativeButton(R.string.alert_do_not_allow, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					_preferencesService.setBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS, false);
					setPrivacyStatus(false);
				}
			});

			// Not cancelable, so the user can leave the prompt only by pressing one of its two
			// buttons.
			builder.setCancelable(false);
			_alertDialog = builder.show();
			_cachedActivity = activity;
		}
    }

    public void dismissEnableUsageTrackerPrompt() {
        if (_alertDialog != null) {
			_alertDialog.dismiss();
			// Clearing the field makes the next showEnableUsageTrackerPrompt build a new dialog.
			_alertDialog = null;
		}
    }

    /**
     * Prefers the Analytics tracking identifier and falls back to the Marketing Cloud visitor ID.
     * The result is null if both sources are null.
     */
    public static String getTrackingIdentifier() {
	String trackingIdentifier = Analytics.getTrackingIdentifier();
	if (trackingIdentifier == null) {
		trackingIdentifier = Visitor.getMarketingCloudId();
	}
	return trackingIdentifier;
    }

    public String getDeviceId() {
        String deviceId;
	// Preflight builds always use the Android ID. Other builds use the tracking identifier and
	// fall back to the Android ID only when it is null.
	if (MainApplication.isPreflight()) {
	    deviceId = Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(),
						Settings.Secure.ANDROID_ID);
	} else {
	    deviceId = getTrackingIdentifier();
            if (deviceId == null) {
		deviceId = Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(),
							Settings.Secure.ANDROID_ID);
	    }
	}
	
        return deviceId;
    }

    public void setPushIdentifier(String token) {
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.SET_PUSH_IDENTIFIER);
        event.pushIdentifier = token;

	sendMessageToLibrary(event);
    }

    /**
     * Calling with no metric maps gives an empty varargs array, so data is an empty map rather
     * than null.
     */
    public void trackAction(String actionName, Map<String, Object>... metrics) {
        Map<String, Object> data = combineMetrics(metrics);
         AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.ACTION, actionName, data);

	sendMessageToLibrary(event);
    }

    public void trackState(String stateName, String pageName, Map<String, Object>... metrics) {
        Map<String, Object> data = combineMetrics(metrics);
        // The state name is written under both dps.state and dps.event, overwriting any value the
        // metrics had for those keys. data must be non-null here: an explicitly null metrics array
        // makes combineMetrics return null.
        data.put("dps.state", stateName);
	data.put("dps.event", stateName);
	AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.STATE, stateName, data, pageName);

	sendMessageToLibrary(event);
    }    

    public void trackMedia(String eventName, Map<String, Object>... metrics) {
        Map<String, Object> data = combineMetrics(metrics);

         AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.MEDIA, eventName, data);

	sendMessageToLibrary(event);
    }

    /**
     * Method called when the application is first opened, not when reopened.
     */
    public void trackApplicationLaunched(Context context) {
	 // The event carries the Context so the handler receives it together with the launch.
	 AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_LAUNCH);
         event.context = context;

	sendMessageToLibrary(event);
    }

    /**
     * Method for tracking the currently active Activity.
     *
     * Method called when any Activity is entered. This method should be called in all onResume() methods in the application,
     * unless the Activity is the entry point of the app (generally only for launcher Activities).
     */
    public void onActivityResume(Activity activity) {
	 // The resumed Activity travels on the event; the pause event below carries no activity.
	 AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_RESUME);
         event.activity = activity;

	sendMessageToLibrary(event);
    }

    /**
     * Method called when an activity is no longer active.
     *
     * This method should be called in all onPause() methods of all Activities.
     */
    public void onActivityPause() {
	 AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_PAUSE);

	sendMessageToLibrary(event);
    }
    
    public void trackURLClick(String url, UrlDestination urlDestination, Map<String, Object>... metrics) {
         Map<String, Object> data = combineMetrics(metrics);
         // data is null only when the metrics array itself is null, and in that case a fresh map
         // tagged with dps.rich.type APPLICATION is used. A call with no maps gets an empty map
         // instead, so the tag is not added.
         if (data == null) {
            data = new ConcurrentHashMap<String, Object>();
            data.put("dps.rich.type", OverlayType.APPLICATION);
         }
         data.put("dps.rich.url", url);
         // The UrlDestination value itself is stored, not its label string.
         data.put("dps.rich.destination", urlDestination);

         // Sent as a URLClick action through trackAction, which copies the map once more through
         // combineMetrics.
         trackAction("URLClick", data);
         
     }

    private void sendMessageToLibrary(AnalyticsEvent event) {
    	synchronized(_handlerLock) {
    		if(!_isHandlerInitialized){
    			_analyticsHandler = new AnalyticsEventHandler(this);
    			_isHandlerInitialized = true;
    		}
    	}
        // Network and orientation are read on the calling thread when the event is sent, not when
        // the handler processes it.
        event.addNetwork(_networkUtils.isOnline());
        event.addOrientation(_deviceUtils.getCurrentOrientation());

	   if (event.eventData != null) {
	       DpsLog.d(DpsLogCategory.ANALYTICS,"Sending event to the library: eventType:%s, eventName:%s, data:%s",
	        		event.type, event.eventName, event.eventData.toString());
	   } else {
	       DpsLog.d(DpsLogCategory.ANALYTICS,"Sending event to the library: eventType:%s, eventName:%s with No Data",
	        		event.type, event.eventName);
	   }
    	
		// The handler receives message code 1, with the event as the message object.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = event;
		_analyticsHandler.sendMessage(msg);
    }  

    /**
     * Copies the maps in order into a new ConcurrentHashMap, so later maps overwrite earlier ones
     * on the same key; for example, {a=1} then {a=2, b=3} gives {a=2, b=3}. Returns null only for
     * a null array. ConcurrentHashMap rejects null keys and values, so an input map holding one
     * makes putAll throw, and so does a null map inside the array.
     */
    public static Map<String, Object> combineMetrics(Map<String, Object>... metrics) {
        Map<String, Object> combinedMetrics = null;
        
        if (metrics != null) {
            combinedMetrics = new ConcurrentHashMap<String, Object>();
            for (Map<String, Object> metric : metrics) {
                combinedMetrics.putAll(metric);
            }
        }
        
        return combinedMetrics;
    }

}
