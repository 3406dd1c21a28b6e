/*
 * Carries one analytics request to AnalyticsEventHandler. The type decides how the event is
 * handled, and the other public fields hold only what that type needs: the context for APP_LAUNCH,
 * the activity for APP_RESUME, configValue for SET_PRIVACY or pushIdentifier for
 * SET_PUSH_IDENTIFIER.
 */
package com.prirerex.Android.analytics;

import android.app.Activity;
import android.content.Context;

import com.prirerex.Android.model.enums.Orientation;

import java.util.Map;

public class AnalyticsEvent {

	enum EventType {
		SETUP,
		ACTION,
		STATE,
		APP_LAUNCH,
		APP_RESUME,
		APP_PAUSE,
		MEDIA,
		SET_PRIVACY,
		SET_PUSH_IDENTIFIER,
	}

	public EventType type;
	public String eventName;
	public Map<String, Object> eventData;
	public String pageName;
	public boolean configValue;
	public Context context;
	public Activity activity;
	public String pushIdentifier;



	public AnalyticsEvent(EventType eventType, String eventName, Map<String, Object> eventData) {
		this.type = eventType;
		this.eventName = eventName;
		this.eventData = eventData;
	}

	public AnalyticsEvent(EventType eventType, String eventName, Map<String, Object> eventData, String pageName) {
		this.type = eventType;
		this.eventName = eventName;
		this.eventData = eventData;
		this.pageName = pageName;
	}

	/**
	 * Does nothing when the event has no data map, as with events built by the type-only
	 * constructor.
	 */
	public void addNetwork(boolean online){
		if (eventData != null) {
			eventData.put("dps.app.network", online ? "Online":"Offline");
		}
	}

	public void addOrientation(Orientation orientation){
		if (eventData != null) {
			eventData.put("dps.app.orientation", orientation.toString());
		}
	}

	public EventType getEventType() {
		return type;
	}

	public String getEventName() {
		return eventName;
	}

	public String getPageName() {
        // Falls back to the event name, so a STATE event built without a page name is tracked
        // under its event name.
        return pageName != null ? pageName : eventName;
	}

	public Map<String, Object> getEventData() {
		return eventData;
	}

	/**
	 * Leaves eventData null; the caller then sets whichever public field the type needs.
	 */
	public AnalyticsEvent(EventType eventType) {
		type = eventType;
	}

	public boolean getEventConfigValue() {
		return configValue;
	}

	public Context getContextForAnalytics() {
		return context;
	}

	public Activity getActivityForAnalytics() {
		return activity;
	}
}
