/*
 * Turns the Android application's activity lifecycle callbacks into per-event signals that other
 * objects can subscribe to. The constructor registers one listener with the application and
 * creates one signal per event. Each callback then dispatches either the activity or, when the
 * event also carries a Bundle, an ActivityBundle on its matching signal. Because the service is a
 * singleton, all subscribers share the same signals and see events for every activity in the
 * process.
 */
package com.prirerex.Android.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ActivityLifecycleService {

	/**
	 *
	 * CLASS HELPER OBJECTS
	 *
	 */
	private class ActivityLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			// savedInstanceState is null when the activity is created fresh rather than recreated,
			// so subscribers must check bundle.bundle before using it.
			ActivityBundle bundle = new ActivityBundle(activity, savedInstanceState);
			_activityCreatedSignal.dispatch(bundle);
		}

		@Override
		public void onActivityStarted(Activity activity) {
			_activityStartedSignal.dispatch(activity);
		}

		@Override
		public void onActivityResumed(Activity activity) {
			// Resumed subscribers are notified before post-resumed ones. Both run within the same
			// framework callback, so post-resumed listeners see any work that resumed listeners
			// did synchronously.
			_activityResumedSignal.dispatch(activity);
			_activityPostResumedSignal.dispatch(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
			_activityPausedSignal.dispatch(activity);
		}

		@Override
		public void onActivityStopped(Activity activity) {
			_activityStoppedSignal.dispatch(activity);
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			ActivityBundle bundle = new ActivityBundle(activity, outState);
			_activitySaveInstanceStateSignal.dispatch(bundle);
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			_activityDestroyedSignal.dispatch(activity);
		}
	}

	/**
	 * The fields keep the SignalImpl type so the listener can dispatch on them, while the getters
	 * hand them out typed as Signal.
	 */
	private final SignalFactory.SignalImpl<ActivityBundle> _activityCreatedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityStartedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityResumedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityPostResumedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityPausedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityStoppedSignal;
	private final SignalFactory.SignalImpl<ActivityBundle> _activitySaveInstanceStateSignal;
	private final SignalFactory.SignalImpl<Activity> _activityDestroyedSignal;

	@Inject
	public ActivityLifecycleService(MainApplication app, SignalFactory signalFactory) {
		// The listener is an inner class, so it reads these signal fields each time it dispatches
		// rather than capturing them here.
		app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbackListener());

		_activityCreatedSignal = signalFactory.createSignal();
		_activityStartedSignal = signalFactory.createSignal();
		_activityResumedSignal = signalFactory.createSignal();
		_activityPostResumedSignal = signalFactory.createSignal();
		_activityPausedSignal = signalFactory.createSignal();
		_activityStoppedSignal = signalFactory.createSignal();
		_activitySaveInstanceStateSignal = signalFactory.createSignal();
		_activityDestroyedSignal = signalFactory.createSignal();
	}

	public Signal<Activity> getActivityStartedSignal() {
		return _activityStartedSignal;
	}

	public Signal<Activity> getActivityResumedSignal() {
		return _activityResumedSignal;
	}

	public Signal<Activity> getActivityPausedSignal() {
		return _activityPausedSignal;
	}

	public Signal<Activity> getActivityStoppedSignal() {
		return _activityStoppedSignal;
	}

	/**
	 * Carries an activity together with its Bundle, because each signal dispatches a single value.
	 */
	public static class ActivityBundle {
		public final Activity activity;
		public final Bundle bundle;

		public ActivityBundle(Activity activity, Bundle bundle) {
			this.activity = activity;
			this.bundle = bundle;
		}
	}
}
