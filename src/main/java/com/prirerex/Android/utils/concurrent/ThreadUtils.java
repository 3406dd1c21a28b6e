package com.prirerex.Android.utils.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.utils.performance.DpsRunnable;

import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ThreadUtils {

	/**
	 * Weak keys drop entries once the caller releases the original runnable. Every access is
	 * synchronized because WeakHashMap is not thread-safe.
	 */
	private static final WeakHashMap<Runnable, DpsRunnable> _runnableMap = new WeakHashMap<Runnable, DpsRunnable>();
	
	private static final Handler _uiHandler = new Handler(Looper.getMainLooper());
	
	public static ThreadFactory getNamedThreadFactory(final String name) {
		return new ThreadFactory() {
			private int count;

			@Override
			public Thread newThread(Runnable r) {
				Thread thread = Executors.defaultThreadFactory().newThread(r);
				// For example, the first thread from the factory named "NetworkExecutor" is
				// NetworkExecutor-Thread-0.
				thread.setName(name + "-Thread-" + count++);
				return thread;
			}
		};
	}
	
	@Inject
	public ThreadUtils() {
	}
	
	public boolean isMainThread() {
        // Threads without a Looper get null here, so they count as not main.
        return Looper.myLooper() == Looper.getMainLooper(); 
	}

	public void runOnUiThread(Runnable runnable) {
		Runnable actualRunnable = runnable;

		// Only keep track of the mapping between the the original Runnable and the DpsRunnable in
		// the case where we're debugging
		if (DpsLogCategory.PERFORMANCE.isEnabled()) {
			synchronized (_runnableMap) {
				actualRunnable = new DpsRunnable(runnable);
				// Overwrites any earlier wrapper, so only the latest post can be removed through
				// the original runnable.
				_runnableMap.put(runnable, (DpsRunnable) actualRunnable);
			}
		}

		// On the main thread, the runnable runs inline instead of waiting in the queue.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			actualRunnable.run();
		} else {
			_uiHandler.post(actualRunnable);
		}
	}

	public void postOnUiThread(Runnable runnable, long delayMillis, boolean removeCallbacks) {
		Runnable actualRunnable = runnable;
		if (removeCallbacks) {
			// Only try to remove the DpsRunnable mapped to the original runnable if we're debugging
			if (DpsLogCategory.PERFORMANCE.isEnabled()) {
				synchronized (_runnableMap) {
					actualRunnable = _runnableMap.get(runnable);
					if (actualRunnable != null) {
						_runnableMap.remove(runnable);
					}
				}
			}
			// With tracking off, the original runnable itself is removed.
			_uiHandler.removeCallbacks(actualRunnable);
		}

		// Only create/map the DpsRunnable if we're debugging
		if (DpsLogCategory.PERFORMANCE.isEnabled()) {
			synchronized (_runnableMap) {
				actualRunnable = new DpsRunnable(runnable);
				_runnableMap.put(runnable, (DpsRunnable) actualRunnable);
			}
		}

		// A zero or negative delay posts without delay.
		if (delayMillis > 0) {
			_uiHandler.postDelayed(actualRunnable, delayMillis);
		} else {
			_uiHandler.post(actualRunnable);
		}
	}

	public void post(View view, Runnable runnable) {
		// Not wrapped or recorded in the map.
		view.post(runnable);
	}

	/**
	 * Removes any pending posts of the specified <code>runnable</code> that are waiting to be run
	 * on the UI thread.
	 */
	public void removeUiThreadRunnable(Runnable runnable) {
		Runnable actualRunnable = runnable;
		if (DpsLogCategory.PERFORMANCE.isEnabled()) {
			synchronized (_runnableMap) {
				actualRunnable = _runnableMap.get(runnable);
				if (actualRunnable != null) {
					_runnableMap.remove(runnable);
				}
			}
		}

		// With tracking on, a runnable never posted through here has no mapping, so nothing is
		// removed.
		if (actualRunnable != null) {
			_uiHandler.removeCallbacks(actualRunnable);
		}
	}

}
