package com.prirerex.Android.collectionview.gesture;

/**
 * Returns this package's own OnGestureListener, not the platform GestureDetector one.
 */
public interface HasOnGestureListener {
	/**
	 * @return the {@link OnGestureListener} that should receive gesture events.
	 */
	public OnGestureListener getOnGestureListener();
}
