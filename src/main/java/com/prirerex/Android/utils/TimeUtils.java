/*
 * Gives injected access to SystemClock.elapsedRealtimeNanos, a monotonic clock that includes deep
 * sleep.
 */
package com.prirerex.Android.utils;

import android.os.SystemClock;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TimeUtils
{
	@Inject
	public TimeUtils()
	{

	}
	
	public long getElapsedRealtimeNanos()
	{
		return SystemClock.elapsedRealtimeNanos();
	}
}
