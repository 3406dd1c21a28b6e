/*
 * Button overlay with one asset per visual state and a state transition duration defaulting to
 * 500.
 */
package com.prirerex.Android.articlemodel;

public class ButtonOverlay extends BindableOverlay {
	public Asset downAsset;
	public Asset normalAsset;
	public Asset selectedAsset;
	public Asset disabledAsset;

	public int stateTransitionDuration = 500;

	public ButtonOverlay(String id) {
		super(id);
	}
}
