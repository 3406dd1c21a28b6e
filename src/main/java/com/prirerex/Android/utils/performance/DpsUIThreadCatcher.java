/*
 * Warns which method called the check when performance logging is enabled and the call happens on
 * the main thread, then prints a few frames of the call chain that led there.
 */
package com.prirerex.Android.utils.performance;

import android.os.Looper;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

public class DpsUIThreadCatcher {
	private static int STACK_DEPTH = 4;
	private static int STACK_BEGIN_INDEX = 3;
	
	public static void catchMeIfYouCan() {
		if (DpsLogCategory.PERFORMANCE.isEnabled()) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				// With begin index 3 and depth 4, end is 7. Frame 3 is named in the first warning,
				// and frames 4, 5 and 6 each follow as one warning.
				int idx = STACK_BEGIN_INDEX;
				final int start = idx;
				final int end = start + STACK_DEPTH;
				
				StackTraceElement[] stes = Thread.currentThread().getStackTrace();
				StackTraceElement ste = stes[idx++];
				String methodName = ste.getMethodName();
				String className = ste.getClassName();
				
				DpsLog.w(DpsLogCategory.PERFORMANCE, "DpsUIThreadCatcher.catchMeIfYouCan: %s.%s is called on UI thread", 
						className,
						methodName);

				while (idx < end) {
					ste = stes[idx++];
					DpsLog.w(DpsLogCategory.PERFORMANCE, ste.toString());
				}
			}
		}
	}
}
