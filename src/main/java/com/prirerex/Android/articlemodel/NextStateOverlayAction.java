/*
 * Action that steps its target to the next or previous state, optionally stopping at the end.
 */
package com.prirerex.Android.articlemodel;

public final class NextStateOverlayAction extends OverlayAction {
	public boolean isForwardDirection;
	public boolean stopAtEnd = false;
	
	public NextStateOverlayAction(boolean isForwardDirection) {
		this.isForwardDirection = isForwardDirection;
	}
}
