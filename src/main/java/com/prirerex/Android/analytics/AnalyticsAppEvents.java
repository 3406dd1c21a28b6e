/*
 * Turns activity lifecycle signals into app-level analytics actions: AppStartup when the app comes
 * to the foreground and AppSentToBackground when its last tracked activity leaves. The constructor
 * injects itself and then subscribes two handlers, one to the started and resumed signals and one
 * to the paused and stopped signals. The start handler records the activity's class name and, if
 * the startup flag is set, clears it and sends the startup actions. The stop handler removes the
 * name and, once the list is empty, sets the flag again so the next start counts as a new startup.
 * trackInstall must be called before that startup fires for AppInstall and RegisterPush to precede
 * it.
 */
package com.prirerex.Android.analytics;

import android.app.Activity;
import android.content.Context;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.analytics.metrics.AppMetrics;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.ActivityLifecycleService;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * AnalyticsAppEvents listens for application lifecycle events and dispatches appropriate analytics events.
 */
@Singleton
public class AnalyticsAppEvents {

	private final AtomicBoolean _shouldDispatchStartupEvent;
	private final AtomicBoolean _needsContext;
	private final AppMetrics _appMetrics;
	/**
	 * Gets one entry per start or resume dispatch, so an activity can appear twice; each pause or
	 * stop removes only one occurrence.
	 */
	private final List<String> _startedActivities;
	/**
	 * Set by trackInstall and cleared by the next startup dispatch that consumes it.
	 */
	private boolean _needsInstall;

	@Inject AnalyticsTracker _tracker;
	@Inject ActivityLifecycleService _activityLifecycleService;
	@Inject SettingsService _settingsService;

	@Inject
	public AnalyticsAppEvents(){
		_shouldDispatchStartupEvent = new AtomicBoolean(true);
		_needsContext = new AtomicBoolean(true);
		_needsInstall = false;

		// The injected fields must be filled here, because the lines below read _settingsService
		// and _activityLifecycleService before the constructor returns.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_appMetrics = new AppMetrics(_settingsService.getProjectId());
		_startedActivities = new LinkedList<String> ();

		_activityLifecycleService.getActivityStartedSignal().add(_activityStartResumeHandler);
		_activityLifecycleService.getActivityResumedSignal().add(_activityStartResumeHandler);
		_activityLifecycleService.getActivityPausedSignal().add(_activityPauseStopHandler);
		_activityLifecycleService.getActivityStoppedSignal().add(_activityPauseStopHandler);
	}

	public void activityCreated(Context applicationContext) {
		// getAndSet makes only the first call report the launch; later calls do nothing.
		if (_needsContext.getAndSet(false)){
			_tracker.trackApplicationLaunched(applicationContext);
		}
	}

	/**
	 * Marks that the next startup event should be preceded by AppInstall and RegisterPush actions.
	 */
	public void trackInstall(){
		_needsInstall = true;
	}

	private final Signal.Handler<Activity> _activityStartResumeHandler = new Signal.Handler<Activity>() {
		@Override
		public void onDispatch(Activity activity) {
			_tracker.onActivityResume(activity);
			synchronized (_startedActivities) {
				_startedActivities.add(activity.getLocalClassName());

				// getAndSet(false) lets one dispatch per foreground period send the startup
				// actions; the flag turns true again only when the list empties.
				if (_shouldDispatchStartupEvent.getAndSet(false)) {
					Map<String, Object> stateObject = _appMetrics.getMapForObject();

					if (_needsInstall){
						_tracker.trackAction("AppInstall", stateObject);
						_tracker.trackAction("RegisterPush", stateObject);
						_needsInstall = false;
					}

					_tracker.trackAction("AppStartup", stateObject);
				}
			}
		}
	};

	private final Signal.Handler<Activity> _activityPauseStopHandler = new Signal.Handler<Activity>() {
		@Override
		public void onDispatch(Activity activity) {
			_tracker.onActivityPause();
			synchronized (_startedActivities) {
				_startedActivities.remove(activity.getLocalClassName());

				// Example: start adds A, resume adds A (size 2), pause removes one (size 1,
				// nothing sent), and stop removes the other (size 0), so only the stop sends
				// AppSentToBackground and re-arms AppStartup.
				if (_startedActivities.size() == 0) {
					_shouldDispatchStartupEvent.set(true);

					Map<String, Object> stateObject = _appMetrics.getMapForObject();
					_tracker.trackAction("AppSentToBackground", stateObject);
				}
			}
		}
	};
}
