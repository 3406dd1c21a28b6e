/*
 * Overlay action carrying the name of a state to switch its target to.
 */
package com.prirerex.Android.articlemodel;

public final class ChangeStateOverlayAction extends OverlayAction {
	public String state;
	
	public ChangeStateOverlayAction() {
	}
}
