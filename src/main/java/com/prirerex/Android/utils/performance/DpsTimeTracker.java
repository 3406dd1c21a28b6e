/*
 * Measures the uptime that passes between start() and end(), and logs a verbose performance line
 * when that span reaches the threshold in milliseconds. Both calls do nothing unless the
 * performance log category is enabled. end() measures from whatever start() last recorded on the
 * same instance.
 */
package com.prirerex.Android.utils.performance;

import android.os.Looper;
import android.os.SystemClock;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

public class DpsTimeTracker {

	private final String _description;
	private long _startTime;
	private final boolean _uiThreadOnly;
	private final int _durThreshold;

	public DpsTimeTracker(String description, boolean uiThreadOnly, int durThreshold) {
		_startTime = 0;
		_description = description;
		_uiThreadOnly = uiThreadOnly;
		_durThreshold = durThreshold;
	}

	public void start() {
		if (DpsLogCategory.PERFORMANCE.isEnabled()) {
			_startTime = SystemClock.uptimeMillis();
		}
	}

	public void end() {
		if (DpsLogCategory.PERFORMANCE.isEnabled()) {
			boolean logIt = true;
			
			if (_uiThreadOnly) {
				// When restricted to the UI thread, calls from any other thread measure nothing
				// and never log.
				logIt = Looper.getMainLooper() == Looper.myLooper();
			}

			if (logIt) {
				long dur = SystemClock.uptimeMillis() - _startTime;
				
				// A threshold of 17 logs a 17 ms run but not a 16 ms one.
				if (dur >= _durThreshold) {
					DpsLog.v(DpsLogCategory.PERFORMANCE, "DpsTimeTracker: %s = %d ms", _description, dur);
				}
			}
		}
	}
}
