/*
 * Runs Adobe Mobile SDK calls on a dedicated background thread, one AnalyticsEvent at a time in
 * arrival order. The constructor starts the thread before asking for its looper, and sendMessage
 * queues messages on the handler bound to that looper. handleMessage accepts only what == 1, drops
 * everything during preflight, and routes each event by its type. The two state flags are touched
 * only by the handler's methods, on this thread. A SET_PRIVACY event overrides the default
 * decision made at APP_LAUNCH whichever arrives first, and while analytics is disabled, action,
 * state and media events are discarded.
 */
package com.prirerex.Android.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.Media;
import com.adobe.mobile.MediaSettings;
import com.adobe.mobile.MobilePrivacyStatus;
import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.analytics.metrics.AppMetrics;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

import java.util.Map;

public class AnalyticsEventHandler extends HandlerThread {

	/**
	 * Gates trackState, trackAction and trackMedia; lifecycle, push and config calls ignore it.
	 */
	private boolean _isAnalyticsEnabled = false;
	private boolean _isPrivacyStatusUpdated = false;
	private boolean _isDebugLogging = false;
	private final AnalyticsTracker _tracker;
	private final Handler _handler;


	public AnalyticsEventHandler(AnalyticsTracker tracker) {
		super("AnalyticsEventHandler");
		// start() must come before getLooper(), which waits until the thread has created its
		// looper.
		start();
		_tracker = tracker;
		_handler = new AnalyticsHandler(getLooper());
	}

	public void sendMessage(Message message) {
		_handler.sendMessage(message);
	}

	private class AnalyticsHandler  extends Handler {

		public AnalyticsHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			// Any other what value throws on the handler thread instead of being ignored.
			if (message.what != 1) {
				throw new IllegalArgumentException("Message is not sent for Analytics ");
			}
			if (MainApplication.isPreflight()) {
				return;
			}
			AnalyticsEvent event = (AnalyticsEvent) message.obj;
			AnalyticsEvent.EventType eventType = event.getEventType();
			// SETUP has no case here and falls to the default exception.
			switch (eventType) {
				case ACTION:
					trackAction(event);
					break;
				case STATE:
					trackState(event);
					break;
				case APP_LAUNCH:
					initAnalytics(event);
					break;
				case APP_RESUME:
					trackResumeLifecycle(event);
					break;
				case APP_PAUSE:
					trackPauseLifecycle();
					break;
				case MEDIA:
					trackMedia(event);
					break;
				case SET_PRIVACY:
					updatePrivacySettings(event);
					break;
				case SET_PUSH_IDENTIFIER:
					setPushIdentifier(event);
					break;
				default:
					throw new IllegalArgumentException("Unrecognized eventType: " + eventType);
			}
		}

		private boolean isStartupEvent(String eventName) {
			return (eventName.compareTo("AppStartup") == 0) || (eventName.compareTo("AppInstall") == 0) || (eventName.compareTo("RegisterPush") == 0);
		}

		private void initAnalytics(AnalyticsEvent event) {
			Context context = event.getContextForAnalytics();
			Config.setContext(context);
			Config.setSmallIconResourceId(R.drawable.ic_announcement_white);
			// With no explicit privacy choice this enables analytics; otherwise it keeps the
			// choice. Example: SET_PRIVACY false arrives first, setting updated to true and
			// enabled to false, so enabled stays false here.
			_isAnalyticsEnabled = !_isPrivacyStatusUpdated || _isAnalyticsEnabled;
			if (!_isPrivacyStatusUpdated) {
				// Without an explicit choice, a stored SDK opt-out disables tracking; any other
				// stored status is reset to unknown.
				if (Config.getPrivacyStatus() != MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT) {
					Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_UNKNOWN);
				} else {
					_isAnalyticsEnabled = false;
				}
			}
			Config.setDebugLogging(_isDebugLogging);
		}

		private void setPushIdentifier(AnalyticsEvent event) {
			Config.setPushIdentifier(event.pushIdentifier);
		}

		private void trackState(AnalyticsEvent event) {
			if (_isAnalyticsEnabled) {
				Analytics.trackState(event.getPageName(), event.getEventData());
			}
		}

		private void trackAction(AnalyticsEvent event) {
			if (_isAnalyticsEnabled) {
				String eventName = event.getEventName();
				Map<String, Object> eventData = event.getEventData();
				// Startup actions get visitorId and, when the SDK has a user identifier, userId
				// under the AppMetrics prefix, written into the event's own map before sending.
				if (isStartupEvent(eventName)) {
					eventData.put(AppMetrics.APP_PREFIX + "visitorId", _tracker.getDeviceId());
					String userID = Config.getUserIdentifier();
					if (userID != null){
						eventData.put(AppMetrics.APP_PREFIX + "userId", Config.getUserIdentifier());
					}
					DpsLog.d(DpsLogCategory.ANALYTICS, "Adding visitorID and UserId to App Startup: eventName %s eventData: %s", eventName, eventData.toString());
				}
				Analytics.trackAction(eventName, eventData);
			}
		}

		private void trackResumeLifecycle(AnalyticsEvent event) {
			Activity activity = event.getActivityForAnalytics();
			// Runs whatever _isAnalyticsEnabled says; only action, state and media tracking check
			// it.
			Config.collectLifecycleData(activity);
		}

		private void trackPauseLifecycle() {
			Config.pauseCollectingLifecycleData();
		}


		// Track video playback
		private void trackMedia(AnalyticsEvent event) {
			if (_isAnalyticsEnabled) {
				String eventName = event.getEventName();
				Map<String, Object> eventData = event.getEventData();
				// Expects videoName, mediaSettings and a Double progress in the data map.
				String videoName = (String)eventData.get("videoName");
				MediaSettings mediaSettings = (MediaSettings)eventData.get("mediaSettings");
				double progress = (Double)eventData.get("progress");

				// VideoStart opens the media session before playing, and VideoStop stops and then
				// closes it; pause and resume only stop or play, and other names are ignored.
				if ("VideoStart".equals(eventName)) {
					Media.open(mediaSettings, null);
					Media.play(videoName, progress);
				} else if ("VideoPause".equals((eventName))) {
					Media.stop(videoName, progress);
				} else if ("VideoResume".equals(eventName)) {
					Media.play(videoName, progress);
				} else if ("VideoStop".equals(eventName)) {
					Media.stop(videoName, progress);
					Media.close(videoName);
				}
			}
		}

		private void updatePrivacySettings(AnalyticsEvent event) {
			Boolean optInStatus = event.getEventConfigValue();
			if (optInStatus) {
				Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN);
				_isAnalyticsEnabled = true;
			} else {
				Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT);
				_isAnalyticsEnabled = false;
			}
			// Marks the choice as explicit, so a later APP_LAUNCH keeps it instead of re-enabling
			// analytics.
			_isPrivacyStatusUpdated = true;
		}
	}
}
