package com.prirerex.Android.collectionview.gesture;

/**
 * Lets a view report whether it counts as visible for gesture handling.
 */
public interface VisibilityOverrider {
	/**
	 * @return whether or not the view is visible for gesture purposes
	 */
	public boolean actingVisible();
}
