/*
 * Action with no fields beyond the inherited target and loop count.
 */
package com.prirerex.Android.articlemodel;

public final class PauseOverlayAction extends OverlayAction {
	public PauseOverlayAction() {
	}
}
