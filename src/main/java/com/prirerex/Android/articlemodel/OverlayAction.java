package com.prirerex.Android.articlemodel;

/**
 * Single action aimed at one overlay, unlike OverlayActionGroup, which holds many.
 */
public abstract class OverlayAction extends BaseOverlayAction {
	public String target;

	// Individual overlay actions express a specific operation over an overlay in the DOM.
	// The target attribute identifes the target overlay.
	protected OverlayAction() {
	}
}
