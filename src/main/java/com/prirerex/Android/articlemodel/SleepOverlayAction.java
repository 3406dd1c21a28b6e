/*
 * Action holding a wait time in milliseconds, zero by default.
 */
package com.prirerex.Android.articlemodel;

public final class SleepOverlayAction extends OverlayAction {
	public int timeInMs = 0;
	
	public SleepOverlayAction() {
	}
}
