package com.prirerex.Android.articlemodel;

/**
 * Carries only stopAtEnd beyond the inherited target and loopCount.
 */
public final class StartOverlayAction extends OverlayAction {
	// whether timer-based actions are stopped at end as opposed to looped
	public boolean stopAtEnd = false;
	
	public StartOverlayAction() {
	}
}
