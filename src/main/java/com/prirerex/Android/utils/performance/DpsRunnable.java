/*
 * Wraps a Runnable so that each run is timed, and the time is logged only when it runs on the main
 * thread and takes at least 17 ms.
 */
package com.prirerex.Android.utils.performance;

public class DpsRunnable implements Runnable {

	private final Runnable _runnable;
	private final DpsTimeTracker _timeTracker;
	private final int EXECUTION_THRESHOLD = 17;
	
	public DpsRunnable(Runnable runnable) {
		_runnable = runnable;
		_timeTracker = new DpsTimeTracker("DpsRunnable: " + _runnable.getClass().getName(), true, EXECUTION_THRESHOLD);
	}
	
	@Override
	public void run() {
		_timeTracker.start();
		_runnable.run();
		_timeTracker.end();
	}

}
