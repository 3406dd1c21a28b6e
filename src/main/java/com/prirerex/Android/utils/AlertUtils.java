/*
 * Builds alert dialogs over whichever activity is current, styled with the settings screen's style
 * descriptor.
 */
package com.prirerex.Android.utils;

import android.app.Activity;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.chrome.ChromeAlertDialog;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.chrome.ChromeStyleDescriptor;
import com.prirerex.Android.chrome.ChromeViewType;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Alert dialog singleton
 */
@Singleton
public class AlertUtils {

	/**
	 * These fields are filled by AlertUtils$$InjectAdapter after construction, so they are null
	 * inside the constructor and must stay package-private for the adapter to set them.
	 */
	@Inject
	NetworkUtils  _networkUtils;

	@Inject
	PreferencesService _preferencesService;

	@Inject
	ThreadUtils  _threadUtils;

	@Inject
	ChromeCustomization _chromeCustomization;

	@Inject
	FontUtils _fontUtils;

	@Inject
	public AlertUtils() {
	}

	public ChromeAlertDialog createAlertBuilder() {
		ChromeAlertDialog dialog = null;
		// A dialog needs an activity to attach to, so without one the method logs an error and
		// returns null, and callers must check the result.
		Activity currentActivity = MainApplication.getCurrentActivity();
		if (currentActivity != null) {
			ChromeStyleDescriptor ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SETTINGS);
			dialog = new ChromeAlertDialog(MainApplication.getCurrentActivity(), ccsd, _fontUtils);
		} else {
			DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot create dialog because the currentActivity is null");
		}
		return dialog;
	}
}
