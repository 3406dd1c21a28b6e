/*
 * Slideshow action with a 2000 ms default delay, optional reverse, toggle and stop-at-end flags,
 * and a zero default transition duration.
 */
package com.prirerex.Android.articlemodel;

public final class PlaySlideshowOverlayAction extends OverlayAction {
	public boolean stopAtEnd = false;
	public int delayInMs = 2000;
	public boolean reverseDirection = false;
	public boolean toggle = false;
	public int stateTransitionDurationInMs = 0;

	public PlaySlideshowOverlayAction() {
	}
}
